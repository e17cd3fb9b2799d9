/*
 * Loads the running-app list on a background thread through Packages.getRunningApps and hands the
 * result to the listener once the task finishes.
 */
package com.welvavia.keepmeon.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welvavia.keepmeon.listener.GetRunningAppsTaskListener;
import com.welvavia.keepmeon.model.AppInfo;
import com.welvavia.keepmeon.system.Packages;

import java.util.List;

public class GetRunningAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {

    //private variables

    private Context context;
    private GetRunningAppsTaskListener listener;

    //constructor

    public GetRunningAppsTask(Context context, GetRunningAppsTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    //override methods

    @Override
    protected void onPostExecute(List<AppInfo> appInfos) {
        super.onPostExecute(appInfos);
        //execute anything we need to do in the Activity
        if(listener != null) {
            // The listener is optional; when it is null the retrieved list is simply dropped.
            listener.onRunningAppsRetrieved(appInfos);
        }
    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        // Runs off the main thread, so the process scan and package lookups do not block the UI.
        return Packages.getRunningApps(context);
    }
}
