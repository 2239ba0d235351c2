/*
 * Groups the response models for drug requests. A FarmacoRisposta is one request with user id,
 * date, coordinates, drug name and the pharmacies in its results, and FarmacoRispostaJSON wraps a
 * list of them together with a count. Nested types cover a drug search (FarmacoRicercaJSON holding
 * FarmacoRicerca entries), pending requests (FarmacoPendente with its own FarmacoPendenteJSON
 * envelope) and a bare count reply (NumeroRisposta). Gson fills all of them by their
 * SerializedName keys; several fields are package-private, so classes in this package can read
 * them directly.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FarmacoRisposta implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    int id;

    @SerializedName("idutente")
    int idutente;

    @SerializedName("data")
    String data;

    /**
     * Unlike in Farmacia, coordinates here are read as JSON numbers into boxed Floats, so getLat
     * and getLng return null when absent.
     */
    @SerializedName("lat")
    Float lat;

    @SerializedName("lng")
    Float lng;

    @SerializedName("farmaco")
    String farmaco;

    /**
     * Each request embeds full Farmacia objects under results.
     */
    @SerializedName("results")
    ArrayList<Farmacia> farmacie;

    public int getId(){
        return id;
    }

    public int getIdutente() {
        return idutente;
    }

    public String getData() {
        return data;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return lng;
    }

    public String getFarmaco() {
        return farmaco;
    }

    public ArrayList<Farmacia> getFarmacie(){
        return farmacie;
    }

    public static class FarmacoRispostaJSON implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("descrizione")
        String descrizione;

        @SerializedName("stato")
        Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        /**
         * The count arrives with the list, and setNumero lets code overwrite it after parsing.
         */
        @SerializedName("numero")
        private int numero;

        @SerializedName("results")
        ArrayList<FarmacoRisposta> farmaci;

        public int getNumero() {
            return numero;
        }

        public void setNumero(int numero) {
            this.numero = numero;
        }

        /**
         * A null statohashcode is returned as true, after the value and its null check are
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

        public ArrayList<FarmacoRisposta> getFarmaci(){
            return farmaci;
        }

    }

    /**
     * This search envelope has no statohashcode key, so it exposes only the stato flag, the
     * description and the results.
     */
    public static class FarmacoRicercaJSON implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("descrizione")
        String descrizione;

        @SerializedName("stato")
        Boolean stato;

        @SerializedName("results")
        ArrayList<FarmacoRicerca> farmaci;

        public Boolean getStato(){
            return stato;
        }

        public String getDescrizione(){
            return descrizione;
        }

        public ArrayList<FarmacoRicerca> getFarmaci(){
            return farmaci;
        }

    }

    public static class FarmacoRicerca implements Serializable {

        private static final long serialVersionUID = 4L;

        @SerializedName("id")
        int id;

        @SerializedName("nome")
        private String nome;

        @SerializedName("casa")
        private String casa;

        @SerializedName("categoria")
        private String categoria;

        @SerializedName("principio")
        private String principio;

        @SerializedName("generico")
        private String generico;

        @SerializedName("scheda")
        private String scheda;

        public int getId(){
            return id;
        }

        public String getNome(){
            return nome;
        }

        public String getCasa(){
            return casa;
        }

        public String getCategoria(){
            return categoria;
        }

        public String getPrincipio(){
            return principio;
        }

        public String getGenerico(){
            return generico;
        }

        public String getScheda(){
            return scheda;
        }

    }

    public static class FarmacoPendente implements Serializable {

        private static final long serialVersionUID = 5L;

        @SerializedName("id")
        private int id;

        @SerializedName("data")
        private String data;

        @SerializedName("farmaco")
        private String farmaco;

        /**
         * The JSON key attivo is kept as an int, and isAttivo reads 0 as inactive.
         */
        @SerializedName("attivo")
        private int att;

        public int getId(){
            return id;
        }

        public boolean isAttivo(){
            // Any non-zero value counts as active, so 1 and 2 both give true; only 0 gives false.
            return att == 0 ? false : true;
        }

        /**
         * Takes the raw int form, so setAttivo(0) makes isAttivo false and any other value makes
         * it true.
         */
        public void setAttivo(int x){
            att = x;
        }

        public String getData(){
            return data;
        }

        public String getFarmaco(){
            return farmaco;
        }

        /**
         * Being static, it is created without an enclosing pending entry; its results array
         * becomes the list returned by getFarmaciPendenti.
         */
        public static class FarmacoPendenteJSON implements Serializable {

            private static final long serialVersionUID = 6L;

            @SerializedName("stato")
            Boolean stato;

            @SerializedName("descrizione")
            String descrizione;

            @SerializedName("statohashcode")
            private Boolean statohashcode;

            @SerializedName("results")
            ArrayList<FarmacoPendente> farmaci;

            /**
             * A missing statohashcode reads as true once the value and its null test are printed.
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

            public ArrayList<FarmacoPendente> getFarmaciPendenti(){
                return farmaci;
            }

        }
    }

    public static class NumeroRisposta implements Serializable {

        private static final long serialVersionUID = 7L;

        /**
         * Unlike the other envelopes in this package, this flag is read from the JSON key status
         * rather than stato.
         */
        @SerializedName("status")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        /**
         * numero is a primitive int, so a missing key leaves it at 0.
         */
        @SerializedName("numero")
        private int numero;

        public Boolean getStato(){
            return stato;
        }

        public Boolean getStatohashcode(){
            // Uses the same null-to-true default as the other envelopes, without printing
            // anything.
            return statohashcode == null ? true : statohashcode;
        }

        public String getDescrizione(){
            return descrizione;
        }

        public int getNumero(){
            return numero;
        }

    }

}
