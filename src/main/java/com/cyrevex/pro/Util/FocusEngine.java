package com.cyrevex.pro.Util;

import android.content.Context;
import android.view.View;

/**
 * D-pad focus highlight: a focused view grows slightly and shrinks back when it loses focus.
 */
public class FocusEngine {

    private static final float FOCUS_SCALE = 1.05f;
    private static final long DURATION = 150;

    public FocusEngine(Context context) {
    }

    /**
     * Makes the view focusable and replaces its focus listener: the highlight first, then the
     * given listener (may be null).
     */
    public void applyFocusLogic(View view, View.OnFocusChangeListener listener) {
        view.setFocusable(true);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            float scale = hasFocus ? FOCUS_SCALE : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
            if (listener != null) listener.onFocusChange(v, hasFocus);
        });
    }
}
