package com.welvavia.keepmeon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    //preference constants
    public static final String PREF_FIRSTRUN = "firstrun";
    public static final String PREF_STATUS = "service";
    public static final String PREF_SHOWRUNNINGONLY = "pref_runningappsonly";

    /*
     * Determines if the first run activity needs to be shown.
     *
     * @param context The context to use to access the shared preferences.
     *
     * @returns true if the firstrun activity needs to be shown.
     */
    public static boolean isFirstRun(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the first run screen shows when nothing has been saved yet.
        return preferences.getBoolean(PREF_FIRSTRUN, true);
    }

    /*
     * Saves a value indicating if the app has been run the first time on the
     * device.
     *
     * @param context - The context to use to access the shared preferences.
     *
     * @param isFirstRun - The value to use to save the initial boolean value. True
     *                  indicates this is their first run.
     */
    public static void setIsFirstRun(Context context, boolean isFirstRun) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_FIRSTRUN, isFirstRun);
        // apply writes to disk asynchronously, but later reads see the new value at once.
        editor.apply();
    }

    public static void saveIsServiceRunning(Context context, boolean isServiceRunning) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_STATUS, isServiceRunning);

        //write the value synchronously
        editor.commit();
    }

    public static boolean getIsServiceRunning(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so with nothing saved the service counts as running and BootReceiver
        // starts it; the service's own read of this key defaults to false.
        return preferences.getBoolean(PREF_STATUS, true);
    }

    public static boolean getShowRunningOnly(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Also defaults to true when nothing has been saved.
        return preferences.getBoolean(PREF_SHOWRUNNINGONLY, true);
    }
}
