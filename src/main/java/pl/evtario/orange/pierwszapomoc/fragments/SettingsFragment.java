/*
 * Lets the user pick a font size and an app language, and ask for a fresh download of base data.
 * The font spinner writes its position straight into the application settings on each selection. A
 * language choice takes effect only when its apply button is pressed, which stores the locale and
 * restarts the main activity. The update button needs a network connection and otherwise only
 * shows a message.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.os.ConfigurationCompat;

import pl.evtario.orange.pierwszapomoc.MainActivity;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.SettingSpinnerAdapter;
import pl.evtario.orange.pierwszapomoc.objects.base.LocalizedModel;

public class SettingsFragment extends PPFragment implements View.OnClickListener {

    /**
     * Font codes equal spinner positions: the stored type is the initial selection, and
     * onItemSelected stores the chosen position as the type.
     */
    public static final int SMALL_FONT = 0;
    public static final int MEDIUM_FONT = 1;
    public static final int LARGE_FONT = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Override
    void setTitle() {
        setTitle(R.string.settings_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_layout, container, false);
        view.findViewById(R.id.b_settings_update).setOnClickListener(this);
        Spinner fontSizeSpinner = ((Spinner) view.findViewById(R.id.s_settings_font_size));
        SettingSpinnerAdapter adapter = new SettingSpinnerAdapter(ppBaseActivity, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.font_names));
        fontSizeSpinner.setAdapter(adapter);
        int font = ppBaseActivity.getPPApplication().getSettings().getFontType();
        fontSizeSpinner.setSelection(font);
        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ppBaseActivity.getPPApplication().getSettings().setFontType(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Spinner languageSpinner = (Spinner) view.findViewById(R.id.s_settings_language);

        ArrayAdapter<String> adapterLang = new ArrayAdapter(ppBaseActivity, R.layout.profiles_item, R.id.tv_profiles_name, getResources().getStringArray(R.array.languages));
        languageSpinner.setAdapter(adapterLang);
        // Position 0 means follow the system language (nothing stored, null), 1 means Polish, and
        // 2 means English. Any stored code other than Polish shows as position 2.
        String lang = ppBaseActivity.getPPApplication().getSettings().getLanguage(false);
        if (lang != null) {
            int postition;
            if (lang.equals(LocalizedModel.POLISH_LANGUAGE_CODE))
                postition = 1;
            else
                postition = 2;
            languageSpinner.setSelection(postition);
        } else {
            languageSpinner.setSelection(0);
        }

        ((Button) view.findViewById(R.id.b_apply_language_change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLang(languageSpinner.getSelectedItemPosition());
            }
        });

        return view;
    }

    /**
     * Maps a spinner position to a language code: 0 gives null (system default), 1 the Polish
     * code, and any other position "en".
     */
    private void changeLang(int langNo) {
        String locale;
        switch (langNo) {
            case 0:
                locale = null;
                break;
            case 1:
                locale = LocalizedModel.POLISH_LANGUAGE_CODE;
                break;
            default:
                locale = "en";
                break;
        }
        // The activity gets the raw choice, keeping null for system default, while the locale
        // helper always gets a concrete code. For position 0 with a first system locale of German,
        // the activity gets null and the helper gets "de".
        ppBaseActivity.setLocale(locale);

        if (locale == null) {
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        }
        ppBaseActivity.getLocaleHelper(getContext()).setLocale(getContext(), locale);
        // Starts MainActivity with CLEAR_TOP and finishes this activity, so the screens are
        // rebuilt after the locale change.
        Intent intent = new Intent(ppBaseActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ppBaseActivity.finish();

    }


    @Override
    public String getTagName() {
        return "SettingsFragment";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_settings_update:
                // Offline, no refresh is attempted and only a connectivity message appears.
                if (!ppBaseActivity.isOnline()) {
                    ppBaseActivity.showInfo(getString(R.string.Internet_connectivity_issue_Message));
                    return;
                } else {
                    ppBaseActivity.getBasicData(true);
                }
                break;
            default:
                break;
        }
    }
}
