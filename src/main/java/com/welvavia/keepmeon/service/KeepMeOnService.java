package com.welvavia.keepmeon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.welvavia.keepmeon.MainActivity;
import com.welvavia.keepmeon.R;
import com.welvavia.keepmeon.model.AppList;
import com.welvavia.keepmeon.utility.PreferenceHelper;
import com.welvavia.keepmeon.wakelock.GlobalWakeLock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls on a timer for a listed app in the foreground and holds a full wake lock while one is
 * there.
 */
public class KeepMeOnService extends Service {

    //private variables

    private final String LOG_TAG = "KB-Service";
    private final int NOTIFICATION_ID = 0;

    /**
     * Static, so a later service instance reuses this Timer while it lives; onDestroy cancels it,
     * and the next onCreate makes a new one.
     */
    private static Timer mTimer = null;
    private static int mDelay;

    private SharedPreferences mSharedPreferences;

    //override methods

    @Override
    public void onCreate() {
        super.onCreate();

        //get the shared preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //timer setup (reuse the timer object if it already exists)
        if(mTimer == null) {
            mTimer = new Timer();
        }

        //if the system timeout is not set we poll every 15 seconds, otherwise
        //we poll one second before the screen would time out.
        if(getScreenTimeOut() <= 0) {
            mDelay = 15000;
        }
        else {
            // A 30000 ms timeout gives a 29000 ms period, so the check runs one second before the
            // screen would turn off.
            mDelay = getScreenTimeOut() - 1000;
        }

        // An initial delay of 0 runs the first check at once; the task runs on the Timer's own
        // thread, not the main thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                timerMethod();
            }
        }, 0, mDelay);

        //show the notification in the status bar
        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //have the system restart the service if it is killed

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //stop polling, so no task outlives this service
        mTimer.cancel();
        mTimer = null;

        //make sure we're not holding a wake lock any more
        disableWakeLock();

        //stop showing the running notification
        removeNotification();

        Log.d(LOG_TAG, "KeepMeOn Service destroyed");
    }

    //private methods

    /*
     * Helper method to get the system time out property.
     *
     * @returns The integer value of the system screen time out setting.
     */
    private int getScreenTimeOut() {
        // The setting is in milliseconds; if it is not found this returns 0, which onCreate treats
        // as unset.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    /*
     * This is the timer method run every delay milliseconds.
     */
    private void timerMethod() {

        // Stays false when the "service" preference is off or no listed app is in the foreground,
        // so every such tick releases the lock.
        boolean isResourceRunning = false;

        //check to see if the service is switched on
        if(mSharedPreferences.getBoolean(PreferenceHelper.PREF_STATUS, false)) {

            //assign the identified app to process
            List<String> packageNames = AppList.getInstance().getAppList(this);

            // The loop does not stop at a match, so every listed app is checked and logged; one
            // match is enough to keep the lock.
            for(int i = 0; i < packageNames.size(); i++) {

                //check to see if it's running
                if(isForeground(packageNames.get(i))) {
                    isResourceRunning = true;
                    Log.d(LOG_TAG, "At least one identified apps is running in the foreground");
                }
                else {
                    Log.d(LOG_TAG, "No identified app is running in the background");
                }
            }
        }

        //keep the screen on if the resource is running
        keepScreenOn(isResourceRunning);
    }

    /*
     * Helper method to return whether the passed process is the current foreground application
     * on the device.
     *
     * @PARAM packageName - The full package name of the process we're checking to see if
     *                      it is in the foreground.
     *
     * @returns boolean representation of whether the process is in the foreground.
     */
    private boolean isForeground(String packageName)
    {
        // Runs once for every package checked, so each tick reads the foreground list once per
        // listed app.
        List<AndroidAppProcess> androidAppProcessList = AndroidProcesses.getRunningForegroundApps(this);

        for(AndroidAppProcess androidAppProcess : androidAppProcessList) {
            Log.d(LOG_TAG,"The current topmost package name: " + androidAppProcess.getPackageName());

            // Package names are compared ignoring case.
            if(androidAppProcess.getPackageName().equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        //none of the foreground apps matched
        return false;
    }


    /*
     * Keep the device from idling by using a powermanagement wake lock.
     */
    private void keepScreenOn(boolean isForeground) {
        if(isForeground) {
            enableWakeLock();
        } else {
            disableWakeLock();
        }
    }

    /*
     * Enables the wakelock. If the power manager has not been created, we create
     * a new one otherwise we use the same power manager handle. Same rule applies
     * to the wake lock we try to lock the device but once.
     */
    private void enableWakeLock() {

        // The PowerManager and wake lock live in GlobalWakeLock statics, so they are created once
        // and outlive this service instance.
        if(GlobalWakeLock.getPowerManager() == null) {
            GlobalWakeLock.setPowerManager((PowerManager) getSystemService(POWER_SERVICE));
        }

        if(GlobalWakeLock.getWakeLock() == null) {
            // FULL_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE resets the
            // user activity timer on release, so the screen stays on a while longer.
            GlobalWakeLock.setWakeLock(GlobalWakeLock.getPowerManager().newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE, "Orblighter Screenlock"));
        }

        // Wake locks are reference counted by default; the isHeld check stops repeated ticks from
        // stacking acquires that one release would not undo.
        if(!GlobalWakeLock.getWakeLock().isHeld()) {
            GlobalWakeLock.getWakeLock().acquire();
        }

    }

    /**
     * Check to see if we've already got the wake lock object before we try to
     * disable the wake lock. If it is locked, we unlock it. Again, if the lock
     * object isn't held, we don't touch it.
     */
    private void disableWakeLock() {
        //check to see if we've already acquired it before we try to disable it.
        if(GlobalWakeLock.getWakeLock() != null && GlobalWakeLock.getWakeLock().isHeld()) {
            // A single release matches the single acquire allowed by the isHeld check in
            // enableWakeLock.
            GlobalWakeLock.getWakeLock().release();
        }
    }

    /*
     * This call shows a notification that the service is on on the status bar.
     */
    private void showNotification() {

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        //create the new notification
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_on))
                .setSmallIcon(R.mipmap.icon)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .getNotification();

        //notify the system
        NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // removeNotification cancels by the same NOTIFICATION_ID, so this is the notification it
        // removes.
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /*
     * This call removes the notification from the status bar. Should only be
     * called if we're destroying the service.
     */
    private void removeNotification() {
        NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
