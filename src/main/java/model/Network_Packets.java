package model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapIf;
import org.jnetpcap.packet.PcapPacket;
import org.jnetpcap.packet.PcapPacketHandler;
import org.jnetpcap.protocol.network.Ip4;

import rng.BinFile;

/**
 * Runs as its own thread. A Thread can be started only once, so startGenerating works once per
 * instance.
 */
public class Network_Packets extends Thread implements GetEntropy {
    private final BinFile file;
    /**
     * A header object shared by all instances, used only as the IP test in hasHeader.
     */
    private static Ip4 ip = new Ip4();

    public Network_Packets(BinFile file) {
        this.file = file;
    }

    /**
     * Metoda pro získání entropie
     * Odchyti jeden IP paket na prvnim zarizeni a ze spodnich 16 bitu
     * jeho casu v mikrosekundach zapise dva bajty
     * 
     */
    @Override
    public void getRandomData() {

        List<PcapIf> alldevs = new ArrayList<>();
        StringBuilder errbuf = new StringBuilder();
        // A nonzero result or an empty list means no capture this call.
        int r = Pcap.findAllDevs(alldevs, errbuf);
        if (r != 0 || alldevs.isEmpty())
            return;

        PcapIf device = alldevs.get(0); // We know we have atleast 1 device

        int snaplen = 64 * 1024; // Capture all packets, no trucation
        int flags = Pcap.MODE_PROMISCUOUS; // capture all packets
        int timeout = 100; // 100 millis
        // Promiscuous mode with a 64 KiB snapshot. Returns null on failure, with the reason in
        // errbuf.
        Pcap pcap = Pcap.openLive(device.getName(), snaplen, flags, timeout,
                errbuf);

        if (pcap == null)
            return;

        PcapPacketHandler<String> jpacketHandler = new PcapPacketHandler<String>() {
            @Override
            public void nextPacket(PcapPacket packet, String user) {
                // A non-IP packet still counts as the one packet for loop, so that call writes
                // nothing.
                if (! packet.hasHeader(ip)) {
                    return; // Not IP packet
                }
                // The low 16 bits become two bytes, low byte first. Example: 1,000,000 µs is
                // 0xF4240, which writes 0x40 then 0x42.
                long cislo = packet.getCaptureHeader().timestampInMicros();
                String cisloBin = leftPad(decimalToBinary(cislo),16).substring(leftPad(decimalToBinary(cislo),16).length() - 16, leftPad(decimalToBinary(cislo),16).length());  
                String cisloBinReverse = new StringBuilder(cisloBin).reverse().toString();
                byte[] bity = new byte[16];

                for(byte i=0; i < bity.length; i++)
                {
                    bity[i] = 0;
                }
                
                for(byte i=0; i<bity.length; i++)
                {
                    switch (cisloBinReverse.charAt(i)) {
                        case '1':
                            bity[i]++;
                            break;
                   }
                }
                writeBytes(bity);
            }
        };
        // Blocks until one packet is handled. The device is opened and closed again on every call.
        pcap.loop(1, jpacketHandler, "jNetPcap");
        pcap.close();
    }

    @Override
    public void startGenerating() {
        start();
    }

    /**
     * Metoda pro zastaveni stahovani pozadavku na paket
     */
    @Override
    public void stopGenerating() {
        // The flag is checked only between calls in run, so a capture already under way finishes
        // first.
        interrupt();
    }

    @Override
    public void run() {
        try {
            // Any exception ends the thread silently.
            while(!currentThread().isInterrupted()) {
                getRandomData();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Metoda pro složení bajtů z pole bitů, každých 8 bitů tvoří jeden bajt
     * Pokud je bit = 0, příslušný bit bajtu se vynuluje, pokud je bit = 1, nastaví se
     * Každý hotový bajt se vloží do metody writeToFile
     *
     * @param bity pole bitů (hodnoty 0 nebo 1)
     */
    private void writeBytes(byte[] bity) {
        byte b = 0;
        for (byte i = 0; i < bity.length / 8; i++) {
            for (byte j = 0; j < 8; j++) {
                switch (bity[i * 8 + j]) {
                    case 0:
                        b &= ~(1 << j);
                        break;
                    case 1:
                        b |= 1 << j;
                        break;
                    default:
                        System.err.println("Chyba v poli bitama ve výkonu CPU");
                        break;
                }
            }
            file.writeToFile(b);
            b = 0;
        }
    }
    
    /**
     * Konverze ze dekadickeho cisla do binarniho
     * Bere to binární jako String
     *
     * @param value cislo převáděné na sting
     * @return String reprezentace binarni hodnoty cisla
     */
    private static String decimalToBinary(long value) {
        String s = "" + value;
        BigInteger bi = new BigInteger(s);
        String bin = bi.toString(2);
        return bin;
    }
    
    /**
     * Metoda pro doplneni stringu nulami zleva na danou sirku
     */
    private static String leftPad(String s, int width) {
        return String.format("%"+width+"s", s).replace(' ', '0');
    }
}
