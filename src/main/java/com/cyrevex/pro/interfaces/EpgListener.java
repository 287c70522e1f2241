/*
 * Start and end callbacks for a load delivering a status string and ItemEpg list.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.live.ItemEpg;

import java.util.ArrayList;

public interface EpgListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemEpg> arrayList);
}
