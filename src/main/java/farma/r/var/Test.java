/*
 * Decodes a list of items, each with an id, name, icon and description. They are wrapped in the
 * static nested TestRisposta, which adds a hashcode string to the usual status, session flag and
 * message. The getters turn null text and a missing list into empty values, so callers can render
 * without null checks.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Test implements Serializable {

    public static class TestRisposta implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("stato")
        private Boolean status;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("hashcode")
        private String hashcode;

        @SerializedName("results")
        private ArrayList<Test> results;

        public Boolean getStatohashcode() {
            System.out.println(statohashcode);
            System.out.println(statohashcode == null);
            return this.statohashcode != null ? this.statohashcode : true;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public String getHashCode() {
            return hashcode;
        }

        public ArrayList<Test> getResults() {
            // A missing "results" gives a new empty list on each call, and it is not stored, so
            // two calls return different list objects.
            return results == null ? new ArrayList<Test>() : results;
        }

        public Boolean getStatus() {
            return status;
        }
    }

    private static final long serialVersionUID = 1L;

    @SerializedName("nome")
    private String nome;

    @SerializedName("icona")
    private String icona;

    /**
     * A missing "id" decodes as 0 because the field is a primitive int.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("descrizione")
    private String descrizione;


    public String getIcona() {
        return icona;
    }

    public String getDescrizione() {
        return descrizione == null ? "" : descrizione;
    }


    public int getId() {
        return id;
    }

    /**
     * Returns an empty string for null, so names can be compared or displayed directly.
     */
    public String getNome() {
        return nome == null ? "" : nome;
    }

}
