package com.samsung.android.app.sprotect.dashboard;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen opened from the dashboard menu. It only hosts SettingsFragment.
 */
public class SProtectSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
