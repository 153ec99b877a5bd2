package model;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

public class CPU_UsageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static volatile boolean busy;

    @Test
    public void aChangedReadingWritesFourBytes() throws Exception {
        CPU_Usage cpu = new CPU_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");

        // an idle machine reads as whole percents, which end in 00 and write nothing
        boolean nothing = false;
        for (int i = 0; i < 10 && !nothing; i++) {
            long before = f.length();
            cpu.getRandomData();
            nothing = f.length() == before;
        }
        assertTrue("an idle reading wrote bytes every time", nothing);

        // one of the two cores busy gives readings such as 0.5050505050505051
        busy = true;
        Thread load = new Thread(() -> { long x = 0; while (busy) x++; });
        load.start();
        try {
            for (int i = 0; i < 20 && f.length() == 0; i++) {
                cpu.getRandomData();
                assertEquals(0, f.length() % 4);
            }
        } finally {
            busy = false;
        }
        assertEquals(4, f.length());
    }

    @Test
    public void collectionResumesAfterStopAndStart() throws Exception {
        CPU_Usage cpu = new CPU_Usage(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");
        cpu.startGenerating();
        cpu.stopGenerating();
        // a tick already under way takes about 500 ms
        Thread.sleep(700);
        long before = f.length();

        busy = true;
        Thread load = new Thread(() -> { long x = 0; while (busy) x++; });
        load.start();
        try {
            // readings such as 0.5 end in 00 and write nothing, so up to a dozen ticks are awaited
            cpu.startGenerating();
            for (int i = 0; i < 120 && f.length() - before <= 4; i++) {
                Thread.sleep(100);
            }
            cpu.stopGenerating();
        } finally {
            busy = false;
        }
        // a single tick writes at most four bytes
        assertTrue("only " + (f.length() - before) + " bytes after the restart", f.length() - before > 4);
    }
}
