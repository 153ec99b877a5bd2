/*
 * Replacement for jNetPcap's PcapPacket: a packet decoded by pcap4j, with its capture header.
 */
package org.jnetpcap.packet;

import org.jnetpcap.PcapHeader;
import org.jnetpcap.protocol.network.Ip4;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;

public class PcapPacket {
    private final Packet packet;
    private final PcapHeader header;

    public PcapPacket(Packet packet, PcapHeader header) {
        this.packet = packet;
        this.header = header;
    }

    /**
     * True only when the packet carries an IPv4 header.
     */
    public boolean hasHeader(Ip4 ip) {
        return packet.contains(IpV4Packet.class);
    }

    public PcapHeader getCaptureHeader() {
        return header;
    }
}
