/*
 * Loads the series of one category from JSHelper on a background thread. It reports through
 * GetSeriesListener: onStart first, then onEnd with a status and the list.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.interfaces.GetSeriesListener;
import com.cyrevex.pro.item.ItemSeries;

import java.util.ArrayList;

/**
 * The downloaded series of a category ("0": all), from JSHelper. Page 1 holds them all; a later
 * page is empty.
 */
public class GetSeries extends AsyncTask<String, String, String> {

    private final GetSeriesListener listener;
    private final JSHelper jsHelper;
    private final int page;
    private final String catId;
    private final ArrayList<ItemSeries> arrayList = new ArrayList<>();

    public GetSeries(Context ctx, int page, String catId, GetSeriesListener listener) {
        this.listener = listener;
        this.page = page;
        this.catId = catId;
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
            // Page 0, page 1 and negative pages all load the full category. Any higher page
            // returns "1" and leaves the list empty.
            if (page <= 1) arrayList.addAll(jsHelper.getSeries(catId));
            return "1";
        } catch (Exception e) {
            // A failure gives "0" with an empty list, because the lone addAll never ran to
            // completion.
            Log.e("GetSeries", "Error loading series", e);
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, arrayList);
        super.onPostExecute(s);
    }
}
