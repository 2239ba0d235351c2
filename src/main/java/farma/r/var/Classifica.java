/*
 * Represents one ranking entry whose name, version and points are all strings, plus a
 * ClassificaJSON wrapper whose results array Gson reads into a list of these entries. Version and
 * points read back as empty strings when absent, while the name can be null.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Classifica implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("nome")
    private String nome;

    @SerializedName("versione")
    private String versione;

    @SerializedName("punti")
    private String punti;

    public String getNome(){
        return nome;
    }

    public String getVersione(){
        return versione == null ? "" : versione;
    }

    public String getPunti(){
        return punti == null ? "" : punti;
    }

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing Classifica.
     */
    public class ClassificaJSON implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<Classifica> classifica;

        /**
         * A null statohashcode is reported as true, after the value and its null check are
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
         * Returns the stored list itself, which is null when the JSON had no results.
         */
        public ArrayList<Classifica> getClassifica(){
            return classifica;
        }

    }
}
