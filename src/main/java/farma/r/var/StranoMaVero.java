/*
 * Holds a title-and-text item decoded by Gson. Its envelope StranoMaVeroJSON lists the items under
 * "results", next to the usual stato, statohashcode and descrizione keys.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StranoMaVero implements Serializable {

    public static class StranoMaVeroJSON implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("results")
        private ArrayList<StranoMaVero> risultati;

        public Boolean getStatohashcode() {
            System.out.println(statohashcode);
            System.out.println(statohashcode == null);
            return this.statohashcode != null ? this.statohashcode : true;
        }

        public Boolean getStato() {
            return stato;
        }

        /**
         * Never null: a missing "results" yields a fresh empty list, so callers can iterate at
         * once. That empty list is not stored, so anything added to it is lost.
         */
        public ArrayList<StranoMaVero> getStranoMaVero() {
            return risultati == null ? new ArrayList<StranoMaVero>() : risultati;
        }

        public String getDescrizione() {
            // Also null-safe, returning "" when the reply had no message.
            return this.descrizione == null ? "" : this.descrizione;
        }

    }

    private static final long serialVersionUID = 1L;

    @SerializedName("titolo")
    private String titolo;

    @SerializedName("testo")
    private String testo;

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }


}
