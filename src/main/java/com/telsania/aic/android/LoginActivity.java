package com.telsania.aic.android;

import androidx.fragment.app.FragmentActivity;

public class LoginActivity extends FragmentActivity {
}
