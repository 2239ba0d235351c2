/*
 * Carries one agreement entry with title, date string and description, plus the ConvenzioneJSON
 * envelope that Gson fills from a response with a status flag, description, statohashcode flag and
 * a results array of entries. None of the getters substitute defaults, so absent JSON keys come
 * back as null.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Convenzione implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("titolo")
    private String titolo;

    @SerializedName("data")
    private String data;

    @SerializedName("descrizione")
    private String descrizione;



    public String getTitolo() {
        return titolo;
    }

    public String getData() {
        return data;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public static class ConvenzioneJSON implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<Convenzione> convenzioni;

        /**
         * Defaults to true when the response lacks statohashcode, after printing the raw value and
         * its null test.
         */
        public Boolean getStatohashcode(){
            System.out.println(statohashcode);
            System.out.println((statohashcode == null));
            return statohashcode != null ? statohashcode : true;
        }

        public Boolean getStato(){
            return stato;
        }

        /**
         * The list is returned as stored, so callers see null when results is missing.
         */
        public ArrayList<Convenzione> getConvenzioni(){
            return convenzioni;
        }

        public String getDescrizione(){
            return descrizione;
        }

    }

}
