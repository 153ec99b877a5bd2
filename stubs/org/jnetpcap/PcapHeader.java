/*
 * Replacement for jNetPcap's PcapHeader: the capture time of one packet.
 */
package org.jnetpcap;

public class PcapHeader {
    private final long micros;

    public PcapHeader(long micros) {
        this.micros = micros;
    }

    /**
     * Capture time in microseconds since the epoch.
     */
    public long timestampInMicros() {
        return micros;
    }
}
