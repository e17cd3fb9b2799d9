package com.welvavia.keepmeon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavia.keepmeon.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages list of application package names that will be enabled
 */
public class AppList {
    private static final String LOG_TAG = "KB-AppList";

    /**
     * This is a regex for String.split and matches one ';', the separator saveList writes.
     */
    private static final String DELIMITER = "\\;";
    private static final String PREF_LIST = "apps";


    private static AppList instance = null;
    private static boolean mIsServiceRunning = false;
    /**
     * Static, so every instance shares one set. It works as a set of package names, and every
     * value is true.
     */
    private static HashMap<String, Boolean> mAppList = new HashMap<>();

    protected AppList() {
    }

    /**
     * Get singleton instance
     *
     * @return {@link AppList}
     */
    public static AppList getInstance() {
        // Created on the first call and reused after that.
        if (null == instance) {
            instance = new AppList();
        }
        return instance;
    }

    /**
     * Add application package name to the list
     *
     * @param packageName application package name
     */
    public void addApp(String packageName){
        // Adding the same package twice leaves a single entry.
        mAppList.put(packageName, true);
    }

    public void removeApp(String packageName) {
        mAppList.remove(packageName);
    }

    /**
     * Check if application package name exists in the list
     * @param packageName application package name
     * @return true if exists and false if not
     */
    public boolean isAppInList(String packageName) {
        // Stored values are always true, so a non-null lookup means the package is present.
        return mAppList.get(packageName) != null;
    }


    /**
     * Returns list of application package names
     *
     * @return {@link List} of {@link String}
     */
    public List<String> getAppList(Context context) {
        // Reloads first. Because loading only merges, saved entries reappear even if they were
        // removed from memory without a save.
        loadList(context);
        List<String> list = new ArrayList<>();
        // HashMap order is unspecified, so the returned order can vary.
        if (mAppList != null && mAppList.size() > 0) {
            Iterator<Map.Entry<String, Boolean>> it = mAppList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> pair = it.next();
                list.add(pair.getKey());
            }
        }
        return list;
    }

    /**
     * Clears application list and saves to disk
     *
     * @param context {@link Context}
     */
    public void clearList(Context context) {
        mAppList.clear();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LIST, "");
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Saves the {@link AppList} to the disk
     *
     * @param context {@link Context}
     */
    public void saveList(Context context) {
        String list = "";
        Iterator<Map.Entry<String, Boolean>> it = mAppList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> pair = it.next();
            // Each package gets a trailing ';'. For example, {a, b} is saved as "a;b;". split
            // drops the trailing empty piece, so loading gives back [a, b].
            list += pair.getKey() + ";";
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LIST, list);
        editor.commit();
    }

    /**
     * Loads the {@link AppList} from the disk
     *
     * @param context {@link Context}
     */
    public void loadList(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // null means nothing was ever saved and "" that the list was cleared; either way the map is
        // left as is.
        String list = sharedPreferences.getString(PREF_LIST, null);
        if (list != null && !list.isEmpty()) {
            String[] items = list.split(DELIMITER);
            List<String> itemList = Arrays.asList(items);
            for (int i = 0; i < itemList.size(); i++) {
                Log.d(LOG_TAG, "List is: " + itemList.get(i));
                // Merges into the map. Entries already in memory but missing from the saved string
                // are kept.
                mAppList.put(itemList.get(i), true);
            }
        }
    }

    /**
     * Marks the current KeepMeOnService state as running or stopped
     *
     * @param context    {@link Context}
     * @param isRunning  indicates KeepMeOnService is running or not
     */
    public void setServiceRunning(Context context, boolean isRunning) {
        mIsServiceRunning = isRunning;
        // Persisted so MainActivity.loadSetting can restore the state on the next launch.
        PreferenceHelper.saveIsServiceRunning(context, getInstance().isServiceRunning());
    }

    /**
     * Indicates if KeepMeOnService is running
     * @return true if running and false if not
     */
    public boolean isServiceRunning() {
        return mIsServiceRunning;
    }

}
