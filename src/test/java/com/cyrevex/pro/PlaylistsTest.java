/*
 * Exercises the saved-playlist flow under Robolectric: the users list, the add and edit form in
 * SelectPlayerActivity, connecting each kind of playlist, and deleting one. Before each test,
 * newDevice sets a fresh device identity and builds a DeviceService for it. Tests then seed or
 * read playlists through that service while checking what the list screen shows. The tile helpers
 * read the list as laid out: tiles gives names in order with "+" for a tile whose user row is
 * hidden, tile finds a visible tile by name, and tap selects a tile and presses an option button.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.M3UParser;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.activity.SelectPlayerActivity;
import com.cyrevex.pro.activity.UsersListActivity;
import com.cyrevex.pro.item.PlaylistModel;
import com.cyrevex.pro.service.DeviceService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Issue 5: the saved playlists, behind the activation screen (UsersListActivity started directly). */
public class PlaylistsTest extends AppTest {
    /**
     * A get.php link on the test panel, saved as an m3u playlist by several tests.
     */
    private static final String M3U = PANEL + "/get.php?username=demo&password=demo123&type=m3u";

    /**
     * Built after the device identity is set, so it works for the new device.
     */
    private DeviceService backend;

    /** A new device identity, so the backend stand-in starts with no playlist for it. */
    @Before
    public void newDevice() {
        String id = UUID.randomUUID().toString().replace("-", "");
        // From 32 dashless hex digits, the first 12 go as is, and the next 12 are paired with
        // colons and upper-cased. For example, a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6; the
        // lookahead skips a colon after the last pair.
        device(id.substring(0, 12), id.substring(12, 24).replaceAll("(..)(?!$)", "$1:").toUpperCase());
        backend = new DeviceService(app);
    }

    private UsersListActivity openList() {
        UsersListActivity list = start(UsersListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // The list is shown and filled only after loading, so the test waits for both.
        waitUntil(() -> rv.isShown() && rv.getChildCount() > 0);
        return list;
    }

    /** The names on the playlist tiles, then "+" for the add tile. */
    private static List<String> tiles(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A tile whose ll_users_list row is hidden is the add tile.
            out.add(row.findViewById(R.id.ll_users_list).isShown()
                    ? ((TextView) row.findViewById(R.id.tv_users_any_name)).getText().toString() : "+");
        }
        return out;
    }

