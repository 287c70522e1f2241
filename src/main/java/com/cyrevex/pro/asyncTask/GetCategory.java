package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.interfaces.GetCategoryListener;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;
import java.util.Set;

/**
 * The stored categories of a type, less the ones hidden in the settings: 1 live (DBHelper),
 * 2 movies, 3 series (JSHelper). Any other type gives "0".
 */
public class GetCategory extends AsyncTask<String, String, String> {

    private final GetCategoryListener listener;
    private final DBHelper dbHelper;
    private final JSHelper jsHelper;
    private final int type;
    private final ArrayList<ItemCat> arrayList = new ArrayList<>();

    public GetCategory(Context ctx, int type, GetCategoryListener listener) {
        this.listener = listener;
        this.type = type;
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
            ArrayList<ItemCat> all;
            Set<String> hidden;
            if (type == 1) {
                all = dbHelper.getCategoryLive(null);
                hidden = dbHelper.getHiddenCatIds("live");
            } else if (type == 2) {
                all = jsHelper.getCategoryMovie();
                hidden = dbHelper.getHiddenCatIds("movie");
            } else if (type == 3) {
                all = jsHelper.getCategorySeries();
                hidden = dbHelper.getHiddenCatIds("series");
            } else {
                return "0";
            }
            for (ItemCat cat : all) {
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
