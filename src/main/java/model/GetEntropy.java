package model;

/**
 * Interface pro general class pro posbirani entropie
 *
 */
public interface GetEntropy {
    /**
     * Metoda pro získání entropie
     */
    public void getRandomData();
    
    /**
     * Metoda pro spusteni pribirani dat (tahani dat z klavesnice atp)
     */
    public void startGenerating();

    /**
     * Metoda pro pozastaveni tahani dat
     */
    public void stopGenerating();
}
