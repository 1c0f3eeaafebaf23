package pl.evtario.orange.pierwszapomoc.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import pl.evtario.lib.Settings;

/**
 * Applies the app language to a context's resources.
 */
public class LocaleHelper {

    private final Settings settings;

    private LocaleHelper(Settings settings) {
        this.settings = settings;
    }

    public static LocaleHelper getInstance(Settings settings) {
        return new LocaleHelper(settings);
    }

    /**
     * Applies the stored language. With none stored the context is returned as it is, so the
     * system language stays.
     */
    public Context onAttach(Context context) {
        String language = settings.getLanguage(false);
        if (language == null)
            return context;
        return setLocale(context, language);
    }

    /**
     * Changes the configuration of the context's resources in place, so callers may ignore the
     * returned context.
     */
    public Context setLocale(Context context, String language) {
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(new Locale(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return context;
    }
}
