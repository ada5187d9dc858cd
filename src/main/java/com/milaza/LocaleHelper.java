package com.milaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the language last chosen for the shlok text ("en" or "mr") in SharedPreferences and
 * gives contexts whose resources are in it.
 */
public class LocaleHelper {
    private static final String PREFERENCES = "locale";
    private static final String KEY_LANGUAGE = "language";

    /**
     * Used by attachBaseContext: the context in the language last recorded.
     */
    public static Context wrapContext(Context context) {
        return localizedContext(context, getLanguage(context));
    }

    /**
     * Records lang, so the next attachBaseContext uses it too, and returns a context in it.
     */
    public static Context updateLocale(Context context, String lang) {
        // apply() writes to disk later but updates the in-memory value at once, so getLanguage
        // sees lang immediately.
        preferences(context).edit().putString(KEY_LANGUAGE, lang).apply();
        return localizedContext(context, lang);
    }

    /**
     * The language last recorded, "en" when none was.
     */
    public static String getLanguage(Context context) {
        return preferences(context).getString(KEY_LANGUAGE, "en");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context localizedContext(Context context, String lang) {
        // Copied, so setLocale leaves the configuration of the given context's resources
        // unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        // A new context; the one passed in keeps its own language.
        return context.createConfigurationContext(configuration);
    }
}
