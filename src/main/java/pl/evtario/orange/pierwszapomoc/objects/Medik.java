/*
 * Plain holder for one facility: an id, a name, the street, postal code, city and phone as text,
 * and a coordinate pair. Each value is read and written through its own getter and setter, with no
 * checks.
 */
package pl.evtario.orange.pierwszapomoc.objects;

/**
 * Medical facility: name, address (ulica, kod, miasto), phone and position.
 */
public class Medik {

    private int id;
    private String name;
    private String ulica;
    private String kod;
    private String miasto;
    /**
     * The phone is kept as text, so leading zeros and separators survive as given.
     */
    private String tel;
    /**
     * A position never set stays 0.0, which reads as a real coordinate rather than a missing one.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getMiasto() {
        return miasto;
    }

    public void setMiasto(String miasto) {
        this.miasto = miasto;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
