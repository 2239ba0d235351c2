/*
 * Holds one news item with title, description, image and date strings. NotiziaJSON is the envelope
 * whose results array Gson reads into a list of these items, along with a status flag, a
 * description and a statohashcode flag. No getter here replaces a missing value, so absent keys
 * come back as null.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Notizia implements Serializable {


    private static final long serialVersionUID = 1L;

    @SerializedName("titolo")
    private String titolo;

    @SerializedName("descrizione")
    private String descrizione;

    @SerializedName("img")
    private String img;

    @SerializedName("data")
    private String data;


    public String getTitolo() {
        return titolo;
    }

    public String getData() {
        return data;
    }

    public String getImg() {
        return img;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public static class NotiziaJSON implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<Notizia> notizie;

        /**
         * A null statohashcode is returned as true, after the value and whether it is null are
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

        public ArrayList<Notizia> getNotizie(){
            return notizie;
        }

        public String getDescrizione(){
            return descrizione;
        }

    }

}
