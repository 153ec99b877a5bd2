package model;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import rng.BinFile;

/**
 * Třída pro posbírání entropie z pozic kurzoru
 *
 */
public class CursorPosition implements GetEntropy {
    private final BinFile file;
    private byte cyklusCursorPositions;
    private byte[] cursorPositionCarry;
    private Point point;
    private Timer timer;
    private boolean shutdown;

    public CursorPosition(BinFile file){
        this.file = file;
        cyklusCursorPositions = 0;
        cursorPositionCarry = new byte[8];
        timer = new Timer();
        shutdown = false;
        // Starting position, so the first tick only counts a real move.
        point = MouseInfo.getPointerInfo().getLocation();
    }

    /**
     * Metoda pro získání entropie z pohybu kurzoru myši
     * pokud bude stejna poloha jako minula pak nic nebude delat
     * vezme posledni dve cifry souradnice X a Y a prevede je na 13 bitu
     * spodnich 8 bitu se zapise jako bajt, zbylych 5 se ulozi do carry
     *
     * Zamezeni duplikatu
     *
     */
    @Override
    public void getRandomData(){
        PointerInfo info = MouseInfo.getPointerInfo();
        Point bod = info.getLocation();

        // A cursor that has not moved produces nothing, which avoids duplicate samples.
        if (bod.x == point.x && bod.y == point.y)
            return;
        else
            point = bod;

        String cisloX = Integer.toString((int)bod.getX());
        int delka = cisloX.length();
        // Coordinates below 10 have only one digit, and that tick is skipped.
        if (delka - 2 < 0)
            return;
        String vysledek = cisloX.substring(delka - 2, delka);
        String cisloY = Integer.toString(Math.abs((int)bod.getY()));
        delka = cisloY.length();
        if (delka - 2 < 0)
            return;
        // The last two digits of X and of Y form a number from 0 to 9999. Example: x=1234, y=567
        // gives "3467".
        vysledek = vysledek + cisloY.substring(delka - 2, delka);
        byte[] bity = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0};
        int cislo = Integer.parseInt(vysledek);
        // Only the low 13 bits are kept, so 8192 to 9999 lose their top bit.
        String cisloBin = leftPad(decimalToBinary(cislo), 13).substring(leftPad(decimalToBinary(cislo), 13).length() - 13, leftPad(decimalToBinary(cislo), 13).length());  
        
        // After this block, bity[k] holds bit k of the number, least significant first.
        if (cisloBin.charAt(12) == '1')
            bity[0]++;
        if (cisloBin.charAt(11) == '1')
            bity[1]++;
        if (cisloBin.charAt(10) == '1')
            bity[2]++;
        if (cisloBin.charAt(9) == '1')
            bity[3]++;
        if (cisloBin.charAt(8) == '1')
            bity[4]++;
        if (cisloBin.charAt(7) == '1')
            bity[5]++;
        if (cisloBin.charAt(6) == '1')
            bity[6]++;
        if (cisloBin.charAt(5) == '1')
            bity[7]++;
        if (cisloBin.charAt(4) == '1')
            bity[8]++;
        if (cisloBin.charAt(3) == '1')
            bity[9]++;
        if (cisloBin.charAt(2) == '1')
            bity[10]++;
        if (cisloBin.charAt(1) == '1')
            bity[11]++;
        if (cisloBin.charAt(0) == '1')
            bity[12]++;
        // The low 8 bits are written directly as one byte.
        writeByte(bity);
        // Bits 8 to 12 go one at a time into the carry. A byte is written each time 8 carried bits
        // have gathered, which may span several calls.
        for(byte i = 8; i <= 12; i++) {
            cursorPositionCarry[cyklusCursorPositions] = bity[i];
            watchBitsPoziceKurzoru();
        }
    }


    @Override
    public void startGenerating() {
        setShutdown(false);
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

    @Override
    public void stopGenerating() {
        setShutdown(true);
        timer.cancel();
        timer.purge();
        timer = new Timer();
    }

    /**
     * Metoda pro sledování pozic bitů z cursorPositionCarry
     */
    private void watchBitsPoziceKurzoru() {
        // The counter points at the next free carry slot. On the 8th bit the carry is written and
        // a new array started.
        if (cyklusCursorPositions < 7)
            cyklusCursorPositions++;
        else {
            cyklusCursorPositions = 0;
            writeByte(cursorPositionCarry);
            cursorPositionCarry = new byte[8];
        }
    }

    /**
     * Metoda pro složení bajtu z prvních 8 bitů pole
     * Pokud je bit = 0, příslušný bit bajtu se vynuluje, pokud je bit = 1, nastaví se
     * Hotový bajt se vloží do metody writeToFile
     *
     * @param bity pole bitů (hodnoty 0 nebo 1)
     */
    private void writeByte(byte[] bity) {
        byte b = 0;
        // Only the first 8 entries are read. The upper 5 of the 13-element array are handled
        // through the carry.
        for (byte i = 0; i < 8; i++) {
            switch (bity[i]) {
                case 0:
                    b &= ~(1 << i);
                    break;
                case 1:
                    b |= 1 << i;
                    break;
                default:
                    System.err.println("Chyba v poli bitama v pozicích kurzoru");
                    break;
            }
        }
        file.writeToFile(b);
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
