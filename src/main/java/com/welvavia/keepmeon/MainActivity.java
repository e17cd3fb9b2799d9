/*
 * Main screen that lists apps and switches KeepMeOnService on and off. onCreate loads the saved
 * package names into the shared AppList singleton and then builds the UI. The floating button
 * restores the saved service state and toggles it from then on. The list shows either running
 * apps, fetched in the background by GetRunningAppsTask, or installed apps, read at once. It is
 * rebuilt on every resume, and a pending task is cancelled on pause and before each new refresh.
 */
package com.welvavia.keepmeon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvavia.keepmeon.adapter.AppListAdapter;
import com.welvavia.keepmeon.listener.GetRunningAppsTaskListener;
import com.welvavia.keepmeon.model.AppInfo;
import com.welvavia.keepmeon.model.AppList;
import com.welvavia.keepmeon.service.KeepMeOnService;
import com.welvavia.keepmeon.system.Packages;
import com.welvavia.keepmeon.task.GetRunningAppsTask;
import com.welvavia.keepmeon.utility.PreferenceHelper;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private final String LOG_TAG = this.getClass().getName();

    /**
     * Holds the most recent background fetch so cancelUpdate can stop it; stays null until the
     * first refresh that uses the running-only path.
     */
    private GetRunningAppsTask mGetRunningAppsTask;
    private AppListAdapter mAppListAdapter;
    /**
     * Loading overlay, made visible at the start of each refresh and hidden once data reaches the
     * adapter.
     */
    private RelativeLayout mLoading;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // loadList only adds saved names to the in-memory map and never removes any, so calling it
        // again on each create keeps entries already held.
        AppList.getInstance().loadList(getApplicationContext());
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here means that a show-running-only preference changed while this screen was
        // hidden takes effect when the user comes back.
        refreshRunningAppsList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any background fetch while the screen is not visible; the next onResume starts a
        // new one.
        cancelUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled here returns true; anything else is passed to the superclass.
        boolean result;

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            refreshRunningAppsList();
            result = true;
        } else if (id == R.id.action_reset) {
            resetList();
            result = true;
        } else if (id == R.id.action_settings) {
            Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settings);
            result = true;
        } else if (id == R.id.action_tutorial) {
            showTutorial();
            result = true;
        } else if (id == R.id.action_help) {
            showHelp();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Setups main activity UI
     */
    private void setupUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final FloatingActionButton fab = findViewById(R.id.fab);
        // Runs before the click listener is attached and passes showSnack false with a null view,
        // so no Snackbar needs an anchor yet. Because it runs on every create, the service is
        // started or stopped again to match the saved flag each time the activity is rebuilt.
        loadSetting(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides from the in-memory flag, which loadSetting has just set from the saved
                // preference, so the first tap reverses the restored state.
                if (AppList.getInstance().isServiceRunning()) {
                    stopService(true, view, fab);
                } else {
                    startService(true, view, fab);
                }
            }
        });

        mLoading = findViewById(R.id.loading);
        mListView = findViewById(R.id.list);
        // Starts with no data; the list is filled by refreshRunningAppsList, which onResume calls.
        mAppListAdapter = new AppListAdapter(getApplicationContext(), R.layout.app_row, null);
        mListView.setAdapter(mAppListAdapter);

        // showTutorial clears this flag, so the tutorial appears automatically only until it has
        // been shown once.
        if (PreferenceHelper.isFirstRun(getApplicationContext())) {
            showTutorial();
        }
    }

    /**
     * Starts or Stops {@link KeepMeOnService} according to the preferences
     *
     * @param fab {@link FloatingActionButton} that controls {@link KeepMeOnService}
     */
    private void loadSetting(FloatingActionButton fab) {
        // Reads the flag that setServiceRunning saved last time, so the service comes back in the
        // state the user left it.
        if (PreferenceHelper.getIsServiceRunning(getApplicationContext())) {
            startService(false, null, fab);
        } else {
            stopService(false, null, fab);
        }
    }

    /**
     * Starts {@link KeepMeOnService} and changes status to running
     *
     * @param showSnack whether to show the SnackBar popup
     * @param view      {@link View}
     * @param fab       {@link FloatingActionButton}
     */
    private void startService(boolean showSnack, View view, FloatingActionButton fab) {
        // The view is used only for the Snackbar, which is why callers with showSnack false can
        // pass null.
        if (showSnack) {
            showSnack(view, getString(R.string.fab_on));
        }

        fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.light_bulb_on));
        startService(new Intent(getApplicationContext(), KeepMeOnService.class));
        // Updates both the in-memory flag and the stored preference, keeping the button toggle and
        // the next launch consistent.
        AppList.getInstance().setServiceRunning(getApplicationContext(), true);
    }

    /**
     * Stops {@link KeepMeOnService} and changes status to stopped
     *
     * @param showSnack whether to show the SnackBar popup
     * @param view      {@link View}
     * @param fab       {@link FloatingActionButton}
     */
    private void stopService(boolean showSnack, View view, FloatingActionButton fab) {
        if (showSnack) {
            showSnack(view, getString(R.string.fab_off));
        }

        fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.light_bulb_off));
        stopService(new Intent(getApplicationContext(), KeepMeOnService.class));
        AppList.getInstance().setServiceRunning(getApplicationContext(), false);
    }

    /**
     * Shows the SnackBar popup
     *
     * @param view {@link View}
     * @param msg  {@link String} of text that will displayed
     */
    private void showSnack(View view, String msg) {
        // The action label has no listener, so tapping it only dismisses the Snackbar.
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    /**
     * Cancels running {@link GetRunningAppsTask}
     */
    private void cancelUpdate() {
        // cancel(true) also asks the task's worker thread to be interrupted.
        if (mGetRunningAppsTask != null) mGetRunningAppsTask.cancel(true);
    }

    /**
     * Refreshes the list of apps and displays it on the {@link ListView}
     */
    private void refreshRunningAppsList() {
        // Clears the rows and shows the overlay first, then cancels the previous task so its late
        // result cannot overwrite the new data.
        mAppListAdapter.clear();
        mLoading.setVisibility(View.VISIBLE);

        cancelUpdate();

        // Running-only mode fills the adapter from the callback; otherwise the installed-app list
        // is fetched on the main thread and applied straight away.
        if (PreferenceHelper.getShowRunningOnly(getApplicationContext())) {
            mGetRunningAppsTask = new GetRunningAppsTask(getApplicationContext(), new GetRunningAppsTaskListener() {
                @Override
                public void onRunningAppsRetrieved(List<AppInfo> appInfoList) {
                    // Runs once the task has finished and delivers its list, and only then hides
                    // the overlay.
                    mLoading.setVisibility(View.INVISIBLE);
                    mAppListAdapter.updateData(appInfoList);
                }
            });
            mGetRunningAppsTask.execute();
        } else {
            mLoading.setVisibility(View.INVISIBLE);
            mAppListAdapter.updateData(Packages.getInstalledApps(getApplicationContext()));
        }
    }

    /**
     * Shows the help
     */
    private void showHelp() {
        Intent email = new Intent(Intent.ACTION_VIEW);

        String subject = getString(R.string.help_subject);
        String body = getString(R.string.help_body);

        // Builds a mailto URI whose recipient, subject and body come from string resources, then
        // hands it to any app that handles ACTION_VIEW.
        Uri data = Uri.parse("mailto:"
                + getString(R.string.help_email)
                + "?subject="
                + subject
                + "&body="
                + body);

        email.setData(data);
        startActivity(email);
    }

    /**
     * Clears all the items from {@link AppList}
     */
    private void resetList() {
        // One listener serves both buttons and branches on which one was pressed; the negative
        // case does nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Empties both the in-memory map and the stored string, then refreshes so
                        // the rows are redrawn against the now empty list.
                        AppList.getInstance().clearList(getApplicationContext());
                        refreshRunningAppsList();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_reset_msg))
                .setPositiveButton(R.string.dialog_reset_yes, dialogClickListener)
                .setNegativeButton(R.string.dialog_reset_no, dialogClickListener)
                .show();
    }

    /**
     * Shows tutorial using {@link SimpleTooltip} library
     */
    private void showTutorial() {
        // Three modal tooltips are chained through dismiss listeners: closing the first, anchored
        // on the button, shows the second on the list, and closing that shows the third.
        FloatingActionButton fab = findViewById(R.id.fab);
        SimpleTooltip tt1 = new SimpleTooltip.Builder(this)
                .anchorView(fab)
                .text(getString(R.string.tutorial_fab))
                .gravity(Gravity.START)
                .animated(true)
                .modal(true)
                .transparentOverlay(false)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // The later tooltips are built with the application context, while the
                        // first uses the activity.
                        SimpleTooltip tt2 = new SimpleTooltip.Builder(getApplicationContext())
                                .anchorView(mListView)
                                .text(getString(R.string.tutorial_list))
                                .gravity(Gravity.START)
                                .animated(false)
                                .arrowDirection(3)
                                .modal(true)
                                .transparentOverlay(false)
                                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                    @Override
                                    public void onDismiss(SimpleTooltip tooltip) {
                                        SimpleTooltip tt3 = new SimpleTooltip.Builder(getApplicationContext())
                                                .anchorView(mListView)
                                                .text(getString(R.string.tutorial_welcome))
                                                .gravity(Gravity.START)
                                                .animated(false)
                                                .modal(true)
                                                .transparentOverlay(false)
                                                .build();
                                        tt3.show();
                                    }
                                })
                                .build();
                        tt2.show();
                    }
                })
                .build();
        tt1.show();

        // Cleared as soon as the first tooltip is shown, not when the chain ends, so leaving
        // partway through does not show the tutorial again on the next launch.
        PreferenceHelper.setIsFirstRun(getApplicationContext(), false);
    }
}
