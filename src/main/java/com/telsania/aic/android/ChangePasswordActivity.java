/*
 * Hosts the change-password screen as one fragment filling the content view.
 */
package com.telsania.aic.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.fragments.ChangePasswordFragment;

public class ChangePasswordActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChangePasswordFragment()).commit();
        }
    }
}
