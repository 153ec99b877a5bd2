/*
 * Moves the real pointer with a Robot and counts the bytes that CursorPosition appends to a fresh
 * pool. A pointer that stays put should add nothing, and a changed position one byte. At least
 * three bytes should be added after the timer is stopped and restarted. moveTo polls until the
 * pointer reports the target, so each sample sees a settled position.
 */
package model;

import static org.junit.Assert.*;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

/**
 * Needs an X display (xvfb-run).
 */
public class CursorPositionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void moveTo(Robot robot, int x, int y) throws InterruptedException {
        robot.mouseMove(x, y);
        // Waits at most 50 × 20 ms = 1 s and then returns silently, leaving any mismatch to the
        // assertion that follows.
        for (int i = 0; i < 50 && !MouseInfo.getPointerInfo().getLocation().equals(new Point(x, y)); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aMovedPointerWritesAByteAndAnUnmovedOneNothing() throws Exception {
        Robot robot = new Robot();
        // The pointer is parked before the sampler is built, so the first sample is expected to
        // see no change.
        moveTo(robot, 20, 20);
        CursorPosition cursor = new CursorPosition(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");

        cursor.getRandomData();
        assertEquals(0, f.length());

        moveTo(robot, 123, 456);
        cursor.getRandomData();
        assertEquals(1, f.length());
    }

    @Test
    public void collectionResumesAfterStopAndStart() throws Exception {
        Robot robot = new Robot();
        CursorPosition cursor = new CursorPosition(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        File f = new File(tmp.getRoot(), "data.rng");
        cursor.startGenerating();
        cursor.stopGenerating();
        cursor.startGenerating();
        // a move half-way between ticks, so each of the next three ticks sees a new position
        for (int i = 0; i < 3; i++) {
            Thread.sleep(500);
            moveTo(robot, 100 + 111 * i, 200 + 111 * i);
            Thread.sleep(500);
        }
        // These extra 300 ms let the tick after the last move run before collection stops.
        Thread.sleep(300);
        cursor.stopGenerating();
        assertTrue("only " + f.length() + " bytes after the restart", f.length() >= 3);
    }
}
