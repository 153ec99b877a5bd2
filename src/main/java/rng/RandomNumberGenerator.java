package rng;

import model.CPU_Usage;
import model.CurrentTime;
import model.CursorPosition;
import model.HDD_Usage;
import model.KeyboardPress;
import model.Network_Packets;
import model.RAM_Usage;

//Vychozi rozhrani pro generator nahodnych cisel
//poskytuje moznosti start, cancel a cteni bajtu podle zvoleneho modu
public class RandomNumberGenerator {
    
    /**
     * Mode 0 draws on CPU, RAM, HDD and network; mode 1 adds cursor and, on Windows only,
     * keyboard. All sources write into the one shared file.
     */
    private BinFile file;
    private int mode;
    
    private CursorPosition cursorPosition;
    private CPU_Usage cpu;
    private RAM_Usage ram;
    private HDD_Usage hdd; 
    private String disk;
    private KeyboardPress kp;
    private Network_Packets np;
    private CurrentTime ct;
    
    public RandomNumberGenerator() {
    }
    
    public RandomNumberGenerator(int mode, BinFile file) {
        this.file = file;
        this.mode = mode;
        
        // Created in every mode; its bits lead each getRandomNumberBin result.
        ct = new CurrentTime();
        
        switch (mode) {
            case 0:
                //zdroje dat pro mod 0
                
                try {
                    // One try covers both, so if CPU_Usage fails, ram stays null as well.
                    cpu = new CPU_Usage(file);
                    ram = new RAM_Usage(file);
                }
                catch (Exception e) {
                    System.err.println("Nelze z\u00edsk\u00e1vat data ze sigaru");
                }
                try {
                    np = new Network_Packets(file);
                }
                catch (Exception e) {
                    System.err.println("Nelze z\u00edsk\u00e1vat data ze s\u00edt\u011b");
                }    
                break;
            case 1:
                //zdroje dat pro mod 1
                
                cursorPosition = new CursorPosition(file);
                try {
                    cpu = new CPU_Usage(file);
                    ram = new RAM_Usage(file);
                }
                catch (Exception e) {
                    System.err.println("Nelze z\u00edsk\u00e1vat data ze sigaru");
                } 
                try {
                    if (System.getProperty("os.name").contains("Windows")) {
                        kp = new KeyboardPress(file);
                    }
                }
                catch (Exception e) {
                    System.err.println("Nelze z\u00edsk\u00e1vat data zkl\u00e1vesnice");
                }
                try {
                    np = new Network_Packets(file);
                }
                catch (Exception e) {
                    System.err.println("Nelze z\u00edsk\u00e1vat data ze s\u00edt\u011b");
                }    
                break;
            default:
                System.err.println("Zad\u00e1n nepodporovan\u00fd nebo neexistuj\u00edc\u00ed mod");
        }
    } 
    
    /**
     * Spusti generator cisel dle vytvoreneho modu
     */
    public void start() {
        switch (mode) {
            case 0:              
                //popros jednotlive datove zdroje o spusteni ziskavani dat
                
                try {
                    // A source left null, including hdd until setDisk is called, throws here and
                    // the rest of this block is skipped, so the order decides which sources have
                    // already started.
                    cpu.startGenerating();
                    ram.startGenerating();
                    hdd.startGenerating();
                }
                catch (Exception e) {}
                try {
                    np.startGenerating();
                }
                catch (Exception e) {}
                break;
            case 1:
                //popros jednotlive datove zdroje o spusteni ziskavani dat
                
                cursorPosition.startGenerating();
                try {
                    np.startGenerating();
                }
                catch (Exception e) {}      
                try {
                    cpu.startGenerating();
                    ram.startGenerating();
                    hdd.startGenerating();
                }
                catch (Exception e) {}    
                try {
                    // Same check as the constructor, since kp exists only on Windows.
                    if (System.getProperty("os.name").contains("Windows")) {
                        kp.startGenerating();
                    }
                }
                catch (Exception e) {}      
                break;
            default:
                System.err.println("Zad\u00e1n nepodporovan\u00fd nebo neexistuj\u00edc\u00ed mod");
        }
        
    }
    
    /**
     * Zastavi generator cisel dle vytvoreneho modu
     * @throws InterruptedException
     */
    public void cancel() throws InterruptedException {
        // Same null rules as start; in mode 1 the cursor source is stopped outside any try.
        switch (mode) {
            case 0:           
                //popros jednotlive datove zdroje o zastaveni ziskavani dat
                
                try {
                    cpu.stopGenerating();
                    ram.stopGenerating();
                    hdd.stopGenerating();
                }
                catch (Exception e) {}          
                try {
                    np.stopGenerating();
                }
                catch (Exception e) {}  
                break;
            case 1:
                //popros jednotlive datove zdroje o zastaveni ziskavani dat
                
                cursorPosition.stopGenerating();
                try {
                    cpu.stopGenerating();
                    ram.stopGenerating();
                    hdd.stopGenerating();
                }
                catch (Exception e) {}    
                try {
                    if (System.getProperty("os.name").contains("Windows")) {
                        kp.stopGenerating();
                    } 
                } 
                catch (Exception e) {}      
                try {
                    np.stopGenerating();
                }
                catch (Exception e) {}      
                break;
            default:
                System.err.println("Zad\u00e1n nepodporovan\u00fd nebo neexistuj\u00edc\u00ed mod");
        }
    }
    
    /**
     * Vraci data uchovavajici znaky 0 az 255
     * @param pocet pocet bajtu
     * @return prectene bajty nebo null
     */
    public byte[] read(int pocet) {
        // Null when the pool is empty or holds fewer than pocet bytes.
        return file.readFromFile(pocet);
    }
    
    /**
     * Vraci vysledek generatoru je retezce teto podobe: 10101000101010101000100
     * @param velikost pocet bajtu
     * @return retezec nul a jednicek nebo null
     */
    public String getRandomNumberBin(int velikost) {
        // Time bits count toward the size: velikost 16 with 64 time bits reads 8 bytes. Time bits
        // that would exceed velikost are left out.
        String ct_data = ct.getRandomData();
        String bin_data = "";
        
        if (ct_data != null && ct_data.length()/8 <= velikost) {
            velikost -= ct_data.length()/8;
            bin_data += ct_data;
        }
        
        byte[] data = new byte[velikost];
        data = read(velikost);
        
        if (data == null) {
            return null;
        }
        
        for(int i=0;i< data.length;i++) {
            // Masks to 0..255 and pads to 8 digits, high bit first, so -1 gives "11111111".
            bin_data += String.format("%8s", Integer.toBinaryString(data[i] & 0xFF)).replace(' ', '0');
        }
        
        return bin_data;
    }
    
    /**
     * Vraci zdroj dat rng
     * @return the file
     */
    public BinFile getFile() {
        return file;
    }

    /**
     * Vraci aktualni nastaveny mode
     * @return the mode
     */
    public int getMode() {
        return mode;
    }
    
    /**
     * Nastavuje disk pro zapis dat do HDD_Usage
     * @param disk
     */
    public void setDisk(String disk) {
        this.disk = disk;
        // Must be called before start; each call replaces hdd with a source for the given disk.
        hdd = new HDD_Usage(file, disk);
    }
    
    /**
     * Vraci nastaveny disk pro zapis dat
     * @return the disk
     */
    public String getDisk() {
        return disk;
    }
}
