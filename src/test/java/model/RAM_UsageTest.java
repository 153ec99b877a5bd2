/*
 * Checks that RAM_Usage appends to the pool once the machine's used memory share moves, both when
 * sampled directly and under its own timer after a stop and restart. touchMemoryUntilWritten
 * raises memory use in up to three rounds and runs the given sample after each. It stops as soon
 * as the pool file has grown past its starting length.
 */
package model;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.sigar.Sigar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

public class RAM_UsageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // each round touches about three points of the machine's memory and then samples; a sample
    // whose digits end in 00 writes nothing, hence the rounds
    private static void touchMemoryUntilWritten(File f, long before, ThrowingRunnable sample) throws Throwable {
        // Takes three percent of total memory, capped just below Integer.MAX_VALUE because an
        // array length is an int; on a 16 GiB machine that is about 515 MB a round.
        int chunk = (int) Math.min(new Sigar().getMem().getTotal() * 3 / 100, Integer.MAX_VALUE - 8);
        // Keeps every block reachable, so memory touched in earlier rounds stays in use while
        // later samples run.
        List<byte[]> touched = new ArrayList<>();
        for (int round = 0; round < 3 && f.length() == before; round++) {
            byte[] block = new byte[chunk];
            // Writing one byte every 4096 bytes makes the block's memory resident without filling
            // each byte.
            for (int j = 0; j < block.length; j += 4096) {
                block[j] = 1;
            }
            touched.add(block);
            sample.run();
        }
    }

    @Test
    public void writesFourBytesOnceTheUsedShareMovesByMoreThanOnePoint() throws Throwable {
        RAM_Usage ram = new RAM_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");

        ram.getRandomData();
        assertEquals(0, f.length());

        touchMemoryUntilWritten(f, 0, ram::getRandomData);
        assertEquals(4, f.length());
    }

    @Test
    public void collectionResumesAfterStopAndStart() throws Throwable {
        RAM_Usage ram = new RAM_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");
        ram.startGenerating();
        ram.stopGenerating();
        ram.startGenerating();
        // the restarted timer's first tick has run; only later ticks see the touched memory
        Thread.sleep(500);
        long before = f.length();

        touchMemoryUntilWritten(f, before, () -> Thread.sleep(1200));
        ram.stopGenerating();
        assertTrue("nothing written after the restart", f.length() > before);
    }
}
