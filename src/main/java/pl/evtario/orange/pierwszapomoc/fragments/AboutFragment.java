/*
 * Builds the about screen from about_layout, filling its version label with the app name, a space
 * and BuildConfig's version name, and sets the about title through the PPFragment hook.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.evtario.orange.pierwszapomoc.BuildConfig;
import pl.evtario.orange.pierwszapomoc.R;

/**
 * About screen: app name, version and a short description.
 */
public class AboutFragment extends PPFragment {

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Override
    void setTitle() {
        setTitle(R.string.about_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the framework adds the returned view
        // to container itself.
        View view = inflater.inflate(R.layout.about_layout, container, false);
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        return view;
    }

    @Override
    public String getTagName() {
        return "AboutFragment";
    }
}
