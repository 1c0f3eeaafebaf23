/*
 * Holds the list of AED points that Jackson reads from the "aed" property.
 */
package pl.evtario.orange.pierwszapomoc.aed;

import java.util.List;

public class Aed
{
    private List<AedPoint> aed;

    public List<AedPoint> getAed()
    {
        return aed;
    }

    public void setAed(List<AedPoint> aedPoints)
    {
        this.aed = aedPoints;
    }
}
