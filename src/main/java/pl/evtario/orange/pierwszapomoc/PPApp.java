/*
 * Holds process-wide state: the Settings instance, a set of AsyncTasks that can be cancelled
 * together, and id-keyed lookup maps built from response objects. setData rebuilds three topic
 * maps (accident, emergency, information) from a DataResponse. setMedicalFacilites adds facilities
 * by id. attachBaseContext runs before onCreate, so it builds Settings early to wrap the base
 * context through LocaleHelper. onCreate then replaces that Settings with one built on the
 * application and calls Request.init. Getters hand out the live maps.
 */
package pl.evtario.orange.pierwszapomoc;

import android.content.Context;
import android.os.AsyncTask;

import androidx.multidex.MultiDexApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.api.Request;
import pl.evtario.orange.pierwszapomoc.objects.DataResponse;
import pl.evtario.orange.pierwszapomoc.objects.FacilitiesResponse;
import pl.evtario.orange.pierwszapomoc.objects.Medik;
import pl.evtario.orange.pierwszapomoc.objects.Topics;
import pl.evtario.orange.pierwszapomoc.objects.UserData;
import pl.evtario.orange.pierwszapomoc.tools.LocaleHelper;

public class PPApp extends MultiDexApplication {
	
	/**
	 * Tasks registered through addAsyncTask stay here until removed or cancelled together; adding
	 * the same task twice keeps one entry.
	 */
	private final Set<AsyncTask<?, ?, ?>> asyncTasks = new HashSet<AsyncTask<?, ?, ?>>();

	private DataResponse data;
	private FacilitiesResponse facilites;

	private final HashMap<Integer, Topics> accidents = new HashMap<>();
	private final HashMap<Integer, Topics> emergency = new HashMap<>();
	private final HashMap<Integer, Topics> information = new HashMap<>();
	private final HashMap<Integer, Medik> medicalFacialites = new HashMap<>();

	private Settings settings;
	
	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Settings(this);
		
		Request.init(this);
	}

	
	public void addAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		asyncTasks.add(asyncTask);
	}

	public void removeAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		asyncTasks.remove(asyncTask);
	}
	
	public void cancelAllAsyncTask() {
		// Each task is cancelled with interruption allowed, then the set is emptied.
		for (AsyncTask<?, ?, ?> task : asyncTasks)
			task.cancel(true);
		asyncTasks.clear();
	}
	
	public UserData getUserData() {
		// Always returns null.
		return null;
	}

	public void setData(DataResponse data) {
		this.data = data;
		// All three maps are emptied before refilling, so null data or null categories leaves them
		// empty. A missing category leaves its map empty.
		accidents.clear();
		emergency.clear();
		information.clear();
		if(data != null && data.getCategories() != null){
			if(data.getCategories().getAccident() != null) {
				for (Topics topic : data.getCategories().getAccident().getTopics()) {
					// A later topic with a repeated id replaces the earlier one; two accident
					// topics with id 5 leave one entry, the second.
					accidents.put(topic.getId(), topic);
				}
			}
			if(data.getCategories().getEmergency() != null) {
				for (Topics topic : data.getCategories().getEmergency().getTopics()) {
					emergency.put(topic.getId(), topic);
				}
			}

			if(data.getCategories().getInformation() != null) {
				for (Topics topic : data.getCategories().getInformation().getTopics()) {
					information.put(topic.getId(), topic);
				}
			}
		}
	}

	public void setMedicalFacilites(FacilitiesResponse facilites){
		this.facilites = facilites;
		// Adds to the existing map without clearing it; a facility whose id is already present
		// replaces the old entry.
		if(facilites != null && facilites.getMedik() != null){
			for (Medik facilitie : facilites.getMedik()){
				medicalFacialites.put(facilitie.getId(), facilitie);
			}
		}
	}

	public HashMap<Integer, Topics> getAccidents() {
		// Returns the map itself, so changes made by a caller are seen by every other user.
		return accidents;
	}

	public HashMap<Integer, Topics> getInformation(){
		return information;
	}

	public HashMap<Integer, Topics> getEmergency() {
		return emergency;
	}

	public DataResponse getData() {
		return data;
	}

	public HashMap<Integer, Medik> getMedicalFacialites(){
		return medicalFacialites;
	}

	public FacilitiesResponse getFacilites(){
		return facilites;
	}

	public Settings getSettings() {
		return settings;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// attachBaseContext runs before onCreate, when settings is still null; onCreate later
		// builds a new Settings on the application.
		if (settings == null)
			settings = new Settings(base);
        base = LocaleHelper.getInstance(settings).onAttach(base);
		super.attachBaseContext(base);
	}
	
}
