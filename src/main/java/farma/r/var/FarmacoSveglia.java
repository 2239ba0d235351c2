/*
 * Holds one drug reminder as plain Java state: drug name, dose text, number of doses, a list of
 * times and a list of check flags. It has no JSON annotations and is not Serializable.
 */
package farma.r.var;

import java.util.ArrayList;

public class FarmacoSveglia {

    private String farmaco, dosi;

    private int quanteDosi;

    private ArrayList<String> orari = new ArrayList<>();

    /**
     * checks stays null until setChecks is called, while orari starts as an empty list; both
     * setters store the list they are given.
     */
    private ArrayList<Boolean> checks;

    public ArrayList<Boolean> getChecks() {
        return checks;
    }

    public void setChecks(ArrayList<Boolean> checks) {
        this.checks = checks;
    }

    public ArrayList<String> getOrari() {
        return orari;
    }

    public void setOrari(ArrayList<String> orari) {
        this.orari = orari;
    }

    public String getFarmaco() {
        return farmaco;
    }

    public String getDosi() {
        return dosi;
    }

    public int getQuanteDosi(){
        return quanteDosi;
    }

    public void setFarmaco(String farmaco) {
        this.farmaco = farmaco;
    }

    public void setDosi(String dosi) {
        this.dosi = dosi;
    }

    public void setQuanteDosi(int quanteDosi) {
        this.quanteDosi = quanteDosi;
    }
}
