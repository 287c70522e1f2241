package com.cyrevex.pro.Util.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Changes the window brightness and the media stream volume of the given activity. The deltas are
 * fractions of the full range, so a change of 1.0 goes from the lowest to the highest level.
 */
public class BrightnessVolumeControl {

    private final Activity activity;
    private final AudioManager audioManager;
    /**
     * Volume has whole steps only; the part of a delta smaller than one step is kept here so that
     * slow swipes still add up.
     */
    private float volumeRemainder = 0f;

    public BrightnessVolumeControl(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Adds delta (-1..1) to the window brightness, kept within 0.01..1. A window that still follows
     * the system setting starts from the system brightness.
     */
    public void changeBrightness(float delta) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float current = lp.screenBrightness;
        if (current < 0) {
            current = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, current + delta));
        window.setAttributes(lp);
    }

    /**
     * Adds delta (-1..1) of the full range to the music stream volume, kept within 0..max.
     */
    public void changeVolume(float delta) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeRemainder += delta * max;
        int steps = (int) volumeRemainder;
        if (steps == 0) return;
        volumeRemainder -= steps;
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int target = Math.max(0, Math.min(max, current + steps));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, AudioManager.FLAG_SHOW_UI);
    }
}
