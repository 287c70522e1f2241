/*
 * Loads one page of live channels in the background. The constructor gets DBHelper and JSHelper,
 * and onPreExecute signals onStart. doInBackground picks the source from isFav and catId, then
 * sorts the list in place. onPostExecute hands the status and the list to onEnd.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.interfaces.GetLiveListener;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The channels of a category: the stored ones (JSHelper.getLive), or with isFav the favourites
 * ("-3") or recently viewed ("-2") from DBHelper. They come in the live sort order (0 stored,
 * 1 reversed, 2 A-Z, 3 Z-A). Page 1 holds them all; a later page is empty.
 */
public class GetLive extends AsyncTask<String, String, String> {

    private final GetLiveListener listener;
    private final DBHelper dbHelper;
    private final JSHelper jsHelper;
    private final int page;
    private final String catId;
    /**
     * Boxed, so null is allowed; the Boolean.TRUE.equals check below treats null like false.
     */
    private final Boolean isFav;
    private final ArrayList<ItemLive> arrayList = new ArrayList<>();

    public GetLive(Context ctx, int page, String catId, Boolean isFav, GetLiveListener listener) {
        this.listener = listener;
        this.page = page;
        this.catId = catId;
        this.isFav = isFav;
        this.dbHelper = DBHelper.getInstance(ctx);
        this.jsHelper = new JSHelper(ctx);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Page 2 or higher reports success with an empty list, without reading any source.
            if (page > 1) return "1";
            if (Boolean.TRUE.equals(isFav)) {
                // With isFav set, "-2" selects the recent list; every other catId, "-3" included,
                // reads the favourites.
                arrayList.addAll("-2".equals(catId) ? dbHelper.getRecentLive() : dbHelper.getFavLive());
            } else {
                arrayList.addAll(jsHelper.getLive(catId, false));
            }
            // The sort setting is applied after loading, so favourites and recents are reordered
            // too. Any value outside 1 to 3 keeps the source order. Example: Bravo, alpha, Charlie
            // become alpha, Bravo, Charlie under 2, because the comparison ignores case.
            switch (jsHelper.getLiveSort()) {
                case 1:
                    Collections.reverse(arrayList);
                    break;
                case 2:
                    arrayList.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                    break;
                case 3:
                    arrayList.sort((a, b) -> b.getName().compareToIgnoreCase(a.getName()));
                    break;
                default:
                    break;
            }
            return "1";
        } catch (Exception e) {
            Log.e("GetLive", "Error loading channels", e);
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, arrayList);
        super.onPostExecute(s);
    }
}
