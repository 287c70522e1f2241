/*
 * Start and end callbacks for a load delivering a status string and ItemSeries list.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.ItemSeries;

import java.util.ArrayList;

public interface GetSeriesListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemSeries> arrayList);
}
