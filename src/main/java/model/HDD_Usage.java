package model;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

import rng.BinFile;

public class HDD_Usage implements GetEntropy {
    private final BinFile file;
    private Sigar sigar;
    private Timer timer;
    private boolean shutdown;
    private int last;
    private byte[] HDDCarry;
    private int HDDPositions;
    private final String disk;
    
    public HDD_Usage(BinFile file, String disk) {
        this.file = file;
        sigar = new Sigar();
        timer = new Timer();
        shutdown = false;
        last = 0;
        HDDCarry = new byte[8];
        HDDPositions = 0;
        this.disk = disk;
        try {
            DiskUsage du = sigar.getDiskUsage(disk);
            // The last digit of the read count and of the write count form a number from 0 to 99.
            // For example, "07" parses to 7, and 7/10 still yields tens digit 0.
            String cislo = Long.toString(du.getReads()%10) + Long.toString(du.getWrites()%10);
            last = Integer.parseInt(cislo);
        } catch (SigarException ex) {
            // On failure, last stays 0.
            System.out.println("Neplatny disk");
        }
    }
    
    /**
     * Metoda složí dvouciferné číslo z poslední cifry počtu čtení a počtu zápisů
     * na disk a jeho spodních 6 bitů vloží do HDDCarry.
     * 
     * Pokud se shoduje některá cifra s minulou hodnotou, nic se neuloží
     */
    @Override
    public void getRandomData() {
        DiskUsage du = null;
        try {
            du = sigar.getDiskUsage(disk);
        } catch (SigarException ex) {
            // A failed query skips this tick without writing.
            return;
        }
        
         String cislo = Long.toString(du.getReads()%10) + Long.toString(du.getWrites()%10);
         // Both digits must differ from the previous sample, otherwise nothing is stored.
         if (last/10 == Integer.parseInt(cislo)/10 || last%10 == Integer.parseInt(cislo)%10)
             return;
         else
            last = Integer.parseInt(cislo);
         
         byte[] bity = new byte[]{0,0,0,0,0,0};

         // The low 6 bits are kept, so 64 to 99 lose their top bit. Example: 58 gives 111010.
         String cisloBin = leftPad(decimalToBinary(Integer.parseInt(cislo)),6).substring(leftPad(decimalToBinary(Integer.parseInt(cislo)),6).length() - 6, leftPad(decimalToBinary(Integer.parseInt(cislo)),6).length());  
         
         // After this block, bity[k] holds bit k, least significant first.
         if (cisloBin.charAt(5) == '1')
            bity[0]++;
        if (cisloBin.charAt(4) == '1')
            bity[1]++;
        if (cisloBin.charAt(3) == '1')
            bity[2]++;
        if (cisloBin.charAt(2) == '1')
            bity[3]++;
        if (cisloBin.charAt(1) == '1')
            bity[4]++;
        if (cisloBin.charAt(0) == '1')
            bity[5]++;
         // Six bits per call go into the 8-slot carry. A byte is written once 8 have gathered, so
         // the byte boundary shifts from call to call.
         for(byte i=0; i<6; i++) {
             HDDCarry[HDDPositions] = bity[i];
             watchBitsHDD();
         }
    }

    @Override
    public void startGenerating() {
        setShutdown(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isShutdown()){
                    timer.cancel();
                    timer.purge();
                    timer = new Timer();
                }
                getRandomData();
            }
        }, 0, 5000);
    }

    @Override
    public void stopGenerating() {
        setShutdown(true);
        timer.cancel();
        timer.purge();
        timer = new Timer();
    }
    
    /**
     * Metoda pro sledování pozic bitů z HDDCarry
     */
    private void watchBitsHDD() {
        // On the 8th bit, the full carry is written and replaced.
        if (HDDPositions < 7)
                HDDPositions++;
            else {
                HDDPositions = 0;
                writeByte(HDDCarry);
                HDDCarry = new byte[8];
            }
    }
    
    /**
     * Metoda pro složení bajtů z pole bitů, každých 8 bitů tvoří jeden bajt
     * Pokud je bit = 0, příslušný bit bajtu se vynuluje, pokud je bit = 1, nastaví se
     * Každý hotový bajt se vloží do metody writeToFile
     *
     * @param bity pole bitů (hodnoty 0 nebo 1)
     */
    private void writeByte(byte[] bity) {
        byte b = 0;
        for (byte i = 0; i < bity.length / 8; i++) {
            for (byte j = 0; j < 8; j++) {
                // The carry always has 8 entries, so only i = 0 runs and the index equals j.
                switch (bity[i * j + j]) {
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
    private static String decimalToBinary(int value) {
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

    public boolean isShutdown() {
        return shutdown;
    }

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }
}
