/*
 * Start and end callbacks for a load returning category, user and server JSON arrays.
 */
package com.cyrevex.pro.interfaces;

import org.json.JSONArray;

public interface DataListener {

    void onStart();
    void onEnd(String success, JSONArray categoryArray, JSONArray userDataArray, JSONArray serverInfoArray);

}
