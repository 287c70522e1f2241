/*
 * A background task that reads categories from DBHelper and filters them against the hidden ids
 * stored for "live". onPreExecute calls the listener's onStart on the UI thread, doInBackground
 * fills arrayList, and onPostExecute passes the status and that same list to onEnd. An AsyncTask
 * instance runs only once, so the list is never reused between loads.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.interfaces.GetCategoryListener;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;
import java.util.Set;

/**
 * The stored categories of a type, less the ones hidden in the settings: 1 is live (DBHelper), the
 * only type the screens ask for; any other type gives "0".
 */
public class GetCategory extends AsyncTask<String, String, String> {

    private final GetCategoryListener listener;
    private final DBHelper dbHelper;
    private final int type;
    private final ArrayList<ItemCat> arrayList = new ArrayList<>();

    public GetCategory(Context ctx, int type, GetCategoryListener listener) {
        this.listener = listener;
        this.type = type;
        this.dbHelper = DBHelper.getInstance(ctx);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Types other than 1 end here with "0" and an empty list.
            if (type != 1) return "0";
            // Fetched once before the loop; each category is then kept only if its id is not in
            // this set.
            Set<String> hidden = dbHelper.getHiddenCatIds("live");
            for (ItemCat cat : dbHelper.getCategoryLive(null)) {
                if (!hidden.contains(cat.getId())) arrayList.add(cat);
            }
            return "1";
        } catch (Exception e) {
            Log.e("GetCategory", "Error loading categories", e);
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, arrayList);
        super.onPostExecute(s);
    }
}
