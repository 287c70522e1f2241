package com.cyrevex.pro.Util;

import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the live screen: categories, channels per category id and the last focused
 * row per category id. Lives as long as the process.
 */
public class AppCache {

    private static AppCache instance;

    private final Map<String, ArrayList<ItemLive>> liveData = new HashMap<>();
    private final Map<String, Integer> liveFocus = new HashMap<>();
    private ArrayList<ItemCat> liveCats = new ArrayList<>();

    private AppCache() {
        // A hidden/locked category or a new playlist makes the lists stale, also while no live screen is open.
        AppEventBus.getInstance().subscribe(name -> {
            if ("event_playlist_updated".equals(name)) clear();
        });
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) instance = new AppCache();
        return instance;
    }

    public Map<String, ArrayList<ItemLive>> getLiveData() {
        return liveData;
    }

    public Map<String, Integer> getLiveFocus() {
        return liveFocus;
    }

    public ArrayList<ItemCat> getLiveCats() {
        return liveCats;
    }

    public void setLiveCats(ArrayList<ItemCat> liveCats) {
        this.liveCats = liveCats;
    }

    public void clear() {
        liveData.clear();
        liveFocus.clear();
        liveCats = new ArrayList<>();
    }
}
