/*
 * Holds the string constants that act as shared keys, so every writer and reader of a value uses
 * the same spelling. Only the values matter at runtime, and several differ from their constant
 * names, so code should refer to the constant rather than retype the text.
 */
package pl.evtario.orange.pierwszapomoc.tools;

public class BundleStaticKey
{
    public static final String EMAIL = "email";
    public static final String PESEL = "pesel";
    public static final String IMIE = "Imie";
    public static final String NAZWISKO = "nazw";
    public static final String NICK = "nick";
    public static final String IMIE_LEKARZ = "imie_lekarz";
    public static final String NAZWISKO_LEKARZ = "nazw_lekarz";
    public static final String NUMER_LEKARZ = "numer_lekarz";
    public static final String IMIE_POWIADOMIC = "imie_powiadomic";
    public static final String NAZWISKO_POWIADOMIC = "nazw_powiadomic";
    /**
     * The value is spelled numer_powiadmoic, the same as the legacy Users field read during
     * import.
     */
    public static final String NUMER_POWIADOMIC = "numer_powiadmoic";
    /**
     * ConvertData.importOldUsers passes this value as the name of the private file that holds the
     * legacy user JSON, so changing it changes which file is read.
     */
    public static final String USERS = "userj";
    public static final String CHOROBY = "choroby";
    public static final String LEKI = "leki";
    public static final String GRUPA_KRWI = "grupa_krwi";
    public static final String ALERGIE = "alergie";
    public static final String WYRAZA_ZGODE = "wyraza_zgode";
    public static final String PLEC = "plec";
    public static final String SZCZEPIENIA = "Szczepienia";
    public static final String WAGA = "waga";
    public static final String WZROST = "wzrost";
    public static final String WLOSY = "wlosy";
    public static final String OCZY = "oczy";
    public static final String DATA_URODZENIA = "data_urodzenia";
    public static final String NFZ = "nfz";
    public static final String NAZWA_PRACODAWCY = "nazwa_pracodawcy";
    public static final String NIP_PRACODAWCY = "nip_pracodawcy";
    public static final String WZROK = "wzrok";
    public static final String LATITUDE = "latitude";
    public static final String LONGTITUDE = "longtitude";
    public static final String DESC = "desc";
    public static final String CITYSTATE = "citystate";
    public static final String MAX_DISTANCE = "maxdist";
    public static final String TEMP_MED = "tempMed";
    public static final String TYP = "TYP";
    /**
     * The constant is QUERY, but the stored key is text.
     */
    public static final String QUERY = "text";
    public static final String CATEGORY = "category";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String JSON_OBJECT = "jsonObject";
    public static final String KEY="key";
}
