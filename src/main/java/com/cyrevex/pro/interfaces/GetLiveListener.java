/*
 * Start and end callbacks for a load delivering a status string and ItemLive list.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;

public interface GetLiveListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemLive> arrayList);
}
