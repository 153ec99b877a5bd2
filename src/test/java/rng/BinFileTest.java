/*
 * Exercises BinFile as a capped pool file. Appends stop at the size cap, and reads take bytes from
 * the front and remove them. A short read returns null without leaving the file open, and
 * construction empties an existing file.
 */
package rng;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BinFile pool(int size) {
        return new BinFile("data.rng", tmp.getRoot().getPath() + "/", size);
    }

    @Test
    public void writesAppendUntilTheCapAndReadTakesFromTheFront() {
        BinFile file = pool(5);
        file.writeToFile(new byte[]{1, 2, 3});
        file.writeToFile((byte) 4);
        file.writeToFile(new byte[]{5, 6});
        file.writeToFile((byte) 7);
        File f = new File(tmp.getRoot(), "data.rng");
        // Six bytes, not five: writes of 3, 1 and 2 bytes reach 6 because the last pair starts at
        // 4, below the cap of 5; the lone byte 7 is expected to be refused.
        assertEquals(6, f.length());

        assertArrayEquals(new byte[]{1, 2}, file.readFromFile(2));
        assertArrayEquals(new byte[]{3, 4, 5, 6}, file.readFromFile(4));
        assertEquals(0, f.length());
    }

    @Test
    public void readReturnsNullWhenEmptyOrShort() throws Exception {
        BinFile file = pool(10);
        assertNull(file.readFromFile(1));
        file.writeToFile(new byte[]{1, 2});
        assertNull(file.readFromFile(3));
        File pool = new File(tmp.getRoot(), "data.rng").getCanonicalFile();
        // Compares the pool's canonical path with every descriptor this process holds open under
        // /proc, so this check depends on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("a short read left the pool open", pool, fd.getCanonicalFile());
        }
    }

    @Test
    public void constructorEmptiesAnExistingPool() throws Exception {
        File f = tmp.newFile("data.rng");
        Files.write(f.toPath(), new byte[]{9, 9, 9});
        pool(10);
        assertEquals(0, f.length());
    }
}
