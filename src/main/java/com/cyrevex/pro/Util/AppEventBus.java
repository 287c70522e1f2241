package com.cyrevex.pro.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide named events (e.g. "event_playlist_updated").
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
        listeners.add(listener);
    }

    public void unsubscribe(AppEventListener listener) {
        listeners.remove(listener);
    }

    public void emit(String eventName) {
        for (AppEventListener listener : listeners) listener.onEvent(eventName);
    }
}
