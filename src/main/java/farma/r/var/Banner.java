/*
 * Holds one banner as Gson reads it from JSON, keyed by the Italian names in each SerializedName.
 * The string getters turn a missing value into an empty string, so callers can use the result
 * without null checks.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("descrizione")
    private String descrizione;

    @SerializedName("stato")
    private Boolean stato;

    @SerializedName("statohashcode")
    private Boolean statohashcode;

    @SerializedName("img")
    private String img;

    @SerializedName("url")
    private String url;

    /**
     * Prints the raw flag and whether it is null, then treats a missing statohashcode as true.
     */
    public Boolean getStatohashcode(){
        System.out.println(statohashcode);
        System.out.println((statohashcode == null));
        return statohashcode != null ? statohashcode : true;
    }

    public Boolean getStato(){
        return stato;
    }

    public String getImg(){
        return img == null ? "" : img;
    }

    public String getUrl(){
        return url == null ? "" : url;
    }

    public String getDescrizione(){
        return descrizione == null ? "" : descrizione;
    }
}
