/*
 * Drives MainActivity under Robolectric the way a user would. Each test opens it through the
 * package's launcher intent and runs the main looper, then acts on list rows, the floating button,
 * the menu or the tooltips. It then checks the screen, the default shared preferences and the
 * services the shadow application records. Installed apps are faked as PackageInfo entries in the
 * shadow package manager, and a second launch within a test is used as the next start, which reads
 * what was saved.
 */
package com.welvavia.keepmeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavia.keepmeon.model.AppInfo;
import com.welvavia.keepmeon.model.AppList;
import com.welvavia.keepmeon.service.KeepMeOnService;
import com.welvavia.keepmeon.system.Packages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AppList keeps its choice in statics, which outlive a test.
        AppList.getInstance().clearList(app);
    }

    /**
     * Builds and starts a new MainActivity from the launcher intent, then runs what it posted to
     * the main looper, so the assertions that follow see the finished screen; calling it again in
     * a test gives a second, separate activity.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /**
     * Runs only what is queued on the main looper at this moment; results that arrive later, as in
     * the polling loops below, need another call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * nonLocalizedLabel is the text a row shows as the app's name, as
     * installedAppsShowOneRowEachByLabel checks.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The one row view that shows the package, or null. */
    private static View row(MainActivity activity, String packageName) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        View found = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With no convertView, getView inflates a new row for each position, so the view
            // returned is not the one on screen; clicking its tick still runs the adapter's
            // listener, which changes and saves AppList.
            View row = list.getAdapter().getView(i, null, list);
            if (packageName.equals(((TextView) row.findViewById(R.id.packagename)).getText().toString())) {
                // Fails if two rows carry the same package name.
                assertEquals("one row a package", null, found);
                found = row;
            }
        }
        return found;
    }

    /**
     * Keeps the adapter's order, so an assertEquals against another list also checks the order.
     */
    private static List<AppInfo> rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<AppInfo> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((AppInfo) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Sends one ACTION_DOWN at (0, 0) to the tooltip's root view, which a modal SimpleTooltip
     * answers by dismissing. The latest popup is then the next tooltip if the dismissal opened
     * one, and otherwise the same one.
     */
    private static PopupWindow touchAway(PopupWindow tooltip) {
        tooltip.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The tooltip's content view is a bare TextView, so its text is read straight from it.
     */
    private static String text(PopupWindow tooltip) {
        return ((TextView) tooltip.getContentView()).getText().toString();
    }

    @Test
    public void startShowsToolbarButtonAndList() {
        MainActivity activity = launch().get();
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertNotNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void installedAppsShowOneRowEachByLabel() {
        // False lists installed packages instead of running ones; the settings test shows this
        // option starts out true.
        prefs.edit().putBoolean("pref_runningappsonly", false).commit();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");

        MainActivity activity = launch().get();

        // Listing installed apps hides the spinner after a single idle, with no waiting.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals("Alpha", ((TextView) row(activity, "com.example.alpha").findViewById(R.id.name)).getText());
        assertEquals("Beta", ((TextView) row(activity, "com.example.beta").findViewById(R.id.name)).getText());
    }

    @Test
    public void runningAppsArriveFromTheTaskAndHideTheSpinner() throws Exception {
        install("com.example.idle", "Idle");

        MainActivity activity = launch().get();
        View loading = activity.findViewById(R.id.loading);
        // Waits at most 250 × 20 ms, about 5 s, idling each time so that rows the task has posted
        // back are shown; it stops as soon as the spinner hides.
        for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(View.INVISIBLE, loading.getVisibility());
        // Installed but not running: only the running processes are listed.
        assertEquals(Packages.getRunningApps(app), rows(activity));
        assertFalse(rows(activity).contains(new AppInfo("Idle", "com.example.idle")));
    }

    @Test
    public void tickSavesTheChoiceAndANewLaunchShowsIt() {
        prefs.edit().putBoolean("pref_runningappsonly", false).commit();
        install("com.example.alpha", "Alpha");
        MainActivity activity = launch().get();

        CheckBox tick = (CheckBox) row(activity, "com.example.alpha").findViewById(R.id.checkbox);
        assertFalse(tick.isChecked());
        // The click runs the row's listener, which updates AppList and saves it; the saved "apps"
        // string holds each package name followed by a semicolon.
        tick.performClick();
        assertTrue(prefs.getString("apps", "").contains("com.example.alpha;"));

        // Unticking saves as well, so the name is gone from both the saved string and memory.
        tick.performClick();
        assertFalse(prefs.getString("apps", "").contains("com.example.alpha"));
        assertFalse(AppList.getInstance().isAppInList("com.example.alpha"));

        // Ticked and saved once more before the in-memory copy is dropped below.
        tick.performClick();
        // A restart loses what memory holds; the next launch loads the saved choice.
        AppList.getInstance().removeApp("com.example.alpha");
        MainActivity next = launch().get();
        assertTrue(((CheckBox) row(next, "com.example.alpha").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void recycledRowShowsItsOwnApp() {
        prefs.edit().putBoolean("pref_runningappsonly", false).commit();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        AppList.getInstance().addApp("com.example.alpha");
        MainActivity activity = launch().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<AppInfo> rows = rows(activity);

        // Alpha is chosen, so this row is inflated ticked; passing it as convertView for Beta
        // makes getView reuse the same CheckBox.
        View recycled = list.getAdapter().getView(rows.indexOf(new AppInfo("Alpha", "com.example.alpha")), null, list);
        recycled = list.getAdapter().getView(rows.indexOf(new AppInfo("Beta", "com.example.beta")), recycled, list);

        assertEquals("com.example.beta", ((TextView) recycled.findViewById(R.id.packagename)).getText());
        // Beta unticked while Alpha stays chosen shows that setChecked(false) on the reused box
        // did not run Alpha's old listener, which would have removed Alpha.
        assertFalse(((CheckBox) recycled.findViewById(R.id.checkbox)).isChecked());
        assertTrue(AppList.getInstance().isAppInList("com.example.alpha"));
    }

    @Test
    public void fabTogglesTheServiceAndTheNextLaunchRestoresIt() {
        MainActivity activity = launch().get();
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        // A launch with no saved state starts the service; getNextStartedService takes that intent
        // off the shadow's queue, so later checks see only newer starts.
        assertEquals(KeepMeOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.light_bulb_on, shadowOf(fab.getDrawable()).getCreatedFromResId());

        fab.performClick();
        idle();
        assertEquals(KeepMeOnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.mipmap.light_bulb_off, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // The off state is saved under "service", the key BootReceiverTest shows the boot receiver
        // reading.
        assertFalse(prefs.getBoolean("service", true));
        TextView snack = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.fab_off), snack.getText().toString());

        MainActivity next = launch().get();
        FloatingActionButton nextFab = (FloatingActionButton) next.findViewById(R.id.fab);
        assertEquals(R.mipmap.light_bulb_off, shadowOf(nextFab.getDrawable()).getCreatedFromResId());
        // Null means the second launch started nothing, because the first start was already taken
        // from the queue above.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // No idle precedes the checks here, so the start, the icon and the save all happen within
        // the click.
        nextFab.performClick();
        assertEquals(KeepMeOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.light_bulb_on, shadowOf(nextFab.getDrawable()).getCreatedFromResId());
        assertTrue(prefs.getBoolean("service", false));
    }

    @Test
    public void refreshShowsAnAppInstalledAfterTheScreenOpened() {
        prefs.edit().putBoolean("pref_runningappsonly", false).commit();
        MainActivity activity = launch().get();
        assertEquals(null, row(activity, "com.example.late"));

        install("com.example.late", "Late");
        // Refresh reloads the installed packages during the menu click, because the row is found
        // with no idle in between.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);

        assertNotNull(row(activity, "com.example.late"));
    }

    @Test
    public void resetAsksFirstAndYesEmptiesTheChoice() {
        AppList.getInstance().addApp("com.example.alpha");
        // Saved before launch so that the "No" answer can be checked against the stored string.
        AppList.getInstance().saveList(app);
        MainActivity activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_reset_msg), shadowOf(dialog).getMessage().toString());
        // The negative button leaves both the in-memory list and the saved string as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppList.getInstance().isAppInList("com.example.alpha"));
        assertEquals("com.example.alpha;", prefs.getString("apps", null));

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppList.getInstance().isAppInList("com.example.alpha"));
        // "Yes" saves an empty string rather than removing the key, so the null default is not
        // what comes back.
        assertEquals("", prefs.getString("apps", null));
    }

    @Test
    public void settingsOptionSwitchesTheListToInstalledApps() {
        install("com.example.idle", "Idle");
        ActivityController<MainActivity> main = launch();

        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping keeps the activity alive, so restart().resume() below runs its
        // resume path, which the last check shows picks up the changed option.
        main.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView options = settings.getListView();
        // Row 0 of the settings list is the running-apps-only option, and it starts ticked.
        CheckBox runningOnly = (CheckBox) options.getAdapter().getView(0, null, options).findViewById(android.R.id.checkbox);
        assertTrue(runningOnly.isChecked());
        // Clicking the item toggles the option and writes false.
        options.performItemClick(null, 0, 0);
        assertFalse(prefs.getBoolean("pref_runningappsonly", true));

        main.restart().resume();
        idle();
        assertNotNull(row(main.get(), "com.example.idle"));
    }

    @Test
    public void firstRunTutorialChainsThreeTooltipsOnce() {
        MainActivity activity = launch().get();
        // The first launch shows the fab tooltip and clears firstrun straight away, before any
        // tooltip is dismissed.
        PopupWindow fabTip = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.tutorial_fab), text(fabTip));
        assertTrue(fabTip.isShowing());
        assertFalse(prefs.getBoolean("firstrun", true));

        // Each dismissal opens the next tooltip in the chain: fab, then list, then welcome.
        PopupWindow listTip = touchAway(fabTip);
        assertFalse(fabTip.isShowing());
        assertEquals(app.getString(R.string.tutorial_list), text(listTip));
        PopupWindow welcome = touchAway(listTip);
        assertEquals(app.getString(R.string.tutorial_welcome), text(welcome));
        // Welcome is the last tooltip: touching it opens nothing new, so the latest popup is still
        // the same object.
        assertSame(welcome, touchAway(welcome));

        // With firstrun now false, a second launch shows no tooltip.
        launch();
        assertSame("no tutorial on the second launch", welcome, shadowOf(app).getLatestPopupWindow());

        // The tutorial menu item starts the chain again from the fab tooltip; idle runs the show
        // that was posted to the anchor view.
        shadowOf(activity).clickMenuItem(R.id.action_tutorial);
        idle();
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        assertNotSame(welcome, again);
        assertEquals(app.getString(R.string.tutorial_fab), text(again));
    }

    @Test
    public void helpOpensAMailToTheHelpAddress() {
        MainActivity activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_help);

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The whole URI is compared with a plain join of the three string resources, so any
        // escaping by the activity would fail this test.
        assertEquals("mailto:" + app.getString(R.string.help_email) + "?subject=" + app.getString(R.string.help_subject)
                + "&body=" + app.getString(R.string.help_body), email.getData().toString());
    }
}
