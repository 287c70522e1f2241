package com.cyrevex.pro.Util.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Positions are stored under the video ID as key in a separate preferences file.
 */
public class PlayerResumeHelper {
    private static final String PREF_NAME = "player_resume_prefs";
    private final SharedPreferences sharedPreferences;

    public PlayerResumeHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the current playback position for a given video ID.
     * If the position is near the end (> 95%), the saved position is reset to 0.
     * If the position is very early (< 10s), the saved entry is removed.
     *
     * @param videoId The unique ID of the video.
     * @param positionMs The current playback position in milliseconds.
     * @param durationMs The total duration of the video in milliseconds.
     */
    public void savePosition(String videoId, long positionMs, long durationMs) {
        // An unknown or live duration (zero or negative, such as C.TIME_UNSET) leaves any stored
        // value untouched.
        if (videoId == null || videoId.isEmpty() || durationMs <= 0) {
            return;
        }

        // Don't keep a position at the very start
        if (positionMs < 10000) { // Less than 10 seconds
            sharedPreferences.edit().remove(videoId).apply();
            return;
        }

        // Check if "almost complete"
        float progress = (float) positionMs / durationMs;
        if (progress > 0.95F) { // Almost complete (near 100%)
            // Reset so playback starts from the beginning next time
            sharedPreferences.edit().putLong(videoId, 0).apply();
        } else {
            sharedPreferences.edit().putLong(videoId, positionMs).apply();
        }
    }

    /**
     * Retrieves the saved position for a video ID.
     *
     * @param videoId The unique ID of the video.
     * @return The saved position in milliseconds, or 0 if not found.
     */
    public long getSavedPosition(String videoId) {
        // A missing entry and a finished video both return 0, so callers cannot tell them apart.
        if (videoId == null) return 0;
        return sharedPreferences.getLong(videoId, 0);
    }
}
