package com.cyrevex.pro.Util.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.media3.ui.PlayerView;

/**
 * PlayerView whose vertical swipes change the window brightness (left half) or the volume (right
 * half) once a BrightnessVolumeControl is set. Taps and other touches keep PlayerView's handling.
 */
public class CustomPlayerView extends PlayerView {

    private BrightnessVolumeControl brightnessControl;
    private final int touchSlop;
    private float startX, startY, lastY;
    private boolean isSwiping = false;

    public CustomPlayerView(Context context) {
        this(context, null);
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBrightnessControl(BrightnessVolumeControl brightnessControl) {
        this.brightnessControl = brightnessControl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brightnessControl == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                lastY = startY;
                isSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                if (!isSwiping && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    isSwiping = true;
                    lastY = event.getY();
                    // PlayerView sees a cancelled gesture, so the swipe neither clicks nor leaves
                    // the view pressed.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isSwiping) {
                    // Upwards is positive; a swipe over the full height covers the full range.
                    float delta = (lastY - event.getY()) / getHeight();
                    lastY = event.getY();
                    if (startX < getWidth() / 2f) {
                        brightnessControl.changeBrightness(delta);
                    } else {
                        brightnessControl.changeVolume(delta);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A swipe ends here; ACTION_DOWN clears isSwiping for the next gesture.
                if (isSwiping) return true;
                break;
        }
        return super.onTouchEvent(event);
    }
}
