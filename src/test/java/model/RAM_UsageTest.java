package model;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.sigar.Sigar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

public class RAM_UsageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesFourBytesOnceTheUsedShareMovesByMoreThanOnePoint() throws Exception {
        RAM_Usage ram = new RAM_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");

        ram.getRandomData();
        assertEquals(0, f.length());

        // each round touches about three points of the machine's memory; a sample whose digits
        // end in 00 writes nothing, hence the rounds
        int chunk = (int) Math.min(new Sigar().getMem().getTotal() * 3 / 100, Integer.MAX_VALUE - 8);
        List<byte[]> touched = new ArrayList<>();
        for (int round = 0; round < 3 && f.length() == 0; round++) {
            byte[] block = new byte[chunk];
            for (int j = 0; j < block.length; j += 4096) {
                block[j] = 1;
            }
            touched.add(block);
            ram.getRandomData();
        }
        assertEquals(4, f.length());
    }
}
