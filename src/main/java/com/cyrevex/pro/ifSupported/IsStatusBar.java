/*
 * Puts an activity's window into full screen, which hides the status bar; any exception is printed
 * and swallowed.
 */
package com.cyrevex.pro.ifSupported;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class IsStatusBar {

    /**
     * Hides the status bar: the activity's window goes full screen.
     */
    public static void ifSupported(Activity mContext) {
        try {
            Window window = mContext.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
