/*
 * Reads the saved right-to-left preference and applies it to the activity's decor view as RTL or
 * LTR layout direction; any exception is printed and swallowed.
 */
package com.cyrevex.pro.ifSupported;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.Util.SharedPref;

public class IsRTL {

    public static void ifSupported(Activity mContext) {
        try {
            SharedPref sharedPref = new SharedPref(mContext);
            // A null or non-true stored value yields LTR.
            boolean isRtl = Boolean.TRUE.equals(
                    sharedPref.getIsRTL());
            Window window = mContext.getWindow();
            View decorView = window.getDecorView();
            decorView.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
