package com.cyrevex.pro.interfaces;

/**
 * Callback whose onEnd carries a status string, the app version and the author.
 */
public interface AboutListener {
    void onStart();

    void onEnd(String success, String appVersion, String appAuthor);
}
