/*
 * Shows, on construction, a dialog reporting a playback error that offers exit and, when
 * showPlayNext is true, play next. Each choice closes the dialog and then calls the matching
 * listener method. Since the dialog is not cancelable, the back key does not close it, so the user
 * has to pick one of the offered choices.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;

import java.util.Objects;

public class PlaybackErrorDialog {

    public PlaybackErrorDialog(Activity activity,boolean showPlayNext, OnPlaybackErrorListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_playback_error);
        dialog.setCancelable(false);
        View tv_exit = dialog.findViewById(R.id.tv_exit);
        View tv_play_next = dialog.findViewById(R.id.tv_play_next);
        // When hidden, the play-next view is also left out of the focusable views below, so only
        // exit can be reached.
        if(!showPlayNext){
            tv_play_next.setVisibility(View.GONE);
        }

        tv_exit.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onExit();
        });

        tv_play_next.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onPlayNext();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        if (showPlayNext){dialogHelper.registerFocusableViews(tv_exit, tv_play_next);
        }else {dialogHelper.registerFocusableViews(tv_exit);}
        dialogHelper.show();
    }

    public interface OnPlaybackErrorListener {
        void onExit();
        void onPlayNext();
    }
}
