package com.welvavia.keepmeon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavia.keepmeon.model.AppInfo;
import com.welvavia.keepmeon.model.AppList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host. Launches the app as the launcher does and prints what
 * its main screen shows. Run by name only: mvn -q test -Dtest=KeepMeOnLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class KeepMeOnLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(MainActivity.class), launch).setup().get();
        // Lets the running-apps task deliver its rows, as the spinner shows.
        View loading = activity.findViewById(R.id.loading);
        for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        System.out.println("Service: " + (AppList.getInstance().isServiceRunning() ? "on" : "off"));
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        System.out.println("Apps (" + rows.getCount() + "):");
        for (int i = 0; i < rows.getCount(); i++) {
            AppInfo app = (AppInfo) rows.getItem(i);
            System.out.println((AppList.getInstance().isAppInList(app.getPackagename()) ? "[x] " : "[ ] ")
                    + app.getName() + " (" + app.getPackagename() + ")");
        }
    }
}
