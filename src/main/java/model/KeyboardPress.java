package model;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import lc.kra.system.keyboard.GlobalKeyboardHook;
import lc.kra.system.keyboard.event.GlobalKeyAdapter;
import lc.kra.system.keyboard.event.GlobalKeyEvent;

import rng.BinFile;

public class KeyboardPress implements GetEntropy {
    private final BinFile file;
    private GlobalKeyboardHook keyboardHook;
    private Timer timer;
    private boolean shutdown;
    private int last;
    private volatile int number;
    private byte[] KPCarry;
    private int KPPositions;
   
    
    public KeyboardPress(BinFile file){
        this.file = file;
        number = 0;
        try {
            keyboardHook = new GlobalKeyboardHook();
            // Counts every key press. The counter is never reset, and only its low 6 bits are
            // used.
            keyboardHook.addKeyListener(new GlobalKeyAdapter() {
                @Override
                public void keyPressed(GlobalKeyEvent event) {
                    number++;  
                }
            });
        } catch (Exception e) {
            System.out.println("Chyba klaves");
        }
        timer = new Timer();
        shutdown = false;
        last = 0;
        KPCarry = new byte[8];
        KPPositions = 0;
    }
    
    /**
     * Metoda pro získání entropie
     * Bere spodnich 6 bitu z poctu stisknuti klaves a vklada je do KPCarry
     * 
     * Zamezeni duplikatu
     */
    @Override
    public void getRandomData() {
        // An unchanged count, or one below 10, is skipped.
        if (number == last || number < 10)
            return;
        else
            last = number;
        byte[] bity = new byte[]{0,0,0,0,0,0};
        // Keeps the low 6 bits. Example: 75 is 1001011, which gives 001011.
        String cisloBin = leftPad(decimalToBinary(number), 6).substring(leftPad(decimalToBinary(number), 6).length() - 6, leftPad(decimalToBinary(number), 6).length());
        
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
        // Six bits per call feed the 8-slot carry. A byte is written each time it fills.
        for(byte i=0; i<6; i++) {
            KPCarry[KPPositions] = bity[i];
            watchBitsKP();
         }
    }

    /**
     * Metoda pro periodicke ziskavani dat z poctu stisknuti klaves (jednou za minutu)
     */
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
        }, 0, 60000);
    }

    @Override
    public void stopGenerating() {
        setShutdown(true);
        // Releases the global keyboard hook, so presses stop being counted.
        if (keyboardHook != null)
            keyboardHook.shutdownHook();
        timer.cancel();
        timer.purge();
        timer = new Timer();
    }
    
    /**
     * Metoda pro sledování pozic bitů z KPCarry
     */
    private void watchBitsKP() {
        if (KPPositions < 7)
                KPPositions++;
            else {
                KPPositions = 0;
                writeByte(KPCarry);
                KPCarry = new byte[8];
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
