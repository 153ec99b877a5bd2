package model;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

import rng.BinFile;

/**
 * Třída pro entropii z CPU
 *
 */
public class CPU_Usage implements GetEntropy {
    private final BinFile file;
    private Sigar sigar;
    private Timer timer;
    private boolean shutdown;
    private double cpu;

    public CPU_Usage(BinFile file){
        this.file = file;
        sigar = new Sigar();
        timer = new Timer();
        shutdown = false;
        try {
            // Initial reading, so the first timer tick has something to compare against.
            cpu = sigar.getCpuPerc().getCombined();
        } catch (SigarException ex) {
            Logger.getLogger(CPU_Usage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Získání dat o vytížení CPU
     * Z hodnoty vytížení formátované na 17 desetinných míst se vezme 12 cifer,
     * převedou se na 32 bitů a ty se zapíšou po bajtech od nejnižšího bitu
     * 
     * Pokud se vytížení nezměnilo nebo cifry končí na 00, nic se nezapíše
     */
    @Override
    public void getRandomData() {
        sigar.close();
        sigar=new Sigar();
        CpuPerc cpuperc= null;
        try {
            cpuperc = sigar.getCpuPerc();
        } catch (SigarException se) {
            se.printStackTrace();
            return;
        }
        // An unchanged reading writes nothing, so the same sample is never emitted twice in a row.
        if (cpu == cpuperc.getCombined() )
                return;
        cpu = cpuperc.getCombined();
        // getCombined() is normally a fraction from 0 to 1, so with 17 decimals this reads like
        // "0.12345678901234567". Characters 4 to 15 are the 3rd to 14th decimal digits, e.g.
        // "345678901234". The leading "0.12" is skipped.
        String cpu_usage = String.format("%.17f", cpuperc.getCombined());
        String number = cpu_usage.substring(4,16);

        // A value such as 1.0 formats as all zeros and stops here.
        if (number.substring(10).equals("00"))
            return;
        // Twelve digits are at most 999,999,999,999, which fits in a long (about 40 bits).
        long cislo = Long.parseLong(number);
        // Padding guarantees at least 32 characters, so the substring keeps exactly the low 32
        // bits. For 345678901234, which has 39 bits, the top 7 are dropped.
        String cisloBin = leftPad(decimalToBinary(cislo),32).substring(leftPad(decimalToBinary(cislo),32).length() - 32, leftPad(decimalToBinary(cislo),32).length());  
        // After reversing, index 0 is the least significant bit.
        String cisloBinReverse = new StringBuilder(cisloBin).reverse().toString();
        byte[] bity = new byte[32];
        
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
        // Four bytes are written, lowest byte first.
        writeBytes(bity);
    }
    
    

    /**
     * Zacatek posbirani entropie
     * Metoda pro periodicke ziskavani dat z CPU
     */
    @Override
    public void startGenerating() {
        setShutdown(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer is replaced, but this tick still calls getRandomData once more.
                if (isShutdown()) {
                    timer.cancel();
                    timer.purge();
                    timer = new Timer();
                }
                getRandomData();
            }
        }, 0, 1000);
    }

    @Override
    public void stopGenerating() {
        setShutdown(true);
        // A cancelled Timer rejects new tasks, so a fresh one is created for any later schedule.
        timer.cancel();
        timer.purge();
        timer = new Timer();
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
        // Only whole groups of 8 entries become bytes. Bit j of byte i comes from bity[i*8+j].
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

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    public boolean isShutdown() {
        return shutdown;
    }
}
