/*
 * Lists the cities that have AED points and opens a map for the tapped city. onCreateView starts
 * an AedParser task with the activity. When that task delivers its result, the points are grouped
 * by city, the city names are sorted and shown, and the grouped map is handed to the activity. A
 * tap first checks connectivity, then pushes an AedMapFragment for the city at that list position.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.aed.Aed;
import pl.evtario.orange.pierwszapomoc.aed.AedParser;
import pl.evtario.orange.pierwszapomoc.aed.AedPoint;

public class AedListFragment extends PPFragment implements
        AdapterView.OnItemClickListener {

    private ListView citiesList;
    /**
     * Maps each city name to its points. groupByCity replaces the whole map rather than filling it
     * in place.
     */
    private Map<String, List<AedPoint>> aedPointsByCity = new HashMap<>();
    /**
     * Holds city names in first-seen order, then setBasicDetails sorts them in place. List
     * positions index into this list, so its order must stay the same as the adapter's.
     */
    private List<String> cities = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static AedListFragment getInstance() {
        return new AedListFragment();
    }

    @Override
    void setTitle(){
        setTitle(R.string.aed_list_caption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facilities_layout, container, false);
        citiesList = (ListView) view.findViewById(R.id.sc_facilities_items);
        // Drops any grouping left from an earlier view of this fragment until the parser delivers
        // a new one.
        aedPointsByCity.clear();
        citiesList.setOnItemClickListener(this);
        new AedParser(ppBaseActivity){
            @Override
            protected void onPostExecute(Aed item) {
                // Any exception here, including a null result, is printed and leaves the list as
                // it was.
                try {
                    List<AedPoint> aedList = item.getAed();
                    if (aedList != null) {
                        // groupByCity also refills cities, so it must run before setBasicDetails
                        // sorts and shows them.
                        aedPointsByCity = groupByCity(aedList);
                        setBasicDetails();
                        ppBaseActivity.setAedPointsMap(aedPointsByCity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
        return view;
    }

    private void setBasicDetails() {
        // Sorts with Polish collation, so letters such as Ł or Ś sort next to their base letters
        // instead of by raw character code, which would put them after z.
        Collator polishCollator = Collator.getInstance(new Locale("pl",
                "PL"));
        Collections.sort(cities, polishCollator);
        // The adapter is built on the same sorted cities list, so row p is cities.get(p) in
        // onItemClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                ppBaseActivity,
                R.layout.facility_item, cities);
        citiesList.setAdapter(adapter);
    }

    private Map<String, List<AedPoint>> groupByCity(
            List<AedPoint> list) {
        Map<String, List<AedPoint>> grupedList = new HashMap<>();
        cities.clear();
        for (AedPoint item : list) {
            List<AedPoint> grupedItems = null;
            // The first point of a city creates that city's list and records its name. For
            // example, points in cities B, A, B give cities [B, A], with B holding two points and
            // A one.
            if (!grupedList.containsKey(item.getCity())) {
                grupedItems = new ArrayList<>();
                cities.add(item.getCity());
            } else {
                grupedItems = grupedList.get(item.getCity());
            }
            grupedItems.add(item);
            grupedList.put(item.getCity(), grupedItems);
        }
        return grupedList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Without a connection, a message is shown and the map is not opened.
        if (!ppBaseActivity.isOnline() ) {
            ppBaseActivity.showInfo(ppBaseActivity.getString(R.string.Internet_connectivity_issue_Message));
            return;
        }
        ppBaseActivity.pushFragment(AedMapFragment.getInstance(cities.get(position)));
    }

    @Override
    public String getTagName() {
        return "AedListFragment";
    }
}
