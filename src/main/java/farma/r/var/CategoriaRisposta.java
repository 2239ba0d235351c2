/*
 * Models a category list response that Gson fills from JSON with a status flag, a statohashcode
 * flag, a hashcode string, a description and a results array whose entries become Categoria
 * objects. The nested Categoria also has setters, so entries can be built or changed in code as
 * well as read from JSON.
 */
package farma.r.var;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoriaRisposta implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * The JSON key stato is mapped onto a field named status, which getStatus returns.
     */
    @SerializedName("stato")
    private Boolean status;

    @SerializedName("statohashcode")
    private Boolean statohashcode;

    @SerializedName("descrizione")
    private String descrizione;

    @SerializedName("hashcode")
    private String hashcode;

    @SerializedName("results")
    private ArrayList<Categoria> results;

    /**
     * A missing statohashcode counts as true; the value and its null test are printed first.
     */
    public Boolean getStatohashcode(){
        System.out.println(statohashcode);
        System.out.println((statohashcode == null));
        return statohashcode != null ? statohashcode : true;
    }

    public String getDescrizione(){
        return descrizione;
    }

    public String getHashCode(){
        return hashcode;
    }

    /**
     * When results is absent, a new empty list is returned on each call, so items added to it are
     * not kept in this object.
     */
    public ArrayList<Categoria> getResults(){
        return results==null?new ArrayList<Categoria>():results;
    }

    public Boolean getStatus(){
        return status;
    }

    public static class Categoria implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private int id;

        @SerializedName("nome")
        private String nome;

        @SerializedName("icona")
        private String icona;

        public int getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getIcona() {
            return icona;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setIcona(String icona) {
            this.icona = icona;
        }
    }
}
