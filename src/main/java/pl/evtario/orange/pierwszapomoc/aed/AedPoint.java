/*
 * Holds one AED point's name and address parts as text, plus a position that starts at zero and is
 * filled in later through the setters. toString joins street, number and city into the text handed
 * to the geocoder.
 */
package pl.evtario.orange.pierwszapomoc.aed;

/**
 * One AED point from aed.json. The position is not in the file; it is set after geocoding the
 * address.
 */
public class AedPoint
{
    private String name;
    private String city;
    private String street;
    private String number;
    /**
     * Latitude and longitude stay 0.0 until their setters run, and that reads as a real coordinate
     * rather than a missing one.
     */
    private double latitude;
    private double longitude;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getStreet()
    {
        return street;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /**
     * The address to geocode, e.g. "Marszałkowska 10, Warszawa".
     */
    @Override
    public String toString()
    {
        // A null part prints as "null"; for example, a missing number gives "Marszałkowska null,
        // Warszawa".
        return street + " " + number + ", " + city;
    }
}
