/*
 * Checks the rules beneath the playlist screens through the helpers directly. It covers how
 * DBHelper merges repeated saves, which links ApplicationUtil.getXtreamFromM3u reads as panel
 * credentials, what LoadLogin reports for refused and working logins, and how the users list
 * connects each kind of saved link. rows flattens the user table into one string, so a whole table
 * state is compared in a single assertion. loadLogin turns LoadLogin's listener callback into a
 * return value by storing it in a one-slot array and waiting until it is set.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.activity.UsersListActivity;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.item.ItemUsersDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/** Issue 5: the rules the playlist jobs rest on. */
public class PlaylistRulesTest extends AppTest {

    /**
     * Each row becomes name|user|url|playlistId; and rows keep loadUsersDB order, which the
     * expected strings depend on.
     */
    private static String rows(DBHelper db) {
        StringBuilder out = new StringBuilder();
        for (ItemUsersDB u : db.loadUsersDB()) {
            out.append(u.getAnyName()).append('|').append(u.getUseName()).append('|').append(u.getUserURL())
                    .append('|').append(u.getPlaylistId()).append(';');
        }
        return out.toString();
    }

    @Test
    public void savingAPlaylistAgainUpdatesItsRowAndUpdateKeepsTheRow() {
        DBHelper db = new DBHelper(app);
        // The assertion below requires that the first four saves end in one row, Moved with
        // playlist id 7: a later save matches an earlier row by the same URL and user or by the
        // same playlist id. A different user on the same panel URL adds a new row.
        db.addToUserDB(new ItemUsersDB("", "News", "m3u_user", "m3u_pass", "http://a/1.m3u", ""));
        db.addToUserDB(new ItemUsersDB("", "News", "m3u_user", "m3u_pass", "http://a/1.m3u", "7")); // backend copy
        db.addToUserDB(new ItemUsersDB("", "Moved", "m3u_user", "m3u_pass", "http://a/2.m3u", "7")); // same id
        db.addToUserDB(new ItemUsersDB("", "Moved", "m3u_user", "m3u_pass", "http://a/2.m3u", "")); // id kept
        db.addToUserDB(new ItemUsersDB("", "Panel", "demo", "x", "http://a", ""));
        db.addToUserDB(new ItemUsersDB("", "Panel", "alice", "y", "http://a", "")); // other account
        assertEquals("Moved|m3u_user|http://a/2.m3u|7;Panel|demo|http://a|;Panel|alice|http://a|;", rows(db));

        // Row 1 is the demo panel row. Updating with its id rewrites name, URL and playlist id in
        // place, and the row keeps its position between the other two.
        String id = db.loadUsersDB().get(1).getId();
        db.updateUserDB(new ItemUsersDB(id, "Demo panel", "demo", "x", "http://b", "9"));
        assertEquals("Moved|m3u_user|http://a/2.m3u|7;Demo panel|demo|http://b|9;Panel|alice|http://a|;", rows(db));
    }

    @Test
    public void panelCredentialsAreReadFromGetPhpLinksOnly() {
        // A get.php link yields the server (scheme, host and port), the username and the password,
        // with the password percent-decoded: p%40ss becomes p@ss.
        assertArrayEquals(new String[]{"http://tv.example:8080", "u", "p@ss"},
                ApplicationUtil.getXtreamFromM3u("http://tv.example:8080/get.php?username=u&password=p%40ss&type=m3u_plus"));
        // Surrounding spaces are trimmed, https's default port 443 is dropped, and the path before
        // get.php stays part of the server.
        assertArrayEquals(new String[]{"https://tv.example/xc", "u", "p"},
                ApplicationUtil.getXtreamFromM3u(" https://tv.example:443/xc/get.php?username=u&password=p "));
        // Null when the password is missing, when the path is not get.php, and when the text is
        // not a URL at all.
        assertNull(ApplicationUtil.getXtreamFromM3u("http://tv.example/get.php?username=u&type=m3u"));
        assertNull(ApplicationUtil.getXtreamFromM3u("http://tv.example/list.m3u?username=u&password=p"));
        assertNull(ApplicationUtil.getXtreamFromM3u("demo.m3u"));
    }

    /** The result LoadLogin hands on, or null while it runs. */
    private String loadLogin(String server, String user, String pass) {
        // The one-element array lets the anonymous listener write the value the method returns; it
        // stays null until onEnd runs.
        String[] result = new String[1];
        new LoadLogin(app, new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String username, String password, String message, int auth,
                    String status, String exp_date, String is_trial, String active_cons, String created_at,
                    String max_connections, boolean xui, String version, int revision, String url, String port,
                    String https_port, String server_protocol, String rtmp_port, int timestamp_now,
                    String time_now, String timezone) {
                // Only success and username are kept. A refused login gives "0 " because the
                // username arrives empty rather than null.
                result[0] = success + " " + username;
            }
        }, server, new Helper(app).getAPIRequestLogin(user, pass)).execute();
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void loginIsRefusedForWrongPasswordAndForAServerThatDoesNotAnswer() {
        assertEquals("0 ", loadLogin(PANEL, "demo", "wrong"));
        // Nothing answers on loopback port 1, and the outcome is reported the same way as a wrong
        // password.
        assertEquals("0 ", loadLogin("http://127.0.0.1:1", "demo", "demo123"));
        assertEquals("1 demo", loadLogin(PANEL, "demo", "demo123"));
    }

    @Test
    public void connectLogsInThroughThePanelForCredentialLinksAndDownloadsOtherLinks() {
        // A random id makes this run's links unique, so requested and stubRequests can tell this
        // test's calls apart from others.
        String id = UUID.randomUUID().toString();
        device(id, id.substring(0, 17));
        String creds = PANEL + "/get.php?username=alice&password=secret&type=m3u&n=" + id;
        DBHelper db = new DBHelper(app);
        db.addToUserDB(new ItemUsersDB("", "Creds", "m3u_user", "m3u_pass", creds, ""));
        db.addToUserDB(new ItemUsersDB("", "Plain", "m3u_user", "m3u_pass", PANEL + "/lists/" + id + ".m3u", ""));
        UsersListActivity list = start(UsersListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // Waiting for three children ensures both saved rows are bound before positions 0 and 1
        // are tapped.
        waitUntil(() -> rv.getChildCount() == 3);

        // Position 1 holds the plain .m3u link. Connecting downloads it, the server's 404 surfaces
        // as a toast, and the list stays open.
        connect(list, 1);
        waitUntil(() -> "Server error: 404".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("/lists/" + id + ".m3u"));
        assertFalse(list.isFinishing());

        // Position 0 holds the get.php link with credentials. Connecting logs in through the
        // panel, stores the panel server and user as a non-M3U login, and finishes the list.
        connect(list, 0);
        waitUntil(list::isFinishing);
        SharedPref pref = new SharedPref(app);
        assertEquals(List.of(PANEL, "alice", false), List.of(pref.getServerURL(), pref.getUserName(), pref.isM3uLogin()));
        // The &n= marker never reached the server, which shows the get.php link itself was not
        // downloaded.
        assertFalse(stubRequests().contains("&n=" + id));
    }

    /**
     * A row must be selected first so that the connect button acts on that row.
     */
    private static void connect(UsersListActivity list, int position) {
        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(position).findViewById(R.id.ll_users_list).performClick();
        list.findViewById(R.id.btn_connect).performClick();
    }
}
