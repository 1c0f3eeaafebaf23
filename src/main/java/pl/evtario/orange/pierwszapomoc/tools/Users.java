/*
 * Jackson model of one user in the legacy JSON, which ConvertData reads into a User and its
 * ProfileObject rows. Every value is kept as a String except id. A key missing from the JSON
 * leaves its field null, or id at 0. Most keys match the property names Jackson derives from the
 * accessors, lowercase with the underscores as written; the two capitalized keys need
 * @JsonProperty.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Users {

    /**
     * Without the annotation, Jackson would derive the name imie from getImie, and the capitalized
     * JSON key would not match.
     */
    @JsonProperty("Imie")
    private String Imie;
    @JsonProperty("Szczepienia")
    private String Szczepienia;
    private String nfz;
    private String nazwa_pracodawcy;
    private String nazw;
    private String plec;
    private String pesel;
    /**
     * choroby, leki, alergie, Szczepienia and wzrok each hold one list joined with ", ", which
     * prepareObjects splits into separate profile objects.
     */
    private String choroby;
    private String leki;
    private String alergie;
    private String grupa_krwi;
    private String nazw_powiadomic;
    private String imie_powiadomic;
    /**
     * The key is spelled numer_powiadmoic, the same as the value of
     * BundleStaticKey.NUMER_POWIADOMIC. Renaming the accessors would change the key Jackson
     * expects.
     */
    private String numer_powiadmoic;
    /**
     * A bare file name in the app's private files directory, which ConvertData turns into the
     * prefixed path stored on the User.
     */
    private String image_user_name;
    /**
     * waga and wzrost stay as text here and go straight to User's setters.
     */
    private String waga;
    private String wzrost;
    private String wlosy;
    private String oczy;
    private String imie_lekarz;
    private String nazw_lekarz;
    private String numer_lekarz;
    private String nip_pracodawcy;
    private String wzrok;

    /**
     * A date in three dash-separated parts; convertDate swaps its first two parts before parsing.
     */
    private String data_urodzenia;

    /**
     * Copied into User.setId and into the userId of every profile object for this user, which
     * keeps the database rows linked.
     */
    private int id;

    public String getLeki() {
        return leki;
    }

    public void setLeki(String leki) {
        this.leki = leki;
    }

    public String getGrupa_krwi() {
        return grupa_krwi;
    }

    public void setGrupa_krwi(String grupa_krwi) {
        this.grupa_krwi = grupa_krwi;
    }

    public String getNazw_powiadomic() {
        return nazw_powiadomic;
    }

    public void setNazw_powiadomic(String nazw_powiadomic) {
        this.nazw_powiadomic = nazw_powiadomic;
    }

    public String getNazw() {
        return nazw;
    }

    public void setNazw(String nazw) {
        this.nazw = nazw;
    }

    public String getPlec() {
        return plec;
    }

    public void setPlec(String plec) {
        this.plec = plec;
    }

    /**
     * The annotation also sits on the accessors, so both reading and writing use the capitalized
     * key.
     */
    @JsonProperty("Szczepienia")
    public String getSzczepienia() {
        return Szczepienia;
    }

    @JsonProperty("Szczepienia")
    public void setSzczepienia(String Szczepienia) {
        this.Szczepienia = Szczepienia;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getNumer_powiadmoic() {
        return numer_powiadmoic;
    }

    public void setNumer_powiadmoic(String numer_powiadmoic) {
        this.numer_powiadmoic = numer_powiadmoic;
    }

    @JsonProperty("Imie")
    public String getImie() {
        return Imie;
    }

    @JsonProperty("Imie")
    public void setImie(String Imie) {
        this.Imie = Imie;
    }

    public String getNfz() {
        return nfz;
    }

    public void setNfz(String nfz) {
        this.nfz = nfz;
    }

    public String getNazwa_pracodawcy() {
        return nazwa_pracodawcy;
    }

    public void setNazwa_pracodawcy(String nazwa_pracodawcy) {
        this.nazwa_pracodawcy = nazwa_pracodawcy;
    }

    public String getAlergie() {
        return alergie;
    }

    public void setAlergie(String alergie) {
        this.alergie = alergie;
    }

    public String getImage_user_name() {
        return image_user_name;
    }

    public void setImage_user_name(String image_user_name) {
        this.image_user_name = image_user_name;
    }

    public String getWaga() {
        return waga;
    }

    public void setWaga(String waga) {
        this.waga = waga;
    }

    public String getWzrost() {
        return wzrost;
    }

    public void setWzrost(String wzrost) {
        this.wzrost = wzrost;
    }

    public String getChoroby() {
        return choroby;
    }

    public void setChoroby(String choroby) {
        this.choroby = choroby;
    }

    public String getWzrok() {
        return wzrok;
    }

    public void setWzrok(String wzrok) {
        this.wzrok = wzrok;
    }

    public String getNumer_lekarz() {
        return numer_lekarz;
    }

    public void setNumer_lekarz(String numer_lekarz) {
        this.numer_lekarz = numer_lekarz;
    }

    public String getOczy() {
        return oczy;
    }

    public void setOczy(String oczy) {
        this.oczy = oczy;
    }

    public String getImie_lekarz() {
        return imie_lekarz;
    }

    public void setImie_lekarz(String imie_lekarz) {
        this.imie_lekarz = imie_lekarz;
    }

    public String getWlosy() {
        return wlosy;
    }

    public void setWlosy(String wlosy) {
        this.wlosy = wlosy;
    }

    public String getData_urodzenia() {
        return data_urodzenia;
    }

    public void setData_urodzenia(String data_urodzenia) {
        this.data_urodzenia = data_urodzenia;
    }

    public String getNazw_lekarz() {
        return nazw_lekarz;
    }

    public void setNazw_lekarz(String nazw_lekarz) {
        this.nazw_lekarz = nazw_lekarz;
    }

    public String getImie_powiadomic() {
        return imie_powiadomic;
    }

    public void setImie_powiadomic(String imie_powiadomic) {
        this.imie_powiadomic = imie_powiadomic;
    }

    public String getNip_pracodawcy() {
        return nip_pracodawcy;
    }

    public void setNip_pracodawcy(String nip_pracodawcy) {
        this.nip_pracodawcy = nip_pracodawcy;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
