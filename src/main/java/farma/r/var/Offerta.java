/*
 * Holds one offer decoded from JSON by Gson, with each field bound to its key by SerializedName,
 * plus the envelope OffertaJSON that carries a status flag, a session flag, a message and the
 * offers found under "results". Gson fills the private fields directly, and the getters only read
 * them. The pharmacy for an offer can come from the payload's "farmacia" object or be attached
 * later through setFarmaciAssociata. getFarmaciAssociata merges the two sources.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Offerta implements Serializable {

    public class OffertaJSON implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("results")
        private ArrayList<Offerta> offerte;

        /**
         * Prints the raw flag and its null test to standard output, then treats a missing flag as
         * true, so a reply without "statohashcode" counts as valid.
         */
        public Boolean getStatohashcode() {
            System.out.println(statohashcode);
            System.out.println(statohashcode == null);
            return this.statohashcode != null ? this.statohashcode : true;
        }

        public Boolean getStato() {
            return stato;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public ArrayList<Offerta> getOfferte() {
            return this.offerte;
        }
    }

    private static final long serialVersionUID = 1L;

    @SerializedName("idofferta")
    private int idofferta;

    @SerializedName("categoria")
    private int categoria;

    @SerializedName("nomeofferta")
    private String nomeofferta;

    @SerializedName("prezzointero")
    private String prezzointero;

    @SerializedName("prezzoscontato")
    private String prezzoscontato;

    @SerializedName("datainizioofferta")
    private String datainizioofferta;

    @SerializedName("datafineofferta")
    private String datafineofferta;

    @SerializedName("descrizioneofferta")
    private String descrizioneofferta;

    @SerializedName("img")
    private String img;

    @SerializedName("nomefarmacia")
    private String nomefarmacia;

    @SerializedName("descrizione_full")
    private String descrizione_full;

    @SerializedName("descrizione_short")
    private String descrizione_short;

    @SerializedName("farmacia")
    private Farmacia farmacia;

    /**
     * Has no SerializedName, so it is normally filled through setFarmaciAssociata rather than from
     * the payload.
     */
    private Farmacia farmaciaAssociata;

    public String getNomefarmacia() {
        return nomefarmacia;
    }

    public String getNomeofferta() {
        return nomeofferta;
    }

    public int getCategoria() {
        return categoria;
    }

    /**
     * Null becomes "", so the price text can be shown or concatenated without a null check;
     * getPrezzoscontato does the same.
     */
    public String getPrezzointero() {
        return prezzointero == null ? "" : prezzointero;
    }

    public String getPrezzoscontato() {
        return prezzoscontato == null ? "" : prezzoscontato;
    }

    public String getDatainizioofferta() {
        return datainizioofferta;
    }

    public String getDatafineofferta() {
        return datafineofferta;
    }

    public String getDescrizioneofferta() {
        return descrizioneofferta;
    }

    public String getImg() {
        return img;
    }

    public Farmacia getFarmaciAssociata() {
        // Never returns null. The attached pharmacy wins, then the one from the payload, and
        // otherwise a new Farmacia is built on every call. With both set, farmaciaAssociata is
        // returned; with only farmacia set, farmacia is returned.
        return this.farmaciaAssociata == null && this.farmacia == null ? new Farmacia() : this.farmaciaAssociata != null ? this.farmaciaAssociata : this.farmacia != null ? this.farmacia : new Farmacia();
    }

    public void setFarmaciAssociata(Farmacia farmaciAssociata) {
        this.farmaciaAssociata = farmaciAssociata;
    }

    public int getIdofferta() {
        return idofferta;
    }

    public String getDescrizione_full() {
        return descrizione_full;
    }

    public String getDescrizione_short() {
        return descrizione_short;
    }

    public Farmacia getFarmacia() {
        return farmacia;
    }

    /**
     * Unlike getFarmaciAssociata, this returns the raw field, which may be null.
     */
    public Farmacia getFarmaciaAssociata() {
        return farmaciaAssociata;
    }


}
