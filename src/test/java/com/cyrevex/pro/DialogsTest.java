/*
 * Opens each dialog over a bare AppCompatActivity host and takes the newest shown dialog from
 * Robolectric. Each test checks the dialog's visible texts in order, clicks buttons by view id,
 * and compares what the listeners recorded in answers. After every click, settle(0) runs the main
 * looper so that dismissals and callbacks complete. The track-picker test drives a real ExoPlayer,
 * wrapped in a dynamic proxy so the audio picker sees chosen tracks.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.cyrevex.pro.Util.player.TrackSelectionHelper;
import com.cyrevex.pro.activity.SingleStreamActivity;
import com.cyrevex.pro.dialog.LogoutDialog;
import com.cyrevex.pro.dialog.PlaybackErrorDialog;
import com.cyrevex.pro.dialog.ResumePlaybackDialog;
import com.cyrevex.pro.dialog.StopPlaybackDialog;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10: the dialogs that no screen opens yet, the track pickers and SingleStreamActivity, from a test activity. */
public class DialogsTest extends AppTest {

    /**
     * Built fresh before each test by openHost, so no test sees dialogs or state left by another.
     */
    private AppCompatActivity host;
    /** The answers the listeners gave, in order. */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void logoutCallsOnDoAndCancelOnlyCloses() {
        new LogoutDialog(host, () -> answers.add("do"));
        Dialog dialog = shownDialog();
        assertEquals(Arrays.asList("Log out", "Do you want to log out of this playlist?", "Cancel", "Log out"), texts(dialog));
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());
        // The dialog from the first round is already closed, so a second LogoutDialog is needed;
        // shownDialog returns this newer one.
        new LogoutDialog(host, () -> answers.add("do"));
        click(dialog = shownDialog(), R.id.tv_logout);
        assertFalse(dialog.isShowing());
        // Only the logout click adds "do", which shows that cancel reached no listener.
        assertEquals(Arrays.asList("do"), answers);
    }

    @Test
    public void stopAndResumeReportYesAndNoOnce() {
        // The loop answers "yes" on both dialogs and then "no" on both, which is why the expected
        // list interleaves stop and resume.
        for (String answer : new String[]{"yes", "no"}) {
            new StopPlaybackDialog(host, new StopPlaybackDialog.StopPlaybackListener() {
                public void onNo() { answers.add("stop:no"); }
                public void onYes() { answers.add("stop:yes"); }
            });
            answerYesNo("Stop playback?", answer);
            new ResumePlaybackDialog(host, new ResumePlaybackDialog.ResumePlaybackListener() {
                public void onNo() { answers.add("resume:no"); }
                public void onYes() { answers.add("resume:yes"); }
            });
            answerYesNo("Resume where you left off?", answer);
        }
        assertEquals(Arrays.asList("stop:yes", "resume:yes", "stop:no", "resume:no"), answers);
    }

    @Test
    public void playbackErrorExitsAndOffersPlayNextOnlyWhenAsked() {
        PlaybackErrorDialog.OnPlaybackErrorListener listener = new PlaybackErrorDialog.OnPlaybackErrorListener() {
            public void onExit() { answers.add("exit"); }
            public void onPlayNext() { answers.add("next"); }
        };
        new PlaybackErrorDialog(host, false, listener);
        Dialog dialog = shownDialog();
        assertEquals(Arrays.asList("Playback error", "This stream cannot be played right now.", "Exit"), texts(dialog));
        // Back leaves the dialog showing, which shows the error dialog cannot be cancelled.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());
        click(dialog, R.id.tv_exit);
        new PlaybackErrorDialog(host, true, listener);
        // With play-next enabled, index 3 comes after the title, the message and Exit.
        assertEquals("Play next", texts(dialog = shownDialog()).get(3));
        click(dialog, R.id.tv_play_next);
        assertEquals(Arrays.asList("exit", "next"), answers);
    }

    @Test
    public void trackPickersListTracksAndApplyTheChoice() {
        ExoPlayer player = new ExoPlayer.Builder(host).build();
        try {
            // A player without text tracks: the subtitle picker offers only "None", which disables subtitles.
            TrackSelectionHelper.showSubtitleSelectionDialog(host, player);
            assertEquals(Arrays.asList("None"), pick("Select Subtitle", -1));
            // Row 0 is "None", the only row, and choosing it has to disable the text track type.
            pick("Select Subtitle", 0);
            assertTrue(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));

            // Audio tracks "en", an unsupported one and an unlabeled one: the unsupported one is left out and the
            // unlabeled one keeps its own index in the group.
            TrackGroup group = new TrackGroup(audio("en"), audio("fr"), audio(null));
            Tracks tracks = new Tracks(ImmutableList.of(new Tracks.Group(group, false,
                    new int[]{C.FORMAT_HANDLED, C.FORMAT_UNSUPPORTED_SUBTYPE, C.FORMAT_HANDLED}, new boolean[3])));
            TrackSelectionHelper.showAudioTrackSelectionDialog(host, withTracks(player, tracks));
            assertEquals(Arrays.asList("en", "Track 2"), pick("Select Audio Track", -1));
            // Row 1 is the unlabeled track, which sits at index 2 of the group, so the override
            // has to name track 2 rather than 1.
            pick("Select Audio Track", 1);
            assertEquals(new TrackSelectionOverride(group, 2), player.getTrackSelectionParameters().overrides.get(group));
        } finally {
            player.release();
        }
    }

    @Test
    public void singleStreamActivityIsDeclaredAndClosesAtOnce() throws Exception {
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, SingleStreamActivity.class), 0));
        // The activity is already finishing right after setup.
        assertTrue(start(SingleStreamActivity.class).isFinishing());
    }

    private void answerYesNo(String question, String answer) {
        Dialog dialog = shownDialog();
        assertEquals(Arrays.asList(question, "No", "Yes"), texts(dialog));
        click(dialog, answer.equals("yes") ? R.id.tv_yes : R.id.tv_no);
        assertFalse(dialog.isShowing());
    }

    /** The items of the shown picker with the given title; clicks the one at index (if >= 0), which closes it. */
    private List<String> pick(String title, int index) {
        Dialog dialog = shownDialog();
        assertTrue(texts(dialog).contains(title));
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        if (index >= 0) {
            // A fresh row view from the adapter is passed, so the click goes through the list's
            // item-click listener just as a tap on that row would.
            list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
            assertFalse(dialog.isShowing());
        }
        return items;
    }

    /** The player as the pickers see it, with the given current tracks. */
    private static ExoPlayer withTracks(ExoPlayer player, Tracks tracks) {
        // Only getCurrentTracks is replaced; every other call goes to the real player. Track
        // selections made through the proxy therefore land on the player that the assertion reads.
        // The InvocationTargetException is unwrapped so the caller sees the player's own
        // exception.
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getCurrentTracks")) return tracks;
                    try {
                        return method.invoke(player, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static Format audio(String language) {
        return new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(language).build();
    }

    private Dialog shownDialog() {
        // Even with 0, settle runs the looper for one 100 ms step and then idles it, so dialogs
        // posted from the constructor are shown.
        settle(0);
        // This is the most recently created dialog; if that one was already dismissed, the
        // assertion fails rather than falling back to an older dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    private void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener is attached, so the assertion also
        // checks that the button is wired.
        assertTrue(dialog.findViewById(id).performClick());
        settle(0);
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null when the
     * tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
