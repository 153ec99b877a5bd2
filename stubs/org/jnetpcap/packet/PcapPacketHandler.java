/*
 * Replacement for jNetPcap's PcapPacketHandler: called by Pcap.loop for each captured packet.
 */
package org.jnetpcap.packet;

public interface PcapPacketHandler<T> {
    void nextPacket(PcapPacket packet, T user);
}
