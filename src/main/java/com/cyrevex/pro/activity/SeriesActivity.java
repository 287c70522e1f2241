/*
 * Supplies the series parts of the MovieActivity screen it extends: the type key "series", the
 * title string, categories read through JSHelper, and a loader. loadItems starts a GetSeries task
 * for one category, turns each result into the inherited Row type and hands the rows back through
 * onLoadEnd.
 */
package com.cyrevex.pro.activity;

import android.os.AsyncTask;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.asyncTask.GetSeries;
import com.cyrevex.pro.interfaces.GetSeriesListener;
import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.ItemSeries;

import java.util.ArrayList;

/**
 * Downloaded series by category: the screen of MovieActivity with the series categories, the
 * "series" hidden and locked ids, and GetSeries as the loader.
 */
public class SeriesActivity extends MovieActivity {

    @Override
    protected String getType() {
        return "series";
    }

    @Override
    protected int getTitleRes() {
        return R.string.series_home;
    }

    @Override
    protected ArrayList<ItemCat> getCategories() {
        return new JSHelper(this).getCategorySeries();
    }

    @Override
    protected AsyncTask<?, ?, ?> loadItems(String catId) {
        // Page 1 is asked for because GetSeries returns the whole category on page 1 and nothing
        // on later pages.
        GetSeries task = new GetSeries(this, 1, catId, new GetSeriesListener() {
            @Override
            public void onStart() {
                onLoadStart();
            }

            @Override
            public void onEnd(String success, ArrayList<ItemSeries> list) {
                ArrayList<Row> rows = new ArrayList<>();
                // A status other than "1" still reaches onLoadEnd, with an empty row list.
                if ("1".equals(success)) {
                    for (ItemSeries item : list) {
                        rows.add(new Row(item.getName(), item.getCover(), item.getRating()));
                    }
                }
                onLoadEnd(rows);
            }
        });
        // Executed before it is returned, so the caller receives a task that is already running.
        task.execute();
        return task;
    }
}
