/*
 * Runs mode 1 sources with disk C: into data/data.rng for one hour (3600000 ms), then stops them
 * and exits.
 */
package view;

import rng.BinFile;
import rng.RandomNumberGenerator;

public class RNG_test {
    
    public static void main(String[] args) throws InterruptedException {
        BinFile file = new BinFile("data.rng","data/",1000000);

        RandomNumberGenerator rng1 = new RandomNumberGenerator(1, file);
        rng1.setDisk("C:");
        rng1.start();
        Thread.sleep(3600000);
        rng1.cancel();
        System.exit(0);
    }
}
