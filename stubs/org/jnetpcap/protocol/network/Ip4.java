/*
 * Replacement for jNetPcap's Ip4: names the IPv4 header in PcapPacket.hasHeader.
 */
package org.jnetpcap.protocol.network;

public class Ip4 {
}
