/*
 * Checks that HDD_Usage, sampling the root disk, appends nothing without disk traffic and still
 * nothing after one sample with traffic. Exactly three bytes should appear once enough samples
 * with traffic are taken. diskIO forces real device I/O with dd, using direct and sync flags for
 * one 4096-byte write and one direct read of the same block.
 */
package model;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

public class HDD_UsageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void diskIO(File block) throws Exception {
        new ProcessBuilder("dd", "if=/dev/zero", "of=" + block, "bs=4096", "count=1", "oflag=direct,sync")
                .redirectErrorStream(true).start().waitFor();
        new ProcessBuilder("dd", "if=" + block, "of=/dev/null", "bs=4096", "iflag=direct")
                .redirectErrorStream(true).start().waitFor();
    }

    @Test
    public void writesAByteForEachEightBitsGathered() throws Exception {
        HDD_Usage hdd = new HDD_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000), "/");
        File f = new File(tmp.getRoot(), "data.rng");
        File block = new File(System.getProperty("user.dir"), "target/hdd-test.bin");

        // without disk traffic the counts keep their last digits
        hdd.getRandomData();
        assertEquals(0, f.length());

        // six bits a sample: the first sample alone makes no byte
        diskIO(block);
        hdd.getRandomData();
        assertEquals(0, f.length());

        // Up to 20 more rounds; at six bits a sample, three bytes take 24 bits, which is four
        // samples in all.
        for (int i = 0; i < 20 && f.length() < 3; i++) {
            diskIO(block);
            hdd.getRandomData();
        }
        assertEquals(3, f.length());
    }
}
