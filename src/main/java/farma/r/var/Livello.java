/*
 * Tracks one quiz level built from a list of VeroFalsoItem entries, with a lock flag, a completed
 * flag, a completed count and a skip allowance. The constructor can also build livelloCopia, a
 * second Livello over a copy of the item list, and makeCopy rebuilds that copy later from the
 * current items.
 */
package farma.r.var;

import java.util.ArrayList;

public class Livello {

    private int livello;

    private int completati = 0;

    private int skip;

    private ArrayList<VeroFalsoItem> verofalsoItems;

    boolean bloccato = true;

    boolean completato = false;

    Livello livelloCopia;

    public Livello(int livello, ArrayList<VeroFalsoItem> veroFalsoItems, boolean bloccato, boolean makeCopy){
        this.livello = livello;
        this.bloccato = bloccato;
        verofalsoItems = veroFalsoItems;
        // size()/5 is integer division, so 12 items give 2 skips and 4 items give 0, which is then
        // raised to 1.
        skip = Math.round(verofalsoItems.size()/5);
        if(skip==0) {
            skip = 1;
        }
        if (makeCopy){
            // The copy is built with makeCopy false so that it does not make a copy of its own;
            // the new list holds the same item objects.
            livelloCopia = new Livello(livello, new ArrayList<VeroFalsoItem>(veroFalsoItems), bloccato, false);
        }
    }

    public Livello getLivelloCopia(){
        return livelloCopia;
    }

    public void makeCopy(){
        livelloCopia = new Livello(livello, new ArrayList<VeroFalsoItem>(verofalsoItems), bloccato, false);
    }

    public int getLivello() {
        return livello;
    }

    public int getSkip() {
        return skip;
    }

    public ArrayList<VeroFalsoItem> getVerofalsoItem() {
        return verofalsoItems;
    }

    public boolean isBloccato() {
        return bloccato;
    }

    public boolean isCompletato() {
        return completato;
    }

    public void setLivello(int livello) {
        this.livello = livello;
    }

    public void setSkip(int skip) {
        // Negative values are clamped to 0, so this setter, unlike the constructor, can leave skip
        // at 0.
        if(skip<0) {
            this.skip = 0;
        } else {
            this.skip = skip;
        }
    }

    public void setVerofalsoItem(ArrayList<VeroFalsoItem> verofalsoItem) {
        this.verofalsoItems = verofalsoItem;
    }

    public void setBloccato(boolean bloccato) {
        this.bloccato = bloccato;
    }

    public void setCompletato(boolean completato) {
        this.completato = completato;
    }

    public int getCompletati() {
        return completati;
    }

    public void setCompletati(int completati) {
        this.completati = completati;
    }
}
