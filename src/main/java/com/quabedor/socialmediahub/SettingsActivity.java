/*
 * Builds its whole screen from the preferences XML in onCreate; PreferenceActivity itself stores
 * each change, so no saving code is needed.
 */
package com.quabedor.socialmediahub;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen over the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
