/*
 * Describes training courses in three layers that mirror the JSON: CorsiJSON holds the response
 * status and a results array of CorsiPosti, each CorsiPosti groups courses under a region and
 * province, and each Corso holds one course's details. Gson fills all three from the nested
 * arrays, so a caller walks getPosti, then getCorsi on each place. Only email and description
 * default to empty strings; the other course getters can return null.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Corso implements Serializable {


    private static final long serialVersionUID = 1L;

    @SerializedName("titolo")
    private String titolo;

    @SerializedName("data")
    private String data;

    /**
     * Points are kept as the raw JSON string rather than parsed into a number.
     */
    @SerializedName("punti")
    private String punti;

    @SerializedName("luogo")
    private String luogo;

    @SerializedName("email")
    private String email;

    @SerializedName("descrizione")
    private String descrizione;


    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getData() {
        return data;
    }

    public String getPunti() {
        return punti;
    }

    public String getLuogo() {
        return luogo;
    }

    public String getDescrizione(){
        return descrizione == null ? "" : descrizione;
    }


    public static class CorsiPosti implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("regione")
        private String regione;

        @SerializedName("provincia")
        private String provincia;

        /**
         * This results key is the nested array of courses for one place, separate from the outer
         * results array read by CorsiJSON.
         */
        @SerializedName("results")
        private ArrayList<Corso> corsi;



        public String getRegione() {
            return regione;
        }

        public String getProvincia() {
            return provincia;
        }

        public ArrayList<Corso> getCorsi() {
            return corsi;
        }

    }


    public static class CorsiJSON implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<CorsiPosti> posti;

        /**
         * A missing statohashcode is read as true; the value and its null test are printed first.
         */
        public Boolean getStatohashcode(){
            System.out.println(statohashcode);
            System.out.println((statohashcode == null));
            return statohashcode != null ? statohashcode : true;
        }

        public Boolean getStato(){
            return stato;
        }

        public ArrayList<CorsiPosti> getPosti(){
            return posti;
        }

        public String getDescrizione() {
            return descrizione;
        }

    }

}
