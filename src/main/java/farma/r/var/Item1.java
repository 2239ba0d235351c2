/*
 * Represents a drug entry with an id, a name and the casa, categoria, confezione1, confezione2,
 * scheda, principio and generico string fields. Item1JSON is the envelope whose results array Gson
 * turns into a list of these entries. Only the name getter substitutes an empty string for a
 * missing value; the others return null when the key is absent.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Item1 implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * id is a primitive int, so a missing key leaves it at 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("nome")
    private String nome;

    @SerializedName("casa")
    private String casa;

    @SerializedName("categoria")
    private String categoria;

    /**
     * The JSON key confezione1 is stored in a field named confezione, which getConfezione returns.
     */
    @SerializedName("confezione1")
    private String confezione;

    @SerializedName("confezione2")
    private String confezione2;

    @SerializedName("scheda")
    private String scheda;

    @SerializedName("principio")
    private String principio;

    @SerializedName("generico")
    private String generico;

    public String getConfezione() {
        return confezione;
    }

    public String getConfezione2() {
        return confezione2;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome == null ? "" : nome;
    }

    public String getCasa() {
        return casa;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getPrincipio() {
        return principio;
    }

    public String getGenerico() {
        return generico;
    }

    public String getScheda() {
        return scheda;
    }

    public static class Item1JSON implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<Item1> results;

        /**
         * A missing statohashcode reads as true, after the raw value and its null check are
         * printed.
         */
        public Boolean getStatohashcode(){
            System.out.println(statohashcode);
            System.out.println((statohashcode == null));
            return statohashcode != null ? statohashcode : true;
        }

        public Boolean getStato(){
            return stato;
        }

        public String getDescrizione(){
            return descrizione;
        }

        /**
         * Returns the stored list, which is null when results is absent.
         */
        public ArrayList<Item1> getResults(){
            return results;
        }

    }

}
