package rng;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomNumberGeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BinFile pool() {
        return new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000000);
    }

    private long poolSize() {
        return new File(tmp.getRoot(), "data.rng").length();
    }

    @Test(timeout = 60000)
    public void modeZeroFillsThePoolUntilCancelled() throws Exception {
        RandomNumberGenerator rng = new RandomNumberGenerator(0, pool());
        rng.setDisk("/");
        rng.start();
        // the capture in the test's network namespace sees these datagrams on loopback
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] payload = new byte[8];
            for (int i = 0; i < 500 && poolSize() < 4; i++) {
                socket.send(new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(), 9));
                Thread.sleep(20);
            }
        }
        rng.cancel();
        long size = poolSize();
        assertTrue("pool did not grow", size >= 4);
        assertEquals(3, rng.read(3).length);
        assertEquals(size - 3, poolSize());
    }

    @Test
    public void unsupportedModeIsReportedAndIgnored() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            RandomNumberGenerator rng = new RandomNumberGenerator(2, pool());
            rng.start();
            rng.cancel();
        } finally {
            System.setErr(err);
        }
        assertEquals(3, out.toString("UTF-8").split("nepodporovan\u00fd").length - 1);
    }

    @Test
    public void binaryResultLeadsWithTimeBitsThenPoolBytes() throws Exception {
        byte[] known = {(byte) 0xFF, 0x01, 0x5A, 0x5A, 0x5A, 0x5A, 0x5A, 0x5A};
        BinFile file = pool();
        file.writeToFile(known);
        RandomNumberGenerator rng = new RandomNumberGenerator(0, file);

        // in a later 100,000 µs block 8 time bits lead and n-1 pool bytes follow
        Thread.sleep(200);
        String bits = rng.getRandomNumberBin(3);
        assertTrue(bits, bits.matches("[01]{8}" + "11111111" + "00000001"));
        assertEquals(6, poolSize());

        // within the same block no time bits come and n pool bytes are read; a call that
        // happens to cross into the next block is tried again
        boolean sameBlock = false;
        for (int i = 0; i < 3 && !sameBlock; i++) {
            long before = poolSize();
            bits = rng.getRandomNumberBin(2);
            sameBlock = before - poolSize() == 2;
        }
        assertTrue(sameBlock);
        assertEquals("0101101001011010", bits);

        // time bits that would exceed the request are left out
        Thread.sleep(200);
        assertEquals("", rng.getRandomNumberBin(0));

        assertNull(rng.getRandomNumberBin(50));
    }
}
