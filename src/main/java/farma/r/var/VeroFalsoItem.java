/*
 * Decodes statements that each carry a title, a text, a "testovero" text and an int flag exposed
 * as a boolean. VeroFalsoJSON groups them as a list of lists under "results", with "versione" and
 * "livelli" numbers next to the status keys.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VeroFalsoItem implements Serializable {

    public static class VeroFalsoJSON implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        /**
         * The JSON must be an array of arrays. For example, [[a,b],[c]] gives two groups, holding
         * two items and one item.
         */
        @SerializedName("results")
        private ArrayList<ArrayList<VeroFalsoItem>> risultati;

        @SerializedName("versione")
        private int versione;

        @SerializedName("livelli")
        private int livelli;

        /**
         * This is the only setter, so livelli can be overridden after decoding. versione stays as
         * received, and is 0 if its key is missing.
         */
        public void setLivelli(int livelli) {
            this.livelli = livelli;
        }

        public Boolean getStatohashcode() {
            System.out.println(statohashcode);
            System.out.println(statohashcode == null);
            return this.statohashcode != null ? this.statohashcode : true;
        }

        public Boolean getStato() {
            return this.stato;
        }

        public int getLivelli() {
            return livelli;
        }

        public int getVersione() {
            return versione;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public ArrayList<ArrayList<VeroFalsoItem>> getDomande() {
            return risultati;
        }

    }

    /**
     * Declares nothing beyond its own serialVersionUID.
     */
    public static class VeroFalsoDomanda implements Serializable {
        private static final long serialVersionUID = 3L;
    }

    private static final long serialVersionUID = 1L;


    @SerializedName("titolo")
    private String titolo;

    @SerializedName("testo")
    private String testo;

    @SerializedName("testovero")
    private String testovero;

    @SerializedName("verofalso")
    private int verofalso;

    public String getTestovero() {
        return testovero;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }

    /**
     * Only 1 maps to true. 0, a missing key (which decodes as 0) or any other number, such as 2,
     * gives false.
     */
    public boolean getVerofalso() {
        return verofalso == 1;
    }
}
