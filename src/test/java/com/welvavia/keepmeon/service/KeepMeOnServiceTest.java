/*
 * Runs KeepMeOnService under Robolectric and checks its notification, its polling and its poll
 * period. Creating the service shows an ongoing notification and starts a timer. As tested, the
 * timer's first poll releases the wake lock shared through GlobalWakeLock when "service" is off or
 * no chosen app is in front. Destroying the service removes the notification and ends polling. The
 * poll period is read back from the static mDelay.
 */
package com.welvavia.keepmeon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.welvavia.keepmeon.R;
import com.welvavia.keepmeon.model.AppList;
import com.welvavia.keepmeon.wakelock.GlobalWakeLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeepMeOnServiceTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void notificationShowsWhileTheServiceRuns() {
        // resolveService finds the service only if the manifest declares it.
        assertNotNull("declared", app.getPackageManager().resolveService(new Intent(app, KeepMeOnService.class), 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceController<KeepMeOnService> service = Robolectric.buildService(KeepMeOnService.class).create();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.service_on), shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // create() alone posts the notification, and destroy() is what takes it away.
        service.destroy();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pollReleasesTheWakeLockWhenNoChosenAppIsInFront() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The state on and an app chosen, but that app is not in the foreground.
        prefs.edit().putBoolean("service", true).commit();
        AppList.getInstance().addApp("com.example.notinfront");
        assertReleasedByAPoll(power);

        // The state off: the chosen apps are not looked at.
        prefs.edit().putBoolean("service", false).commit();
        assertReleasedByAPoll(power);
    }

    @Test
    public void aStoppedServiceStopsPollingAndARestartPollsAgain() throws Exception {
        // A 1050 ms timeout polls every 50 ms.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1050);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The first service is destroyed once it has released the lock.
        assertReleasedByAPoll(power).destroy();

        // Held again after destroy; 300 ms covers six 50 ms periods, so a timer still running
        // would have released it.
        GlobalWakeLock.getWakeLock().acquire();
        Thread.sleep(300);
        assertTrue("no poll after destroy", GlobalWakeLock.getWakeLock().isHeld());

        // A new service polls again, so a destroy does not end polling for good.
        assertReleasedByAPoll(power).destroy();
    }

    private ServiceController<KeepMeOnService> assertReleasedByAPoll(PowerManager power) throws Exception {
        // A new full wake lock is made the shared one and held, so the loop below waits for this
        // poll's release.
        GlobalWakeLock.setWakeLock(power.newWakeLock(PowerManager.FULL_WAKE_LOCK, "test"));
        GlobalWakeLock.getWakeLock().acquire();

        // Each new service polls at once on its timer's thread.
        ServiceController<KeepMeOnService> service = Robolectric.buildService(KeepMeOnService.class).create();
        // Waits at most 250 × 20 ms, about 5 s, for the timer thread.
        for (int i = 0; i < 250 && GlobalWakeLock.getWakeLock().isHeld(); i++) {
            Thread.sleep(20);
        }
        assertFalse(GlobalWakeLock.getWakeLock().isHeld());
        // Returned so the caller can destroy this service.
        return service;
    }

    @Test
    public void pollPeriodFollowsTheScreenOffTimeout() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Robolectric.buildService(KeepMeOnService.class).create();
        // mDelay is the timeout less 1000 ms: 30000 gives 29000, and 1050 gives the 50 ms used
        // above.
        assertEquals(29000, (int) ReflectionHelpers.getStaticField(KeepMeOnService.class, "mDelay"));

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        Robolectric.buildService(KeepMeOnService.class).create();
        // A timeout of 0 gives 15000 instead.
        assertEquals(15000, (int) ReflectionHelpers.getStaticField(KeepMeOnService.class, "mDelay"));
    }
}
