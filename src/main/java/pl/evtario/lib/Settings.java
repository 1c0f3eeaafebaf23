/*
 * Wraps one private SharedPreferences file that holds app-wide values: the first-launch flag, font
 * type, active reminder and calendar item ids, a navigation permission flag, the chosen language
 * and a stored app version. Each setter goes through a typed put helper that writes one key and
 * commits it at once. Each getter reads its key with a fixed default. setLocale applies a language
 * code to the Context's resources by changing their Configuration in place.
 */
package pl.evtario.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Settings {

	public static final String SHARED_PREFS_NAME = "PPPREFS";
	public static final String SHARED_PREFS_LANGUAGE = "lang";

    private static final String APP_VERSION = "APP_VERSION";
	
	Context context;
	
	private SharedPreferences prefs;
	
	public Settings(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Every helper opens a fresh editor and commits it, so each setter call is one synchronous
	 * write of a single key.
	 */
	private void putAndSaveString(String tag, String value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(tag, value);
		ed.commit();
	}

	private void putAndSaveInt(String tag, int value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(tag, value);
		ed.commit();
	}
	
	private void putAndSaveLong(String tag, long value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(tag, value);
		ed.commit();
	}
	
	private void putAndSaveBoolean(String tag, boolean value) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(tag, value);
		ed.commit();
	}

	public void setApplicationLoadingState(boolean isFirstLaunch){
		putAndSaveBoolean("isAppLoadingForFirstTime", isFirstLaunch);
	}

	public boolean isAppLoadForFirstTime(){
		// Defaults to true, so every launch counts as the first until
		// setApplicationLoadingState(false) has been stored.
		return prefs.getBoolean("isAppLoadingForFirstTime", true);
	}
	
	/*				USER STYLE				*/
	public void setFontType(int fontType) {
		putAndSaveInt("FontType", fontType);
	}
	
	public int getFontType() {
		// Font type 1 is returned when none has been saved.
		return prefs.getInt("FontType", 1);
	}
	
	/**
	 * 
	 * @param reminderId - unikalny identyfikator elementu kalendarza
	 */
	public void setActiveReminderId(int reminderId) {
		putAndSaveInt("ReminderId", reminderId);
	}

	public int getActiveReminderId() {
		// -1 means no id is stored; MainActivity's notification path stops on this value.
		return prefs.getInt("ReminderId", -1);
	}
	
	/**
	 * 
	 * @param calendarItemId - unikalny identyfikator elementu kalendarza
	 */
	public void setActiveCalendarItemId(int calendarItemId) {
		putAndSaveInt("CalendarItemId", calendarItemId);
	}

	public int getActiveCalendarItemId() {
		return prefs.getInt("CalendarItemId", -1);
	}

	public void setNavigationPermission() {
		// Only true is ever written here, so once set the flag stays set.
		putAndSaveBoolean("NavigationPermission", true);
	}

	public boolean getNavigationPermission() {
		return prefs.getBoolean("NavigationPermission", false);
	}	
	
	/* LANGUAGE */
	public void setLanguage(String language) {
        putAndSaveString(SHARED_PREFS_LANGUAGE, language);
	}
	
	public String getLanguage() {
		return getLanguage(true);
	}
	public String getLanguage(boolean returnDefault) {
		// With returnDefault false, an unsaved language gives null; with true it falls back to the
		// device's language code, for example "pl".
		return prefs.getString(SHARED_PREFS_LANGUAGE, returnDefault ? Locale.getDefault().getLanguage() : null);
	}
	
	public void setLocale(String language) {
		// A null code applies the device default locale.
		Locale locale = language == null ? Locale.getDefault() : new Locale(language); 
		Resources res = context.getResources();
	 	// Change locale settings in the app.
	 	DisplayMetrics dm = res.getDisplayMetrics();
	 	android.content.res.Configuration conf = res.getConfiguration();
	 	conf.locale = locale;
	 	res.updateConfiguration(conf, dm);
	 }
	 public void setLocale() {
		 // Reads without the device fallback, so an unsaved language reaches setLocale as null and
		 // the default locale is applied.
		 setLocale(prefs.getString(SHARED_PREFS_LANGUAGE, null));
	 }
	 
	 public Locale getLocale() {
		 // Reports what the resources currently use, which matches the saved language only after
		 // setLocale has run.
		 Resources res = context.getResources();
		 android.content.res.Configuration conf = res.getConfiguration();
		 return conf.locale;
	 }

    public void setAppVersion(int appVersion) {
        putAndSaveInt(APP_VERSION, appVersion);
    }

    public int getAppVersion() {
        // 0 is returned when no version has been stored.
        return prefs.getInt(APP_VERSION, 0);
    }
}
