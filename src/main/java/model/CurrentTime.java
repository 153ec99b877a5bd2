package model;

import java.math.BigInteger;

/**
 * Třída pro entropii z aktuálního času
 *
 */
public class CurrentTime {
    long last;
    
    public CurrentTime(){
        final long timeRealTimebegin = System.currentTimeMillis();
        final long timeSysTimeBegin = System.nanoTime();
        // The second and third terms add the sub-millisecond part of nanoTime in microseconds.
        // Example: millis 5000 and nano 12,345,678 give 5,000,000 + 12,345 - 12,000 = 5,000,345.
        final long microseconds = (timeRealTimebegin * 1000) + (timeSysTimeBegin / 1000)
                - (timeSysTimeBegin > 1000000 ? timeSysTimeBegin / 1000000 * 1000 : 0);
        last = microseconds;
    }

    /**
     * Metoda pro získání entropie z aktuálního času v mikrosekundách
     * 
     * Vezme zbytek po dělení 100000 a vrátí jeho posledních 8 bitů jako String,
     * jinak vrací null
     */
    public String getRandomData(){
        
        final long timeRealTimebegin = System.currentTimeMillis();
        final long timeSysTimeBegin = System.nanoTime();
        final long microseconds = (timeRealTimebegin * 1000) + (timeSysTimeBegin / 1000)
                - (timeSysTimeBegin > 1000000 ? timeSysTimeBegin / 1000000 * 1000 : 0);

        // Returns null while the current time is still in the same 100,000 µs block as the last
        // sample.
        if (last/100000 >= microseconds/100000)
            return null;
        else
            last = microseconds;
        
        // This value is 0 to 99,999, so it fits in an int.
        String hodnota = Long.toString(microseconds % 100000);
        int cislo = Integer.parseInt(hodnota);
        // Keeps the low 8 bits, most significant first. Example: 12345 is 11000000111001, which
        // leaves "00111001".
        String cisloBin = leftPad(decimalToBinary(cislo),8).substring(leftPad(decimalToBinary(cislo),8).length() - 8, leftPad(decimalToBinary(cislo),8).length());  
        
        return cisloBin;
    }
    
    /**
     * Konverze ze desitkoveho cisla do binarniho cisla (vysledek je v Stringu)
     * 
     * @param value Cislo prevadene na binarni number (v String)
     * @return  Binarni number (v String)
     */
    private static String decimalToBinary(int value) {
        String s = "" + value;
        BigInteger bi = new BigInteger(s);
        String bin = bi.toString(2);
        return bin;
    }
    
    private static String leftPad(String s, int width) {
        return String.format("%"+width+"s", s).replace(' ', '0');
    }
}