    private static View tile(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Requiring a visible user row skips the add tile even when its name field matches.
            if (name.equals(((TextView) row.findViewById(R.id.tv_users_any_name)).getText().toString())
                    && row.findViewById(R.id.ll_users_list).isShown()) return row;
        }
        // The failure message lists every tile, so it shows what was actually on screen.
        throw new AssertionError("no tile " + name + " in " + tiles(list));
    }

    private static void tap(Activity list, String name, int button) {
        tile(list, name).findViewById(R.id.ll_users_list).performClick();
        list.findViewById(button).performClick();
    }

    @Test
    public void listShowsDeviceAndSyncedPlaylistsOnceWithOptions() {
        UsersListActivity list = openList();
        // The MAC label must show exactly the MAC stored in shared preferences.
        assertEquals(ApplicationUtil.getSharedPref(app).getString(DeviceService.K_KEY_MAC_ADDRESS, ""),
                ((TextView) list.findViewById(R.id.tv_mac_info)).getText().toString());
        // With no saved playlist, only the Demo tile and the add tile appear.
        assertEquals(List.of("Demo", "+"), tiles(list));

        assertTrue(backend.addPlaylist("News", "m3u", M3U, "m3u_user", "m3u_pass"));
        assertTrue(backend.addPlaylist("Panel", "xtream_codes", PANEL, "demo", "demo123"));
        // The list is opened twice and only the second instance is checked. The synced playlists
        // must appear once each, not be duplicated by the repeated load.
        openList();
        list = openList();
        assertEquals(List.of("News", "Panel", "+"), tiles(list));

        // Selecting a tile reveals the options panel, which includes an edit button for a saved
        // playlist.
        tile(list, "News").findViewById(R.id.ll_users_list).performClick();
        View options = list.findViewById(R.id.layout_options);
        assertTrue(options.isShown());
        assertTrue(list.findViewById(R.id.btn_edit).isShown());
        // The first Back closes the options panel. The second shows an exit dialog and leaves the
        // activity running.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(options.isShown());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
        assertFalse(list.isFinishing());
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void addM3uNeedsNameAndUrlThenSavesItToBackendAndList() {
        SelectPlayerActivity add = start(SelectPlayerActivity.class);
        type(add, R.id.et_m3u_url, M3U);
        // With the name still empty, the add is refused with the empty-field toast.
        add.findViewById(R.id.btn_add_playlist).performClick();
        assertEquals(app.getString(R.string.err_cannot_empty), ShadowToast.getTextOfLatestToast());

        type(add, R.id.et_playlist_name, "News");
        add.findViewById(R.id.btn_add_playlist).performClick();
        // Saving finishes the form, opens the users list, stores the playlist on the backend, and
        // shows it as a tile.
        waitUntil(add::isFinishing);
        assertEquals(UsersListActivity.class.getName(), nextStarted(add));
        assertEquals("News", backend.getPlaylists().get(0).getName());
        assertEquals(List.of("News", "+"), tiles(openList()));
    }

    @Test
    public void addPanelChecksCredentialsThenSavesAndLogsIn() {
        SelectPlayerActivity add = start(SelectPlayerActivity.class);
        // Opens the Xtream tab. The password is left empty at first, so the first add is refused.
        add.findViewById(R.id.tv_tab_xtream).performClick();
        type(add, R.id.et_xtream_user, "demo");
        type(add, R.id.et_xtream_url, PANEL);
        add.findViewById(R.id.btn_add_playlist).performClick();
        assertEquals(app.getString(R.string.err_cannot_empty), ShadowToast.getTextOfLatestToast());

        // A wrong password fails the credential check: a toast appears and nothing reaches the
        // backend.
        type(add, R.id.et_xtream_pass, "wrong");
        add.findViewById(R.id.btn_add_playlist).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Invalid Xtream credentials"));
        assertTrue(backend.getPlaylists().isEmpty());

        // With correct credentials, the form finishes into home, stores the login, saves the
        // playlist on the backend, and leaves exactly one local row.
        type(add, R.id.et_xtream_pass, "demo123");
        add.findViewById(R.id.btn_add_playlist).performClick();
        waitUntil(add::isFinishing);
        assertEquals(OneUIActivity.class.getName(), nextStarted(add));
        SharedPref pref = new SharedPref(app);
        assertTrue(pref.isLogged());
        assertEquals("demo", pref.getAnyName());
        assertEquals(PANEL, pref.getServerURL());
        assertEquals("demo", backend.getPlaylists().get(0).getUsername());
        assertEquals(1, new DBHelper(app).loadUsersDB().size());
    }

    @Test
    public void editOpensFilledFormAndUpdatesBackendAndList() {
        assertTrue(backend.addPlaylist("News", "m3u", M3U, "m3u_user", "m3u_pass"));
        UsersListActivity list = openList();
        tap(list, "News", R.id.btn_edit);
        // Edit starts the form with the M3U section shown and the saved link filled in.
        SelectPlayerActivity edit = follow(list, SelectPlayerActivity.class);
        assertTrue(edit.findViewById(R.id.ll_m3u_form).isShown());
        assertEquals(M3U, ((EditText) edit.findViewById(R.id.et_m3u_url)).getText().toString());

        type(edit, R.id.et_playlist_name, "Sports");
        edit.findViewById(R.id.btn_add_playlist).performClick();
        waitUntil(edit::isFinishing);
        List<PlaylistModel> saved = backend.getPlaylists();
        // Saving an edit replaces the backend entry instead of adding a second one.
        assertEquals(1, saved.size());
        assertEquals("Sports", saved.get(0).getName());
        assertEquals(List.of("Sports", "+"), tiles(openList()));
    }

    @Test
    public void connectPanelPlaylistLogsInOpensHomeAndIsBadged() {
        assertTrue(backend.addPlaylist("Panel", "xtream_codes", PANEL, "demo", "demo123"));
        UsersListActivity list = openList();
        tap(list, "Panel", R.id.btn_connect);
        waitUntil(list::isFinishing);
        assertEquals(OneUIActivity.class.getName(), nextStarted(list));
        assertEquals("demo", new SharedPref(app).getUserName());

        // The reopened list badges the connected tile, and connecting it again only shows a toast.
        list = openList();
        assertTrue(tile(list, "Panel").findViewById(R.id.tv_status_badge).isShown());
        tap(list, "Panel", R.id.btn_connect);
        assertEquals("Playlist already connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectM3uPlaylistDownloadsAndSplitsIt() {
        // A panel path serving M3U text. Connecting downloads the text and splits it into live,
        // movies and series.
        String link = PANEL + "/playlist/demo/demo123.m3u";
        assertTrue(backend.addPlaylist("Plain", "m3u", link, "m3u_user", "m3u_pass"));
        UsersListActivity list = openList();
        tap(list, "Plain", R.id.btn_connect);
        waitUntil(list::isFinishing);
        assertEquals(OneUIActivity.class.getName(), nextStarted(list));
        JSHelper js = new JSHelper(app);
        // These counts and the seven live categories follow from the served playlist's contents.
        assertEquals(List.of(6, 4, 3), List.of(js.getLiveSize(), js.getMoviesSize(), js.getSeriesSize()));
        assertEquals(7, DBHelper.getInstance(app).getCategoryLive(null).size());
        assertTrue(new SharedPref(app).isM3uLogin());
        // A title may hold commas; a comma inside a quoted attribute does not start it.
        assertEquals("News, Weather & Sport", M3UParser.parse("#EXTINF:-1 group-title=\"A, B\",News, Weather & Sport\n"
                + "http://h/1.ts").live.get(0).get("name"));
    }

    @Test
    public void demoTileLoadsTheDemoCatalogue() {
        UsersListActivity list = openList();
        tile(list, "Demo").findViewById(R.id.ll_users_list).performClick();
        // The Demo tile has no edit button. Connecting it goes to home and loads a catalogue of 3
        // live channels, 1 movie and 1 series.
        assertFalse(list.findViewById(R.id.btn_edit).isShown());
        list.findViewById(R.id.btn_connect).performClick();
        assertEquals(OneUIActivity.class.getName(), nextStarted(list));
        JSHelper js = new JSHelper(app);
        assertEquals(List.of(3, 1, 1), List.of(js.getLiveSize(), js.getMoviesSize(), js.getSeriesSize()));
    }

    @Test
    public void deleteRemovesTheTile() {
        assertTrue(backend.addPlaylist("News", "m3u", M3U, "m3u_user", "m3u_pass"));
        assertTrue(backend.addPlaylist("Panel", "xtream_codes", PANEL, "demo", "demo123"));
        UsersListActivity list = openList();
        tap(list, "News", R.id.btn_delete);
        // Deletion completes asynchronously, so the test settles before reading the tiles.
        settle(200);
        assertEquals(List.of("Panel", "+"), tiles(list));
        // The local table drops the row too, leaving only the Panel row.
        assertEquals(1, new DBHelper(app).loadUsersDB().size());
    }
}
