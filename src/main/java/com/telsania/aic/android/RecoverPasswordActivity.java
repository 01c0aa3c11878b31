/*
 * Hosts the password-recovery screen as one fragment filling the content view.
 */
package com.telsania.aic.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.fragments.RecoverPasswordFragment;

public class RecoverPasswordActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding only on first creation keeps a restored fragment from being duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RecoverPasswordFragment()).commit();
        }
    }
}
