package model;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

import rng.BinFile;

/**
 * Entropy source from the share of RAM in use, read through Sigar once a second; each accepted
 * sample appends four bytes to the shared BinFile.
 */
public class RAM_Usage implements GetEntropy{
    
    private final BinFile file;
    private Sigar sigar;
    private  Timer timer; 
    private boolean shutdown;
    private double ram;
    
    public RAM_Usage(BinFile file) {
        this.file = file;
        sigar = new Sigar();
        timer = new Timer();
        shutdown = false;
        
        try {
            // The first reading is only a baseline, kept as a fraction from 0 to 1; nothing is
            // written for it.
            ram = sigar.getMem().getUsedPercent();
            ram = ram/100;
        } catch (SigarException ex) {
            Logger.getLogger(CPU_Usage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Ziska entropii z využití ram
     */
    @Override
    public void getRandomData() {
        sigar.close();
        sigar = new Sigar();
        Mem mem = null;
        Double memd = null;
        try {
            mem = sigar.getMem();
            memd = mem.getUsedPercent();
            memd = memd / 100;
        } catch (SigarException se) {
            se.printStackTrace();
            return;
        }
        // Samples within 0.01 of the last accepted fraction are dropped, so only changes above one
        // percentage point produce data.
        if ((ram+0.01 < memd) || (ram-0.01 > memd)) {
            ram = memd;
            String ram_usage = String.format("%.17f", memd);
            // With 17 decimals, 0.4273519283746512 becomes "0.42735192837465120"; characters 4 to
            // 15 give "735192837465", skipping the whole percent digits.
            String number = ram_usage.substring(4, 16);
            //Zkontroluj jestli cislo nekonci dvema nulami
            if (!number.substring(10).equals("00")) {
                
                //převeď číslo na dvojkovou soustavu a to rozbal na pole 0 a 1
                long cislo = Long.parseLong(number);
                // Twelve digits can need up to 40 bits; padding to at least 32 and keeping the
                // last 32 leaves only the low 32 bits.
                String cisloBin = leftPad(decimalToBinary(cislo),32);
                cisloBin = cisloBin.substring(cisloBin.length()-32, cisloBin.length());
                // Reversed so bity[0] holds the least significant bit.
                String cisloBinReverse = new StringBuilder(cisloBin).reverse().toString();
                byte[] bity;
                bity = new byte[32];
                for (byte i = 0; i < bity.length; i++) {
                    bity[i] = 0;
                }
                //uloz do pole jednoltive bity
                for (byte i = 0; i < bity.length; i++) {
                    if (cisloBinReverse.charAt(i) == '1') {
                        bity[i]++;
                    }
                }
                
                //bity zapiš v BinFile na blíže nespecifikovaný počet bajtu
                writeBytes(bity);
            }
        }
    }
    
    /**
     * Spusti vypocet entropie z vyuziti ram
     */
    @Override
    public void startGenerating() {
        setShutdown(false);
        // Runs at once, then every 1000 ms on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isShutdown()) {
                    timer.cancel();
                    timer.purge();
                    timer = new Timer();
                }
                getRandomData();
            }
        }, 0, 1000);
    }
    
    /**
     * Zastavi vypocet entropie z vyuziti ram
     */ 
    @Override
    public void stopGenerating() {
        setShutdown(true);
        // A cancelled Timer rejects new tasks, so a fresh one is made for any later schedule.
        timer.cancel();
        timer.purge();
        timer = new Timer();
    }
    
    /**
     * Zapise data z pole bitu bity do souboru v BinFile (8:1)
     * @param bity pole hodnot 0 a 1
     */
    private void writeBytes(byte[] bity) {
        byte b = 0;
        for (byte i = 0; i < bity.length/8; i++) {
            for (byte j = 0; j < 8; j++) {
                switch (bity[i*8+j]) {
                    case 0:
                        b &= ~(1 << j);
                        break;
                    case 1:
                        b |= 1 << j;
                        break;
                    default:
                        System.err.println("Chyba v poli bitama ve v\u00fdkonu RAM");
                        break;
                }
            }
            file.writeToFile(b);
            b = 0;
        }
    }
    
    /**
     * Prevede decimální číslo na binární
     * @param cislo decimalni cislo
     * @return cislo ve dvojkove soustave
     */
    private static String decimalToBinary(long cislo)
    {
        String cisloDec,cisloBin;
        cisloDec = cislo+"";
        BigInteger bi = new BigInteger(cisloDec);
        cisloBin = bi.toString(2);
        return cisloBin;
    }
    
    /**
     * Prida nulove bity na zacatek pro zachovani delky cisla
     * @param s binarni retezec
     * @param length pozadovana delka
     * @return doplneny retezec
     */
    private static String leftPad(String s, int length) {
        // Pads with spaces, then turns them into zeros; longer strings pass through unchanged.
        return String.format("%" + length + "s", s).replace(' ', '0');
    }
    
    /**
     * Nastavuje hodnotu shutdown
     * @param shutdown the shutdown to set
     */
    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    /**
     * Vraci hodnotu shutdown
     * @return the shutdown
     */
    public boolean isShutdown() {
        return shutdown;
    }
}
