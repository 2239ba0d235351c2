/*
 * Carries a profile reply decoded by Gson: status flags, user type, and personal or pharmacy
 * details, each bound to its JSON key by SerializedName. The getters read the fields. nickname and
 * email fall back to empty strings, and the session flag falls back to true when absent.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profilo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON key "stato" lands in a field named status, which is read through getStatus.
     */
    @SerializedName("stato")
    private Boolean status;

    @SerializedName("statohashcode")
    private Boolean statohashcode;

    @SerializedName("tipoutente")
    private String tipoutente;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("cap")
    private String cap;

    @SerializedName("cognome")
    private String cognome;

    @SerializedName("descrizione")
    private String descrizione;

    @SerializedName("foto")
    private String foto;

    @SerializedName("nome")
    private String nome;

    @SerializedName("nomefarmacia")
    private String nomefarmacia;

    @SerializedName("email")
    private String email;

    /**
     * Same null-to-true default as the other replies, after printing the raw value and its null
     * test.
     */
    public Boolean getStatohashcode() {
        System.out.println(statohashcode);
        System.out.println(statohashcode == null);
        return this.statohashcode != null ? this.statohashcode : true;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getCap() {
        return cap;
    }

    public String getCognome() {
        return cognome;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getFoto() {
        return foto;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeFarmacia() {
        return nomefarmacia;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTipoUtente() {
        return tipoutente;
    }

    /**
     * Parses tipoutente as a decimal number and unboxes it, so "1" gives 1. A null or non-numeric
     * value throws NumberFormatException.
     */
    public int getTipoUtenteInt() {
        return Integer.valueOf(tipoutente);
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

}
