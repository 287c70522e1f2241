/*
 * Start, end and cancel callbacks, the last two each carrying a status string.
 */
package com.cyrevex.pro.interfaces;

public interface LiveListener {
    void onStart();
    void onEnd(String success);
    void onCancel(String success);
}
