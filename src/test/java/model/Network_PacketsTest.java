/*
 * Runs Network_Packets for one call while a background thread sends 8-byte UDP datagrams to port
 * 9, then returns how many bytes reached the pool. An IPv4 destination is expected to yield two
 * bytes, and the IPv6 loopback destination none.
 */
package model;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rng.BinFile;

/**
 * Runs in the tests' network namespace, where the first device is "any" and loopback carries
 * only the datagrams sent here.
 */
public class Network_PacketsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private long captureWhileSendingTo(String address) throws Exception {
        Network_Packets np = new Network_Packets(new BinFile("data.rng", tmp.getRoot().getPath() + "/", 1000));
        Thread sender = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] payload = new byte[8];
                // Sends at most 500 datagrams 20 ms apart, about 10 s, and stops early once
                // interrupted. An interrupt during Thread.sleep throws, and the empty catch then
                // simply ends the thread.
                for (int i = 0; i < 500 && !Thread.currentThread().isInterrupted(); i++) {
                    socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(address), 9));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
            }
        });
        sender.start();
        // Blocks until the sampler returns; only then is the sender interrupted and joined, so the
        // file length is read after all sending has stopped.
        np.getRandomData();
        sender.interrupt();
        sender.join();
        return new File(tmp.getRoot(), "data.rng").length();
    }

    @Test(timeout = 30000)
    public void anIPv4PacketWritesTwoBytes() throws Exception {
        assertEquals(2, captureWhileSendingTo("127.0.0.1"));
    }

    @Test(timeout = 30000)
    public void aPacketThatIsNotIPv4WritesNothing() throws Exception {
        assertEquals(0, captureWhileSendingTo("::1"));
    }
}
