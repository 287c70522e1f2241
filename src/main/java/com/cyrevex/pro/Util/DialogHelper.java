package com.cyrevex.pro.Util;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote-control focus for a dialog: the registered views get the focus highlight and, once the
 * dialog shows, the default view (else the first registered one) takes focus.
 */
public class DialogHelper {

    private final Dialog dialog;
    private final FocusEngine focusEngine;
    private final List<View> focusableViews = new ArrayList<>();
    private View defaultFocusView;

    public DialogHelper(Dialog dialog) {
        this.dialog = dialog;
        this.focusEngine = new FocusEngine(dialog.getContext());
    }

    public void registerFocusableViews(View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            focusEngine.applyFocusLogic(view, null);
            focusableViews.add(view);
        }
    }

    public void setDefaultFocusView(View view) {
        this.defaultFocusView = view;
    }

    public FocusEngine getFocusEngine() {
        return focusEngine;
    }

    public void show() {
        dialog.show();
        View target = defaultFocusView != null ? defaultFocusView
                : (focusableViews.isEmpty() ? null : focusableViews.get(0));
        if (target != null) target.post(target::requestFocus);
    }
}
