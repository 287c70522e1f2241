package com.cyrevex.pro.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide named events (e.g. "event_playlist_updated"), delivered on the main thread.
 */
public class AppEventBus {

    public interface AppEventListener {
        void onEvent(String eventName);
    }

    private static AppEventBus instance;

    private final List<AppEventListener> listeners = new CopyOnWriteArrayList<>();

    private AppEventBus() {
    }

    public static synchronized AppEventBus getInstance() {
        if (instance == null) instance = new AppEventBus();
        return instance;
    }

    public void subscribe(AppEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unsubscribe(AppEventListener listener) {
        listeners.remove(listener);
    }

    public void emit(String eventName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (AppEventListener listener : new ArrayList<>(listeners)) listener.onEvent(eventName);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> emit(eventName));
        }
    }
}
