/*
 * Keeps the app's chosen locale in default shared preferences and applies it to a Context.
 * onAttach must run first, because it sets the preferences and baseContext that every other
 * persisted-value method reads. From onAttach, attachLocale picks the stored selection,
 * applyLocale fills empty parts from the stored system locale, and then either a new configuration
 * context is built on API 24+ or the resources are updated in place on older versions. setLocale
 * stores a user choice and applies it. setSysLocale clears that choice and applies the system
 * locale instead.
 */
package com.ralrenex.mobile.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrenex.mobile.action.BaseApplication;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Set by each attachLocale call; getPersistedSysLanguage and getPersistedSysCountry read its
     * current configuration locale as their fallback.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context baseContext;

    /**
     * Only set on API 24+ by createLocaleContext, and returned by getContext once set.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context localeContext;

    /**
     * Null until attachLocale runs.
     */
    private static SharedPreferences preferences;

    /**
     * Stored selections win and the passed values are used only when a key is absent; a selection
     * stored as "" by setSysLocale comes back as "", so applyLocale falls back to the system
     * locale.
     */
    private static Context attachLocale(Context context, String language, String country){
        LocaleHelper.baseContext = context;

        LocaleHelper.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        language = getPersistedLanguage(language);
        country  = getPersistedCountry(country);
        return applyLocale(context, language, country);
    }

    /**
     * apply() writes to disk in the background, but later reads from the same preferences see the
     * new values at once.
     */
    private static void saveSelectedLocale(String languageCode, String countryCode){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("com.ralrenex.mobile.local.SELECTED_LANGUAGE", languageCode);
        editor.putString("com.ralrenex.mobile.local.SELECTED_LANGUAGE_COUNTRY", countryCode);
        editor.apply();
    }

    // Empty values fall back to the persisted system locale
    private static Context applyLocale(Context context, String language, String country){
        if(TextUtils.isEmpty(language)){
            language = getPersistedSysLanguage();
        }

        if(TextUtils.isEmpty(country)){
            country = getPersistedSysCountry();
        }

        // Configuration.setLocale and createConfigurationContext are used from API 24 (N); older
        // versions take the deprecated in-place update.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language, country);
        }
        return applyLocaleLegacy(context, language, country);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language, String country){
        Locale locale = new Locale(language, country);
        // Sets the JVM-wide default, which onAttach reads as its fallback on the next attach.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // The returned context carries the locale for resources loaded through it, so callers must
        // use it rather than the context they passed in.
        localeContext = context.createConfigurationContext(configuration);
        return localeContext;
    }

    @SuppressWarnings("deprecation")
    private static Context applyLocaleLegacy(Context context, String language, String country){
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Changes the passed context's resources in place, which is why that same context is
        // returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Falls back to the application instance until a locale context exists, which on versions
     * below N is always.
     */
    public static Context getContext(){
        if(LocaleHelper.localeContext == null){
            return BaseApplication.getInstance();
        }
        return LocaleHelper.localeContext;
    }

    public static String getPersistedCountry(String defaultCountry) {
        return preferences.getString("com.ralrenex.mobile.local.SELECTED_LANGUAGE_COUNTRY", defaultCountry);
    }

    public static String getPersistedLanguage(String defaultLanguage) {
        return preferences.getString("com.ralrenex.mobile.local.SELECTED_LANGUAGE", defaultLanguage);
    }

    /**
     * Without a stored system country, uses the country of baseContext's current configuration.
     */
    public static String getPersistedSysCountry(){
        Configuration configuration = LocaleHelper.baseContext.getResources().getConfiguration();
        return preferences.getString("com.ralrenex.mobile.local.SYS_LANGUAGE_COUNTRY", configuration.locale.getCountry());
    }

    public static String getPersistedSysLanguage(){
        Configuration configuration = LocaleHelper.baseContext.getResources().getConfiguration();
        return preferences.getString("com.ralrenex.mobile.local.SYS_LANGUAGE", configuration.locale.getLanguage());
    }

    /**
     * False when the flag was never stored.
     */
    public static boolean isChangedSysLanguage(){
        return LocaleHelper.preferences.getBoolean("com.ralrenex.mobile.local.SYS_CHANGE_LANGUAGE_STATE", false);
    }

    /**
     * The JVM default locale is the fallback for a missing selection, so with nothing stored the
     * last applied locale is kept.
     */
    public static Context onAttach(Context context){
        Locale primaryLocale = Locale.getDefault();
        return attachLocale(context, primaryLocale.getLanguage(), primaryLocale.getCountry());
    }

    public static void persistSys(String language, String country) {
        SharedPreferences.Editor editor = LocaleHelper.preferences.edit();
        editor.putString("com.ralrenex.mobile.local.SYS_LANGUAGE", language);
        editor.putString("com.ralrenex.mobile.local.SYS_LANGUAGE_COUNTRY", country);
        editor.apply();
    }

    public static void persistSysChangeState(boolean changed) {
        LocaleHelper.preferences.edit().putBoolean("com.ralrenex.mobile.local.SYS_CHANGE_LANGUAGE_STATE", changed).apply();
    }

    /**
     * Saving before applying lets the next onAttach restore this choice.
     */
    public static Context setLocale(Context context, String language, String country) {
        saveSelectedLocale(language, country);
        return applyLocale(context, language, country);
    }

    /**
     * The system values are read before the selection is blanked; storing "" rather than removing
     * the keys makes later attaches take the system path in applyLocale. The created context is
     * discarded, so on API 24+ only localeContext and the default locale change.
     */
    public static void setSysLocale(Context context){
        String language = getPersistedSysLanguage();
        String country  = getPersistedSysCountry();

        saveSelectedLocale("", "");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocaleContext(context, language, country);
        }else {
            applyLocaleLegacy(context, language, country);
        }
    }

}
