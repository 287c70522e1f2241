/*
 * Start and end callbacks, where the end carries only a status string.
 */
package com.cyrevex.pro.interfaces;

public interface SuccessListener {
    void onStart();
    void onEnd(String success);
}
