/*
 * Builds the settings screen from the R.xml.preferences resource through the framework's
 * PreferenceActivity, which saves each option to the default shared preferences.
 */
package com.welvavia.keepmeon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the options that {@link com.welvavia.keepmeon.utility.PreferenceHelper} reads
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
