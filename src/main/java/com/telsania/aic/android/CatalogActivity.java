package com.telsania.aic.android;

import androidx.fragment.app.FragmentActivity;

public class CatalogActivity extends FragmentActivity {
}
