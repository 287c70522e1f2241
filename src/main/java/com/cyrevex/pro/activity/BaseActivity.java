package com.cyrevex.pro.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrevex.pro.Util.LanguageConfig;
import com.cyrevex.pro.Util.SharedPref;

/**
 * BaseActivity
 *
 * Base for Activities in the app.
 * Intercepts context creation to inject the correct locale configuration (Language/RTL).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so preferences are read from the incoming context; a language
        // or RTL change applies to activities created afterward.
        SharedPref sharedPref = new SharedPref(newBase);
        String language = sharedPref.getLanguage();
        boolean isRtl = sharedPref.getIsRTL();

        //  Wrap the context with the new configuration
        super.attachBaseContext(LanguageConfig.wrap(newBase, language, isRtl));
    }
}
