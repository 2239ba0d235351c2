/*
 * Models a pharmacy read from JSON by Gson, with coordinates, opening hours, contacts, and service
 * and offer lists. FarmaciaJSON is an envelope holding a results array of pharmacies, and
 * ServizioFarmacia models a single service. Coordinates arrive as strings and are parsed into
 * floats on every read; getLocation, getDistanzaFloat and getDistanzaFloatFromLoc all build an
 * Android Location from them. getDistanzaFloat measures from the static FreeActivity.ultima
 * location, and getDistanzaFormat formats that value, so the formatted distance depends on that
 * shared field being set beforehand.
 */
package farma.r.var;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import farma.r.free.FreeActivity;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Questa classe rappresenta una farmacia
 */
public class Farmacia implements Serializable {

    private static final long serialVersionUID = 1L;

    /* Attributi JSON */

    @SerializedName("id")
    private String id;

    @SerializedName("nome")
    private String nome;

    @SerializedName("nomefarmacia")
    private String nomefarmacia;

    @SerializedName("cognome")
    private String cognome;

    /**
     * Latitude and longitude are stored as text and are parsed only by getLat and getLon.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lng")
    private String lng;

    @SerializedName("orario1")
    private String orario1;

    @SerializedName("orario2")
    private String orario2;

    @SerializedName("orario3")
    private String orario3;

    @SerializedName("orario4")
    private String orario4;

    @SerializedName("distanza")
    private String distanza;

    @SerializedName("servizionotturno")
    private Boolean servizionotturno;

    @SerializedName("telefono")
    private String telefono;

    @SerializedName("cellulare")
    private String cellulare;

    @SerializedName("distributorih24")
    private Boolean distributorih24;

    @SerializedName("indirizzo")
    private String indirizzo;

    @SerializedName("email")
    private String email;

    @SerializedName("website")
    private String website;

    @SerializedName("servizi")
    private ArrayList<Test> listaServizi;

    @SerializedName("offerte")
    private ArrayList<Offerta> offerte;

    /* Metodi (Getter) */

    public ArrayList<Offerta> getOfferte(){
        return offerte;
    }

    public ArrayList<Test> getServizi(){
        // When servizi is absent, a new empty list is returned on each call, so additions to it
        // are lost.
        return listaServizi == null ? new ArrayList<>() : listaServizi;
    }

    /***
     * Ritorna l'oggetto Location di questa farmacia
     */

    public Location getLocation(){
        // The Location provider string is the pharmacist name, or empty when absent. Because
        // getLat and getLon already turn a missing value into 0, a pharmacy without coordinates
        // ends up at 0,0.
        Location farmacia = new Location(getNome());
        if(getLat() != null && getLon() != null) {
            farmacia.setLatitude(getLat());
            farmacia.setLongitude(getLon());
        } else {
            farmacia.setLatitude(0);
            farmacia.setLongitude(0);
        }
        return farmacia;
    }

    /***
     * Ritorna il cognome del farmacista
     */

    public String getCognome() {
        return cognome;
    }

    /***
     * Ritorna la distanza della farmacia così come ricevuta
     */

    public String getDistanza() {
        if (distanza != null && distanza.length() >= 2)
            distanza.substring(0, distanza.length() - 2); //il risultato del substring non viene usato
        return distanza;
    }

    /**
     * Returns kilometres from the last location stored in FreeActivity.ultima, or 0 when none is
     * stored yet; distanceTo gives metres, so 2500 m becomes 2.5.
     */
    public Float getDistanzaFloat(){
        Float distanza;
        if (FreeActivity.ultima == null){
            distanza = 0f;
        } else {
            Location farmacia = new Location(nome);
            farmacia.setLatitude(getLat());
            farmacia.setLongitude(getLon());
            distanza = ((FreeActivity.ultima.distanceTo(farmacia))/1000);
        }
        return distanza;
    }

    /**
     * Same computation as getDistanzaFloat, but from a location the caller passes in, returning 0
     * when it is null.
     */
    public Float getDistanzaFloatFromLoc(Location myLoc){
        Float distanza;
        if (myLoc == null){
            distanza = 0f;
        } else {
            Location farmacia = new Location(nome);
            farmacia.setLatitude(getLat());
            farmacia.setLongitude(getLon());
            distanza = ((myLoc.distanceTo(farmacia))/1000);
        }
        return distanza;
    }

    /**
     * Formats getDistanzaFloat in the default locale with at most one decimal and none forced, so
     * 3.0 gives "3" and 2.46 gives "2.5", or "2,5" under an Italian locale.
     */
    public String getDistanzaFormat(){
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(1);
        return nf.format(getDistanzaFloat());
    }

    /***
     * Ritorna l'email della farmacia
     */

    public String getEmail() {
        return email;
    }

    /***
     * Ritorna l'id della farmacia
     */

    public int getId() {
        // The id arrives as a string and is parsed on every call; a null or non-numeric id makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(id);
    }

    /***
     * Ritorna l'indirizzo della farmacia
     */

    public String getIndirizzo() {
        return indirizzo;
    }

    /***
     * Ritorna la latitudine della farmacia
     */

    public Float getLat() {
        // A missing latitude reads as 0; a value that is not a number makes Float.valueOf throw
        // NumberFormatException, and getLon behaves the same way.
        return lat == null ? 0f : Float.valueOf(lat);
    }

    /***
     * Ritorna la longitudine della farmacia
     */

    public Float getLon() {
        return lng == null ? 0f : Float.valueOf(lng);
    }

    /***
     * Ritorna il nome del farmacista
     */

    public String getNome() {
        return nome == null ? "" : nome;
    }

    /***
     * Ritorna il nome della farmacia
     */

    public String getNomeFarmacia() {
        return nomefarmacia == null ? "" : nomefarmacia;
    }

    /***
     * Ritorna il sito della farmacia
     */

    public String getSitoWeb() {
        return website;
    }

    /***
     * Ritorna il numero di telefono della farmacia
     */

    public String getTelefono() {
        return telefono == null ? "" : telefono;
    }

    /**
     * Maps the key stato onto status, and its results array becomes the pharmacy list returned by
     * getFarmacie, which is null when absent.
     */
    public class FarmaciaJSON implements Serializable {

        private static final long serialVersionUID = 2L;

        @SerializedName("descrizione")
        private String descrizione;

        @SerializedName("stato")
        private Boolean status;

        @SerializedName("statohashcode")
        private Boolean statohashcode;

        @SerializedName("results")
        private ArrayList<Farmacia> risultati;

        /**
         * Treats a missing statohashcode as true, after printing the value and whether it is null.
         */
        public Boolean getStatohashcode(){
            System.out.println(statohashcode);
            System.out.println((statohashcode == null));
            return statohashcode != null ? statohashcode : true;
        }

        public String getDescrizione(){
            return descrizione == null ? "" : descrizione;
        }

        public ArrayList<Farmacia> getFarmacie(){
            return risultati;
        }

        public Boolean getStatus(){
            return status;
        }
    }

    public static class ServizioFarmacia implements Serializable {

        private static final long serialVersionUID = 3L;

        @SerializedName("id")
        private int id;

        @SerializedName("nome")
        private String nome;

        @SerializedName("descrizione")
        private String descrizione;

        public int getId(){
            return id;
        }

        public String getNome(){
            return nome == null ? "" : nome;
        }

        public String getDescrizione(){
            return descrizione == null ? "" : descrizione;
        }
    }
}
