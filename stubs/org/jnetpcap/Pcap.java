/*
 * Replacement for jNetPcap's Pcap (jNetPcap is served by no registry here): only the members that
 * model.Network_Packets calls, handing the live capture on to pcap4j over the system's libpcap.
 */
package org.jnetpcap;

import java.sql.Timestamp;
import java.util.List;

import org.jnetpcap.packet.PcapPacket;
import org.jnetpcap.packet.PcapPacketHandler;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PacketListener;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.PcapNetworkInterface.PromiscuousMode;
import org.pcap4j.core.Pcaps;

public class Pcap {
    public static final int MODE_PROMISCUOUS = 1;

    private final PcapHandle handle;

    private Pcap(PcapHandle handle) {
        this.handle = handle;
    }

    /**
     * Fills alldevs in libpcap's order; 0 on success, otherwise -1 with the reason in errbuf.
     */
    public static int findAllDevs(List<PcapIf> alldevs, StringBuilder errbuf) {
        try {
            for (PcapNetworkInterface nif : Pcaps.findAllDevs()) {
                alldevs.add(new PcapIf(nif.getName()));
            }
            return 0;
        } catch (PcapNativeException e) {
            errbuf.append(e.getMessage());
            return -1;
        }
    }

    /**
     * Opens a live capture; null with the reason in errbuf on failure.
     */
    public static Pcap openLive(String device, int snaplen, int flags, int timeout, StringBuilder errbuf) {
        try {
            PromiscuousMode mode = (flags & MODE_PROMISCUOUS) != 0 ? PromiscuousMode.PROMISCUOUS
                    : PromiscuousMode.NONPROMISCUOUS;
            return new Pcap(new PcapHandle.Builder(device).snaplen(snaplen).promiscuousMode(mode)
                    .timeoutMillis(timeout).build());
        } catch (PcapNativeException e) {
            errbuf.append(e.getMessage());
            return null;
        }
    }

    /**
     * Hands cnt packets to handler, blocking until they have come; 0 when done, -1 on an error.
     */
    public <T> int loop(int cnt, PcapPacketHandler<T> handler, T user) {
        try {
            handle.loop(cnt, (PacketListener) packet -> {
                Timestamp ts = handle.getTimestamp();
                long micros = ts.getTime() / 1000 * 1000000 + ts.getNanos() / 1000;
                handler.nextPacket(new PcapPacket(packet, new PcapHeader(micros)), user);
            });
            return 0;
        } catch (PcapNativeException | NotOpenException | InterruptedException e) {
            return -1;
        }
    }

    public void close() {
        handle.close();
    }
}
