package com.cyrevex.pro.activity;

import android.os.Bundle;

/**
 * No layout is set, so nothing is shown before the activity finishes.
 */
public class SingleStreamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close right away and return to the previous screen
        finish();
    }
    
}
