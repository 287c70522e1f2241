package com.cyrevex.pro.interfaces;

/**
 * Callback whose onEnd carries a status string, the verify status and a message.
 */
public interface AboutListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message);
}
