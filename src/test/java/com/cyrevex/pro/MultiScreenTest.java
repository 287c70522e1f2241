/*
 * Drives the multi-screen activity under Robolectric. The first test goes from home's button
 * through the layout dialog and the channel picker, and hands the picker's result back to a slot.
 * The second starts the activity with each layout extra. The third feeds channels straight into
 * slots after each kind of login. shownSlots turns slot visibility into 1-based numbers, so a
 * layout compares as a short list. pick answers the picker without starting FilterActivity, so a
 * test can change the login type between picks and check the URL each slot's player is given.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.activity.FilterActivity;
import com.cyrevex.pro.activity.MultipleScreenActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.item.live.ItemLive;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8: multi-screen from home's button, its layout switch and the slots' stream URLs. */
public class MultiScreenTest extends AppTest {

    /**
     * Slot container ids in slot order. Index 0 is slot 1, and both pick and shownSlots rely on
     * this order.
     */
    private static final int[] SLOTS = {R.id.rl_slot_1, R.id.rl_slot_2, R.id.rl_slot_3, R.id.rl_slot_4};

    /** Home's multi-screen button, layout 1, a channel picked for slot 2, then slot 1 focused, then Back. */
    @Test
    public void pickedChannelPlaysInItsSlotAndFocusChoosesTheSound() {
        connect(true, false, false);
        OneUIActivity home = start(OneUIActivity.class);
        home.findViewById(R.id.iv_multi_screen).performClick();
        // The layout dialog is the latest dialog. Its first option gives layout 1, which shows
        // only slots 1 and 2, as the next assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_screen_one).performClick();
        MultipleScreenActivity screen = follow(home, MultipleScreenActivity.class);
        assertEquals(Arrays.asList(1, 2), shownSlots(screen));

        screen.findViewById(R.id.rl_slot_2).performClick();
        // Tapping an empty slot starts the picker. The intent is kept so the result can later be
        // delivered against this same request.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        FilterActivity picker = start(FilterActivity.class, pick);
        RecyclerView rv = picker.findViewById(R.id.rv);
        // The picker fills its list asynchronously, so the test waits for items before reading
        // their texts.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        // Each row gives two texts, number then name, so the first six texts cover three rows.
        assertEquals(Arrays.asList("1", "World News 24", "2", "City Report", "3", "Sport Arena"), texts(rv).subList(0, 6));
        rv.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not route the picker's result by itself. receiveResult hands the
        // picker's result intent to the screen as if the picker had finished.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Player two = player(screen, R.id.player_two);
        // Reaching STATE_ENDED shows the player actually loaded and ran through the served stream,
        // not just that a URL was set.
        waitUntil(() -> two.getPlaybackState() == Player.STATE_ENDED);
        // Panel login gives server + /live/user/pass/streamId.ts, here demo, demo123 and stream id
        // 201.
        assertEquals(PANEL + "/live/demo/demo123/201.ts", two.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(requested("/live/demo/demo123/201.ts"));
        // A filled slot swaps its add button for a volume icon.
        assertTrue(screen.findViewById(R.id.iv_volume_two).isShown());
        assertFalse(screen.findViewById(R.id.iv_add_btn_two).isShown());

        // Focusing slot 1 moves the sound there: its player gets volume 1, slot 2 is muted and
        // shows the volume-off icon, and view vw_player_one becomes visible.
        assertTrue(screen.findViewById(R.id.rl_slot_1).requestFocus());
        assertEquals(1f, player(screen, R.id.player_one).getVolume(), 0f);
        assertEquals(0f, two.getVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off, icon(screen, R.id.iv_volume_two));
        assertTrue(screen.findViewById(R.id.vw_player_one).isShown());

        // Back finishes the multi-screen activity directly, with no confirmation step.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** applyLayout: each type hides its slots from the full set; a missing type shows all four. */
    @Test
    public void layoutTypeChoosesTheSlots() {
        // Expected visible slots for layout types 1 to 5, indexed by type - 1. For example, type 5
        // shows slots 1, 3 and 4.
        int[][] expected = {{1, 2}, {1, 2, 3}, {1, 2, 3, 4}, {1, 3}, {1, 3, 4}};
        for (int type = 1; type <= 5; type++) {
            Intent intent = new Intent(app, MultipleScreenActivity.class).putExtra("layout_type", type);
            List<Integer> want = new ArrayList<>();
            for (int slot : expected[type - 1]) want.add(slot);
            assertEquals("type " + type, want, shownSlots(start(MultipleScreenActivity.class, intent)));
        }
        // Without the layout_type extra, all four slots stay visible.
        assertEquals(Arrays.asList(1, 2, 3, 4), shownSlots(start(MultipleScreenActivity.class)));
    }

    /**
     * playStream: a panel login builds server/live/user/pass/id.ts (a trailing slash of the server trimmed) and
     * plays it progressively; an M3U login plays the channel's own URL, through HLS for .m3u8; an empty URL
     * leaves the slot empty.
     */
    @Test
    public void slotUrlFollowsTheLoginType() {
        // The server is stored with a trailing slash, so the built URL proves the slash is
        // trimmed; untrimmed, it would contain //live.
        login(PANEL + "/", "demo", "demo123");
        MultipleScreenActivity screen = start(MultipleScreenActivity.class);

        // ItemLive's second argument is the stream id used in the built URL. The fourth is the
        // channel's own URL, left empty here.
        Player one = pick(screen, 0, new ItemLive("World News 24", "101", "", "", "0", "0"));
        assertEquals(PANEL + "/live/demo/demo123/101.ts", one.getCurrentMediaItem().localConfiguration.uri.toString());
        // Waiting for either an end or an error keeps a failed load from hanging the test; the
        // next line then requires that no error occurred.
        waitUntil(() -> one.getPlaybackState() == Player.STATE_ENDED || one.getPlayerError() != null);
        assertNull(one.getPlayerError());

        // Switching the stored login type to M3U between picks makes the next slot use the
        // channel's own URL as given.
        new SharedPref(app).setLoginType(Callback.TAG_LOGIN_M3U);
        String hls = PANEL + "/live/demo/demo123/202.m3u8";
        Player three = pick(screen, 2, new ItemLive("Motor Live", "202", "", hls, "0", "0"));
        assertEquals(hls, three.getCurrentMediaItem().localConfiguration.uri.toString());
        // An HLS source yields an HlsManifest once its playlist is parsed, which shows the .m3u8
        // link went through the HLS path.
        waitUntil(() -> three.getCurrentManifest() != null || three.getPlayerError() != null);
        assertTrue(three.getCurrentManifest() instanceof HlsManifest);

        // With an empty URL under M3U login, no media item is set, and the slot keeps its add
        // button with no volume icon.
        Player four = pick(screen, 3, new ItemLive("No URL", "999", "", "", "0", "0"));
        assertEquals(0, four.getMediaItemCount());
        assertTrue(screen.findViewById(R.id.iv_add_btn_four).isShown());
        assertFalse(screen.findViewById(R.id.iv_volume_four).isShown());
    }

    /** Taps the slot, answers the picker with the channel as FilterActivity does and returns the slot's player. */
    private Player pick(MultipleScreenActivity screen, int slot, ItemLive channel) {
        // slot is 0-based because it indexes SLOTS.
        screen.findViewById(SLOTS[slot]).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("item", channel));
        // The player id array follows SLOTS' order, so the same 0-based index picks the slot's
        // player.
        return player(screen, new int[]{R.id.player_one, R.id.player_two, R.id.player_three, R.id.player_four}[slot]);
    }

    /**
     * PlayerView.getPlayer returns null when no player has been attached to the view.
     */
    private static Player player(Activity screen, int id) {
        return ((PlayerView) screen.findViewById(id)).getPlayer();
    }

    /**
     * isShown also requires every parent to be visible, so a slot inside a hidden container counts
     * as hidden.
     */
    private static List<Integer> shownSlots(Activity screen) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < SLOTS.length; i++) if (screen.findViewById(SLOTS[i]).isShown()) shown.add(i + 1);
        return shown;
    }
}
