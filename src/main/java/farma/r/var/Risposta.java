/*
 * Decodes a reply with a success flag, a session flag, a user type, a hashcode string and a
 * message. It also names two int values, FARMACIA as 0 and UTENTE as 1.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Risposta implements Serializable {

    private static final long serialVersionUID = 1L;


    public final static int FARMACIA = 0;
    public final static int UTENTE = 1;

    @SerializedName("stato")
    private Boolean status;

    @SerializedName("statohashcode")
    private Boolean statohashcode;

    @SerializedName("tipoutente")
    private String tipoutente;

    @SerializedName("hashcode")
    private String hashcode;

    @SerializedName("descrizione")
    private String descrizione;

    public Boolean getStatohashcode() {
        System.out.println(statohashcode);
        System.out.println(statohashcode == null);
        return this.statohashcode != null ? this.statohashcode : true;
    }

    public String getDescrizione() {
        return descrizione == null ? "" : descrizione;
    }

    public String getHashCode() {
        return hashcode;
    }


    public Boolean getStatus() {
        return status;
    }


    public String getTipoUtente() {
        return tipoutente;
    }


    /**
     * Integer.valueOf parses and unboxes the string; null or non-digit text throws
     * NumberFormatException.
     */
    public int getTipoUtenteInt() {
        return Integer.valueOf(tipoutente);
    }


    /**
     * This is the only setter, so the hashcode can be replaced after Gson has filled the object.
     */
    public void setHashCode(String hashCode) {
        this.hashcode = hashCode;
    }


}
