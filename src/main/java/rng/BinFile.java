/*
 * Keeps a bounded byte pool in a file at path+name: producers append bytes until the file reaches
 * size, and a reader takes bytes from the front, writing the rest back. Each call opens and closes
 * its own RandomAccessFile, so no handle is kept between calls. The synchronized methods serialize
 * access within one instance, and an OS file lock is tried around each change. The constructor
 * empties any existing file, so the pool always starts at zero bytes.
 */
package rng;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BinFile {
    
    private String name;
    private String path;
    /**
     * Cap on the file length; appends are skipped once the length reaches it.
     */
    private int size; //in bytes
    
    public BinFile(String name, String path, int size) {
        this.name = name;
        this.path = path;
        this.size = size;
        // Path and name are joined without a separator, so path must end with one, as in data/
        // plus data.rng.
        String soubor = path+name;
        try {
            RandomAccessFile file = new RandomAccessFile(soubor, "rw");

            //Vymaz obsah existujiciho souboru
            file.setLength(0);
            file.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(BinFile.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(BinFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends one byte at the end of the file and drops it when the pool is full, e.g. with size
     * 1000000 and a file of 1000000 bytes nothing is written.
     */
    public synchronized void writeToFile(byte data) {
        String soubor = path+name;
        try {
            RandomAccessFile file;
            file = new RandomAccessFile(soubor, "rw");
            
            //Je soubor plny?
            if(file.length() >= (size)) {
                file.close();
                return ;
            }
            
            //Vytvor file lock
            FileChannel fc = file.getChannel();
            // tryLock returns null when another process holds the lock; the write still goes
            // ahead, and only a non-null lock is released.
            FileLock lock = fc.tryLock();
           
            
            file.seek(file.length());
            file.write(data);
            
            //odemkni file lock
            if (lock != null) {
                    lock.release();
                }  
            fc.close();
            file.close();
        } catch (IOException e) {
            System.err.println("Chyba p\u0159i z\u00e1pisu do souboru");
        }
        catch (OverlappingFileLockException ex) {
            System.err.println("Chyba p\u0159i uzam\u010den\u00ed souboru");
        }
    } 
    /**
     * Same as the single-byte append, with the full check made once before the whole array is
     * written.
     */
    public synchronized void writeToFile(byte[] data) {
        String soubor = path+name;
        try {
            RandomAccessFile file;
            file = new RandomAccessFile(soubor, "rw");
            
            //Je soubor plny?
            if(file.length() >= (size)) {
                file.close();
                return ;
            }
            
            //Vytvor file lock
            FileChannel fc = file.getChannel();
            FileLock lock = fc.tryLock();
           
            
            file.seek(file.length());
            file.write(data);
            
            //odemkni file lock
            if (lock != null) {
                    lock.release();
                }  
            fc.close();
            file.close();
        } catch (IOException e) {
            System.err.println("Chyba p\u0159i z\u00e1pisu do souboru");
        }
        catch (OverlappingFileLockException ex) {
            System.err.println("Chyba p\u0159i uzam\u010den\u00ed souboru");
        }
    }
    
    /**
     * Removes and returns the first pocet bytes: reads them, reads the remainder, truncates the
     * file to zero and writes the remainder back. With 10 bytes and pocet 4 it returns bytes 0 to
     * 3 and leaves 6 bytes. Returns null when the file is empty or shorter than pocet.
     */
    public synchronized byte[] readFromFile(int pocet) {
        String soubor = path+name;
        try {
            RandomAccessFile file;
            file = new RandomAccessFile(soubor, "rw");
            
            //je co vracet?
            if ((file.length() == 0)) {
                file.close();
                return null;
            }
            //je dost dat?
            if (file.length() < pocet) {
                System.err.println("Chyb\u00ed data");
                file.close();
                return null;
            }
            byte buffer[] = new byte[pocet];
            byte buffer_temp[] = new byte[(int)file.length()-pocet];
            
            //Vytvor file lock
            FileChannel fc = file.getChannel();
            FileLock lock = fc.tryLock();
           
            file.seek(0);
            file.read(buffer, 0, pocet);
            
            file.seek(pocet);
            file.read(buffer_temp);
            file.setLength(0);

            file.write(buffer_temp);
            
            //odemkni file lock
            if (lock != null) {
                    lock.release();
                }
            fc.close();
            file.close();
            return buffer;
        } catch (IOException ex) {
            System.err.println("Chyba p\u0159i \u010dten\u00ed souboru");
        }
        catch (NegativeArraySizeException ex1) {
            System.err.println("Chyb\u00ed data");
        }
        catch (OverlappingFileLockException ex2) {
            System.err.println("Chyba p\u0159i uzam\u010den\u00ed souboru");
        }
        
        return null;     
    }   
}
