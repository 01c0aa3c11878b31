/*
 * Settings screen built on framework preference fragments. A preference that names a fragment
 * opens that fragment in place of the current one.
 */
package com.telsania.aic.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.telsania.aic.android.fragments.SettingsFragment;

public class SettingsActivity extends Activity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Creates the fragment class named by the preference with its extras; the back stack entry
        // lets Back return to the previous list, and true marks the request handled.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
                .addToBackStack(null).commit();
        return true;
    }
}
