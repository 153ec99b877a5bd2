/*
 * Checks that CurrentTime returns null on its first call, eight binary digits after a 200 ms
 * pause, and null again straight away.
 */
package model;

import static org.junit.Assert.*;

import org.junit.Test;

public class CurrentTimeTest {
    @Test
    public void yieldsEightBitsOncePerLaterBlock() throws Exception {
        CurrentTime ct = new CurrentTime();
        assertNull(ct.getRandomData());
        Thread.sleep(200);
        String bits = ct.getRandomData();
        assertNotNull(bits);
        assertTrue(bits, bits.matches("[01]{8}"));
        assertNull(ct.getRandomData());
    }
}
