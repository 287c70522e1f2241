package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.activity.FilterActivity;
import com.cyrevex.pro.activity.MultipleScreenActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MultiScreenTest extends AppTest {

    @Test
    public void explore() throws Exception {
        VodTest.connect(this, true, false, false);
        OneUIActivity home = start(OneUIActivity.class);
        settle(1000);
        home.findViewById(R.id.iv_multi_screen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_screen_one).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        System.out.println("STARTED " + intent);
        MultipleScreenActivity screen = start(MultipleScreenActivity.class, intent);
        for (int id : new int[]{R.id.rl_slot_1, R.id.rl_slot_2, R.id.rl_slot_3, R.id.rl_slot_4})
            System.out.println("SLOT " + screen.findViewById(id).isShown());
        screen.findViewById(R.id.rl_slot_2).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        System.out.println("PICK " + pick);
        FilterActivity filter = start(FilterActivity.class, pick);
        RecyclerView rv = filter.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        settle(200);
        System.out.println("LIST " + texts(rv));
        rv.getChildAt(2).performClick();
        System.out.println("RESULT " + shadowOf(filter).getResultCode() + " " + shadowOf(filter).getResultIntent());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Player p2 = ((PlayerView) screen.findViewById(R.id.player_two)).getPlayer();
        waitUntil(() -> p2.getPlaybackState() == Player.STATE_ENDED || p2.getPlayerError() != null);
        System.out.println("STATE " + p2.getPlaybackState() + " " + p2.getPlayerError() + " vol " + screen.findViewById(R.id.iv_volume_two).isShown());
        System.out.println("REQ " + stubRequests());
        View s1 = screen.findViewById(R.id.rl_slot_1);
        System.out.println("FOCUS " + s1.requestFocus() + " " + p2.getVolume());
    }
}
