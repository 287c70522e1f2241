package com.cyrevex.pro.Util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Builds the context an activity attaches to: the chosen locale ("system" keeps the device's) and
 * the layout direction (RTL when the RTL setting is on).
 */
public class LanguageConfig {

    public static Context wrap(Context context, String language, boolean rtl) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // "system" takes the device's locale back as the process default, which an earlier choice replaced
        Locale locale = "system".equals(language) ? config.getLocales().get(0) : new Locale(language);
        Locale.setDefault(locale);
        config.setLocale(locale);
        config.setLayoutDirection(rtl ? new Locale("ar") : Locale.ENGLISH);
        return context.createConfigurationContext(config);
    }
}
