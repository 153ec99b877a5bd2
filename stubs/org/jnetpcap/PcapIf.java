/*
 * Replacement for jNetPcap's PcapIf: a capture device known by its libpcap name.
 */
package org.jnetpcap;

public class PcapIf {
    private final String name;

    public PcapIf(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
