package com.telsania.aic.android;

import androidx.fragment.app.FragmentActivity;

public class PicklistActivity extends FragmentActivity implements IAddToCartActivity {

    @Override
    public void updateItemCount(int count) {
    }
}
