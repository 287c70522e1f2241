package com.cyrevex.pro;

import static org.junit.Assert.*;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.activity.LiveTvActivity;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.LiveListener;

import org.junit.Test;

public class LiveTvTest extends AppTest {

    private void connect() {
        SharedPref sp = new SharedPref(app);
        sp.setLoginDetails("demo", "demo123", "", 1, "Active", "", "0", "0", "", "1", true, "", 0, PANEL,
                "18443", "", "http", "", 0, "", "UTC", "");
        sp.setLoginType(Callback.TAG_LOGIN_ONE_UI);
        sp.setIsLogged(true);
        String[] result = {null};
        new LoadLive(app, new LiveListener() {
            public void onStart() {}
            public void onEnd(String s) { result[0] = s; }
            public void onCancel(String s) { result[0] = s; }
        }).execute();
        waitUntil(() -> result[0] != null);
        assertEquals("1", result[0]);
    }

    private static void tap(RecyclerView rv, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    @Test
    public void explore() throws Exception {
        connect();
        LiveTvActivity a = start(LiveTvActivity.class);
        settle(1000);
        RecyclerView cats = a.findViewById(R.id.rv_cat), rv = a.findViewById(R.id.rv);
        System.out.println("CHANS " + texts(rv));
        ((android.widget.EditText) a.findViewById(R.id.et_search)).setText("sport");
        settle(300);
        System.out.println("SEARCH " + texts(rv));
        ((android.widget.EditText) a.findViewById(R.id.et_search)).setText("");
        settle(300);
        a.findViewById(R.id.btn_fav).performClick();
        System.out.println("FAVBTN " + texts(a.findViewById(R.id.btn_fav)));
        tap(cats, 2);
        settle(500);
        System.out.println("FAVS " + texts(rv));
        a.findViewById(R.id.btn_fav).performClick();
        tap(cats, 0);
        settle(500);
        tap(cats, 2);
        settle(500);
        System.out.println("FAVS2 " + texts(rv) + " empty " + a.findViewById(R.id.fl_empty).isShown());
        tap(cats, 0);
        settle(500);
        a.findViewById(R.id.iv_filter).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_z_a).performClick();
        d.findViewById(R.id.btn_submit_filter).performClick();
        settle(500);
        System.out.println("ZA " + texts(rv));
        tap(cats, 3);
        tap(cats, 4);
        settle(500);
        System.out.println("RACE " + texts(rv));
    }
}
