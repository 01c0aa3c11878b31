/*
 * Hosts the terms screen as one fragment filling the content view.
 */
package com.telsania.aic.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.fragments.TermsFragment;

public class TermsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment is restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TermsFragment()).commit();
        }
    }
}
