/*
 * Builds lists of app labels paired with package names, either for every installed application or
 * for each running process, skipping any entry that list.contains already reports. Both methods
 * are static and share no state, and each call builds a new list; the running-app list is what
 * GetRunningAppsTask loads off the main thread.
 */
package com.welvavia.keepmeon.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvavia.keepmeon.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class Packages {

    private static final String LOG_TAG = "KM-Packages";

    //public methods

    /*
     * Get all of the installed packages and their labels.
     */
    public static List<AppInfo> getInstalledApps(Context context) {

        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();

        //get and append all installed applications
        for(ApplicationInfo appInfo :  pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            AppInfo info = new AppInfo(pm.getApplicationLabel(appInfo).toString(), appInfo.packageName);

            //skip items the list already has
            if(!list.contains(info)) {
                list.add(info);
            }
        }

        return list;
    }

    /*
     * Get all of the running apps identified by package name, and label.
     */
    public static List<AppInfo> getRunningApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        // Processes come from the AndroidProcesses library rather than the package manager, so
        // only apps with a live process appear here.
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();

        for (AndroidAppProcess process : processes) {
            try {
                // A package the manager cannot resolve throws NameNotFoundException, which the
                // empty catch below swallows, so that process is simply left out of the list.
                AppInfo appInfo = new AppInfo(process.getPackageInfo(context, PackageManager.GET_META_DATA).applicationInfo
                        .loadLabel(pm).toString(), process.getPackageName());

                if (!list.contains(appInfo)) {
                    list.add(appInfo);
                }
            }
            catch (PackageManager.NameNotFoundException e) {

            }
        }
        return list;
    }
}
