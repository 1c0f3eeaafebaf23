/*
 * Shows medical facilities from the activity on two levels. The first level lists cities, sorted
 * by Polish collation. Tapping a city switches to the facilities of that city, and tapping a
 * facility opens its map, but only when the device is online. The state field decides which
 * adapter and which title are shown. Back returns from facilities to cities and is consumed only
 * in that case. onCreateView regroups the facilities on every call and restores the level that
 * state names.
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
import pl.evtario.orange.pierwszapomoc.adapters.FacilitesAdapter;
import pl.evtario.orange.pierwszapomoc.objects.Medik;

public class FacilitiesListFragment extends PPFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    public enum ListState{ BasicDetails, ExtendedDetails };

    /**
     * Read in onCreateView, so a recreated view reopens the level the user left.
     */
    private ListState state = ListState.BasicDetails;
    private ListView facilitiesList;
    /**
     * City name to its facilities; rebuilt by groupByCity.
     */
    private Map<String, List<Medik>> grupedFacilites = new HashMap<String, List<Medik>>();
    /**
     * City names in first-seen order until setBasicDetails sorts the list in place.
     */
    private List<String> cities = new ArrayList<String>();
    private List<Medik> selectedCityFacilitesList = new ArrayList<Medik>();
    private String selectedCity;

    public static FacilitiesListFragment getInstance() {
        return new FacilitiesListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public FacilitiesListFragment() {
        super();
    }

    @Override
    void setTitle() {
    	setTitle(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.facilities_layout, container, false);
        facilitiesList  = (ListView) root.findViewById(R.id.sc_facilities_items);

        grupedFacilites.clear();

        List<Medik> facilites = ppBaseActivity.getMedicalFacilities();

        // With a null facility list the list view gets no adapter and no click listeners.
        if(facilites != null){

            grupedFacilites = groupByCity(facilites);

            switch (state) {
                case BasicDetails:
                    setBasicDetails();
                    break;

                case ExtendedDetails:
                    setExtendedDetails();
                    break;
            }

            facilitiesList.setOnItemClickListener(this);
            facilitiesList.setOnItemLongClickListener(this);
        }
        return root;
    }
    
    private void setExtendedDetails() {
        // A new adapter over the selected city's facilities, so a click position indexes
        // selectedCityFacilitesList.
        facilitiesList.setAdapter(new FacilitesAdapter(ppBaseActivity, selectedCityFacilitesList));
	}

	private void setBasicDetails() {
    	// Polish collation places L before Ł, so "Lublin" sorts before "Łódź". A plain String sort
    	// would put "Łódź" after "Warszawa", since Ł is outside ASCII.
    	Collator plCollator = Collator.getInstance(new Locale("pl", "PL"));
    	Collections.sort(cities, plCollator);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ppBaseActivity,
                R.layout.facility_item, cities);
        facilitiesList.setAdapter(adapter);
	}

	/**
	 * Also refills cities with each distinct city. Example: facilities A (Kraków), B (Gdańsk), C
	 * (Kraków) give cities [Kraków, Gdańsk] and Kraków mapped to [A, C].
	 */
	private Map<String, List<Medik>> groupByCity(List<Medik> facilities){
        Map<String, List<Medik>> result = new HashMap<String, List<Medik>>();
        List<Medik> elementsList;
        cities.clear();
        for(Medik facility : facilities) {
            if(!result.containsKey(facility.getMiasto())){
                elementsList = new ArrayList<Medik>();
                cities.add(facility.getMiasto());
            }else elementsList = result.get(facility.getMiasto());
            elementsList.add(facility);
            result.put(facility.getMiasto(), elementsList);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleClick(position);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	// A long press acts like a tap; returning true consumes it.
    	handleClick(position);
    	return true;
    }

    /**
     * In BasicDetails, position indexes cities. The adapter wraps that same list, sorted in
     * place, so the indexes line up.
     */
    private void handleClick(int position) {
        switch (state) {
            case BasicDetails:
                state = ListState.ExtendedDetails;
                selectedCity = cities.get(position);
                selectedCityFacilitesList = grupedFacilites.get(selectedCity);
                setExtendedDetails();
                break;

            case ExtendedDetails:
                // Offline: shows a message and returns before setTitle, leaving state at
                // ExtendedDetails.
                if(!ppBaseActivity.isOnline()){
                    ppBaseActivity.showInfo(R.string.Internet_connectivity_issue_Message);
                    return;
                }
            	
            	ppBaseActivity.pushFragment(
                        FacilityMapFragment.getInstance(selectedCityFacilitesList.get(position).getId()));
                break;
        }

        setTitle(state);
    }
    
    @Override
    public boolean onBackPressed() {
    	// true only when leaving the facility level. The title then reverts to the map label, and
    	// the city adapter is rebuilt with a fresh sort.
    	boolean needUpdate = !(ListState.BasicDetails.equals(state));
    	state = ListState.BasicDetails;
    	if(needUpdate){
            setTitle();
            setBasicDetails();
    	}
		return needUpdate;
	}

	private void setTitle(ListState state){
        // The map label on the city level, the selected city's name on the facility level.
        setTitle(ListState.BasicDetails.equals(state) ?
                getString(R.string.map_label) : selectedCity);
    }

    @Override
    public String getTagName() {
        return "FacilitiesListFragment";
    }
}
