package com.cyrevex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.activity.*;
import com.cyrevex.pro.dialog.*;
import com.cyrevex.pro.item.ItemCat;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ScreensSmokeTmp {

    void write(String f, String s) throws Exception {
        try (FileOutputStream o = RuntimeEnvironment.getApplication().openFileOutput(f, 0)) { o.write(s.getBytes()); }
    }

    void settle() throws Exception {
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }

    void texts(String tag, View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        System.out.println("== " + tag + ": " + sb);
    }

    void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append("[").append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void smoke() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, ctx.getPackageName() + ".com.squareup.picasso");
        write("json_live.json", "[{\"name\":\"B One\",\"stream_id\":\"1\",\"category_id\":\"10\"},{\"name\":\"A Two\",\"stream_id\":\"2\",\"category_id\":\"11\"}]");
        write("json_movie.json", "[{\"name\":\"Film A\",\"stream_id\":\"5\",\"category_id\":\"20\",\"rating\":\"7.1\"},{\"name\":\"Film B\",\"stream_id\":\"6\",\"category_id\":\"21\"}]");
        write("json_movie_cat.json", "[{\"category_id\":\"20\",\"category_name\":\"Action\"},{\"category_id\":\"21\",\"category_name\":\"Drama\"}]");
        write("json_series.json", "[{\"name\":\"Show A\",\"series_id\":\"8\",\"category_id\":\"30\",\"rating\":\"8\"}]");
        write("json_series_cat.json", "[{\"category_id\":\"30\",\"category_name\":\"Comedy\"}]");
        DBHelper db = DBHelper.getInstance(ctx);
        db.addToCatLiveList(new ItemCat("10", "News"));
        db.addToCatLiveList(new ItemCat("11", "Sport"));
        new SharedPref(ctx).setLoginDetails("john", "pw", "", 1, "Active", "1900000000", "0", "0", "", "1", false, "", 0, "http://srv.example", "", "", "", "", 0, "", "", "p1");

        // Parental lock
        Activity a = Robolectric.buildActivity(ParentalLockActivity.class, new Intent(ctx, ParentalLockActivity.class).putExtra("type", "movie")).setup().get();
        settle();
        RecyclerView rv = a.findViewById(R.id.rv_parental);
        rv.measure(0, 0); rv.layout(0, 0, 900, 500);
        texts("parental", a.getWindow().getDecorView());
        rv.getChildAt(0).performClick();
        System.out.println("locked movie: " + db.getParentalCatIds("movie"));

        // Movies
        a = Robolectric.buildActivity(MovieActivity.class).setup().get();
        settle();
        texts("movies", a.getWindow().getDecorView());
        RecyclerView rvc = a.findViewById(R.id.rv_cat);
        rvc.getChildAt(1).performClick();
        settle();
        System.out.println("dialog after locked cat: " + ShadowDialog.getLatestDialog());
        rvc.getChildAt(2).performClick();
        settle();
        texts("movies drama", a.getWindow().getDecorView());
        a = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        settle();
        texts("series", a.getWindow().getDecorView());

        // Filter
        a = Robolectric.buildActivity(FilterActivity.class).setup().get();
        settle();
        texts("filter", a.getWindow().getDecorView());
        RecyclerView rvf = a.findViewById(R.id.rv);
        rvf.getChildAt(0).performClick();
        System.out.println("result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getSerializableExtra("item"));

        // Dialog activity
        a = Robolectric.buildActivity(DialogActivity.class, new Intent(ctx, DialogActivity.class).putExtra("from", "maintenance")).setup().get();
        texts("maint", a.getWindow().getDecorView());
        a.findViewById(R.id.tv_exit).performClick();
        System.out.println("maint finishing " + a.isFinishing());
        a = Robolectric.buildActivity(DialogActivity.class, new Intent(ctx, DialogActivity.class).putExtra("from", "upgrade")).setup().get();
        settle();
        texts("upgrade", ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // Settings + dialogs
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        texts("settings", a.getWindow().getDecorView());
        for (String t : new String[]{"rtl", "live_sort", "stream_format", "automatic", "time_format"}) {
            new AutomaticDialog(a, t);
            settle();
            Dialog d = ShadowDialog.getLatestDialog();
            RecyclerView r = d.findViewById(R.id.rv_automatic);
            r.measure(0, 0); r.layout(0, 0, 500, 500);
            texts("auto " + t, d.getWindow().getDecorView());
            r.getChildAt(r.getChildCount() - 1).performClick();
            settle();
            d.findViewById(R.id.btn_ok).performClick();
        }
        SharedPref sp = new SharedPref(ctx);
        System.out.println("stored: rtl=" + sp.getIsRTL() + " sort=" + new JSHelper(ctx).getLiveSort() + " fmt=" + sp.getLiveFormat() + " auto=" + sp.getIsAutoUpdate() + " time=" + sp.getTimeFormat());
        new AccountDialog(a);
        settle();
        texts("account", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        new ExitDialog(a);
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        texts("exit", d.getWindow().getDecorView());
        d.findViewById(R.id.tv_do_exit).performClick();
        System.out.println("exit finishing " + a.isFinishing());
    }
}
