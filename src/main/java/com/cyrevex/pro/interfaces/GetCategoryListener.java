/*
 * Start and end callbacks for a load delivering a status string and ItemCat list.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;

public interface GetCategoryListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemCat> arrayList);
}
