/*
 * Represents one service, with an id, name, icon and description, decoded by Gson. The static
 * nested ServizioJSON is the envelope whose "results" array becomes the list of services, next to
 * the usual status, session flag and message. Callers get Servizio objects by decoding the
 * envelope and reading getServizi.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Servizio implements Serializable {

    /**
     * Static nested, so it can be created without an enclosing Servizio instance.
     */
    public static class ServizioJSON implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("stato")
        private Boolean stato;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("results")
        private ArrayList<Servizio> servizi;

        public Boolean getStatohashcode() {
            System.out.println(statohashcode);
            System.out.println(statohashcode == null);
            return this.statohashcode != null ? this.statohashcode : true;
        }

        public Boolean getStato() {
            return stato;
        }

        /**
         * Returns the decoded list as it is. The list is null when the reply has no "results" key,
         * unlike StranoMaVero and Test, which substitute an empty list.
         */
        public ArrayList<Servizio> getServizi() {
            return servizi;
        }

        public String getDescrizione() {
            return descrizione;
        }
    }

    private static final long serialVersionUID = 1L;

    @SerializedName("nome")
    private String nome;

    @SerializedName("icona")
    private String icona;

    /**
     * A primitive int, so a missing "id" decodes as 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("descrizione")
    private String descrizione;

    public String getNome() {
        return nome;
    }

    public String getIcona() {
        return icona;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }


}
