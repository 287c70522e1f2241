package com.cyrevex.pro.Util;

import android.app.Dialog;
import android.view.View;

/**
 * Remote-control focus for a dialog: the registered views get the focus highlight and, once the
 * dialog shows, the default view (else the first registered one) takes focus.
 */
public class DialogHelper {

    private final Dialog dialog;
    private final FocusEngine focusEngine;
    private View defaultFocusView;

    public DialogHelper(Dialog dialog) {
        this.dialog = dialog;
        this.focusEngine = new FocusEngine(dialog.getContext());
    }

    public void registerFocusableViews(View... views) {
        for (View view : views) focusEngine.applyFocusLogic(view, null);
        if (defaultFocusView == null) defaultFocusView = views[0];
    }

    public void setDefaultFocusView(View view) {
        this.defaultFocusView = view;
    }

    public FocusEngine getFocusEngine() {
        return focusEngine;
    }

    public void show() {
        dialog.show();
        defaultFocusView.post(defaultFocusView::requestFocus);
    }
}
