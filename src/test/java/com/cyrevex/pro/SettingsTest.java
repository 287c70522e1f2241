/*
 * Tests the settings grid by clicking tiles by their 1-based number. It checks the dialog or
 * activity each tile opens, and how each choice changes stored preferences and other screens: Live
 * TV, home and the locale. row forces a measure and layout at a fixed size after scrolling, so a
 * view holder exists for any position without a real window; tile, names, choose and checks all
 * build on it. tile compares the latest dialog before and after a click to tell whether a dialog
 * opened. The "jobs" tests follow a setting into another screen, and the "rules" tests check
 * refused input and storing on OK only.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.activity.LiveTvActivity;
import com.cyrevex.pro.activity.ParentalLockActivity;
import com.cyrevex.pro.activity.SettingActivity;
import com.cyrevex.pro.activity.SplashActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.activity.UsersListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Issue 9: the settings grid, its dialogs and their effects on the other screens. */
public class SettingsTest extends AppTest {

    private static View row(RecyclerView rv, int position) {
        // scrollToPosition alone does not bind the row; the measure and layout below make the view
        // holder available.
        rv.scrollToPosition(position);
        // At least 600 by 2000 pixels, so a list that was never laid out still has room for its
        // rows.
        int w = Math.max(rv.getWidth(), 600), h = Math.max(rv.getHeight(), 2000);
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + w, rv.getTop() + h);
        // Null when the row was not laid out; the assertion then reports which position was
        // missing.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Clicks the settings tile with the given 1-based number and returns the dialog it shows (or null). */
    private Dialog tile(SettingActivity settings, int number) {
        // The latest dialog is remembered so that a tile which starts an activity returns null
        // rather than an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        row(settings.findViewById(R.id.rv), number - 1).performClick();
        settle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The row titles (view tv_title / tv_cat / tv_cat_name) of a list. */
    private static List<String> names(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        // Goes by the adapter's count rather than the child count, and lays out each row, so rows
        // off screen are included.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private LiveTvActivity liveTv() {
        LiveTvActivity live = start(LiveTvActivity.class);
        RecyclerView rv = live.findViewById(R.id.rv);
        // Live TV loads channels asynchronously, so the test waits for a filled adapter before
        // reading it.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return live;
    }

    private static void typePin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        click(dialog, R.id.btn_ok);
    }

    /** Sets the parental password through tile 1. */
    private void setPassword(SettingActivity settings, String password, String confirm) {
        // Tile 1 is the parental password dialog. The rules test below shows that bad entries
        // leave it open.
        Dialog set = tile(settings, 1);
        ((EditText) set.findViewById(R.id.et_password)).setText(password);
        ((EditText) set.findViewById(R.id.et_confirm_password)).setText(confirm);
        click(set, R.id.btn_save);
    }

    /** Picks the option of a single-choice dialog (LanguageDialog, AutomaticDialog) and presses the button. */
    private void choose(Dialog dialog, int option, int button) {
        // The single-choice dialogs share rv_automatic, and option is the 0-based row.
        row(dialog.findViewById(R.id.rv_automatic), option).performClick();
        click(dialog, button);
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void gridShowsSixteenTilesThatOpenWhatTheyName() {
        SettingActivity settings = start(SettingActivity.class);
        RecyclerView rv = settings.findViewById(R.id.rv);
        List<String> titles = names(rv, R.id.tv_setting);
        assertEquals(16, titles.size());
        assertNotNull(((ImageView) row(rv, 15).findViewById(R.id.iv_setting)).getDrawable());
        assertTrue(((TextView) settings.findViewById(R.id.tv_mac_info)).getText().toString().matches(".*: ([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertFalse(((TextView) settings.findViewById(R.id.tv_key_info)).getText().toString().endsWith(": "));
        // One dialog title per tile, with 0 where the tile starts an activity instead: tile 2
        // opens the users list, and tiles 8 to 10 open the lock screen.
        int[] dialogTitles = {R.string.set_parental_password, 0, R.string.change_language, R.string.rtl_support,
                R.string.hide_live_categories, R.string.hide_vod_categories, R.string.hide_series_categories, 0, 0, 0,
                R.string.live_channel_sort, R.string.live_stream_format, R.string.automatic, R.string.time_format,
                R.string.subtitle_settings, R.string.parental_control};
        String[] lockTypes = {"live", "movie", "series"};
        for (int n = 1; n <= 16; n++) {
            Dialog dialog = tile(settings, n);
            if (dialogTitles[n - 1] == 0) {
                Intent intent = shadowOf(settings).getNextStartedActivity();
                // Tile 2 is the only activity tile below 8, so n >= 8 picks out the lock screens.
                // lockTypes[n - 8] maps tile 8 to live, 9 to movie and 10 to series.
                boolean lock = n >= 8;
                assertEquals((lock ? ParentalLockActivity.class : UsersListActivity.class).getName(), intent.getComponent().getClassName());
                if (lock) assertEquals(lockTypes[n - 8], intent.getStringExtra("type"));
            } else {
                // The tile's title is used as the failure message, so a wrong dialog names its
                // tile.
                assertTrue(titles.get(n - 1), texts(dialog).contains(settings.getString(dialogTitles[n - 1])));
                dialog.dismiss();
            }
        }
        settings.findViewById(R.id.iv_back_page).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Tile 16 takes the password set in tile 1; its LockCategoryDialog toggles rows and "all" until OK. */
    @Test
    public void passwordFromTileOneOpensTileSixteenWhoseLocksToggleUntilOk() {
        connect(true, false, false);
        // Category id 2 is locked beforehand, so the lock dialog opens with only the second row
        // checked.
        DBHelper.getInstance(app).saveParentalCats(Collections.singleton("2"), "live");
        SettingActivity settings = start(SettingActivity.class);
        setPassword(settings, "4821", "4821");
        Dialog pin = tile(settings, 16);
        // A wrong PIN shows a toast and keeps the PIN dialog. The right PIN closes it and opens
        // the lock dialog.
        typePin(pin, "0000");
        assertEquals(settings.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        typePin(pin, "4821");
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock != pin && lock.isShowing() && !pin.isShowing());
        assertEquals(Arrays.asList("News", "Sports", "Kids"), names(lock.findViewById(R.id.rv_hide_cat), R.id.tv_cat_name));
        assertEquals(Arrays.asList(false, true, false), checks(lock));
        // The all button toggles: the first press checks every row regardless of the earlier mix,
        // and the second clears them all.
        click(lock, R.id.btn_hide_all);
        assertEquals(Arrays.asList(true, true, true), checks(lock));
        click(lock, R.id.btn_hide_all);
        assertEquals(Arrays.asList(false, false, false), checks(lock));
        // Only row 2 is checked at OK, so the stored set becomes id 3 alone, replacing the earlier
        // id 2.
        row(lock.findViewById(R.id.rv_hide_cat), 2).performClick();
        click(lock, R.id.btn_hide_ok);
        assertEquals(Collections.singleton("3"), DBHelper.getInstance(app).getParentalCatIds("live"));
    }

    @Test
    public void categoryLockedInTileEightAsksLiveTvForThePassword() {
        connect(true, false, false);
        SettingActivity settings = start(SettingActivity.class);
        setPassword(settings, "4821", "4821");
        // Tile 8 opens the live lock screen. Tapping row 1, Sports, locks it, and its lock icon
        // turns fully opaque.
        tile(settings, 8);
        ParentalLockActivity locks = follow(settings, ParentalLockActivity.class);
        RecyclerView rv = locks.findViewById(R.id.rv_parental);
        assertEquals(Arrays.asList("News", "Sports", "Kids"), names(rv, R.id.tv_cat_name));
        row(rv, 1).performClick();
        assertEquals(1f, row(rv, 1).findViewById(R.id.iv_lock_cat).getAlpha(), 0f);

        LiveTvActivity live = liveTv();
        RecyclerView rvCat = live.findViewById(R.id.rv_cat);
        // Row 4 of Live TV's category list has to be the locked category: opening it asks for the
        // PIN, and the right PIN shows its two channels.
        row(rvCat, 4).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        typePin(ask, "4821");
        RecyclerView channels = live.findViewById(R.id.rv);
        waitUntil(() -> names(channels, R.id.tv_title).equals(Arrays.asList("Sport Arena", "Motor Live")));
    }

    /** The language chosen in the dialog gives the screens its strings after the restart; RTL is a setting of its own. */
    @Test
    public void arabicBringsScreensUpInArabicAndWithRtlRightToLeft() {
        SettingActivity settings = start(SettingActivity.class);
        // Option 2 of the language dialog stores "ar" and restarts the app through the splash
        // screen.
        choose(tile(settings, 3), 2, R.id.btn_ok);
        assertEquals("ar", new SharedPref(app).getLanguage());
        assertEquals(SplashActivity.class.getName(), nextStarted(settings));
        assertTrue(settings.isFinishing());

        settings = start(SettingActivity.class);
        // After the restart the locale is Arabic, but the layout stays left to right because RTL
        // is a separate setting.
        assertEquals("ar", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("الرقابة الأبوية", names(settings.findViewById(R.id.rv), R.id.tv_setting).get(0));
        assertEquals(View.LAYOUT_DIRECTION_LTR, settings.getWindow().getDecorView().getLayoutDirection());
        // Option 0 of the RTL dialog turns RTL on, which again restarts through the splash screen.
        choose(tile(settings, 4), 0, R.id.btn_ok);
        assertEquals(SplashActivity.class.getName(), nextStarted(settings));

        for (Activity screen : new Activity[]{start(SettingActivity.class), start(ParentalLockActivity.class)}) {
            assertEquals(View.LAYOUT_DIRECTION_RTL, screen.getWindow().getDecorView().getLayoutDirection());
        }

        choose(tile(start(SettingActivity.class), 3), 0, R.id.btn_ok); // Device Language, on an English device
        settings = start(SettingActivity.class);
        assertEquals("Parental control", names(settings.findViewById(R.id.rv), R.id.tv_setting).get(0));
        assertEquals("en", Locale.getDefault().getLanguage()); // numbers are formatted in English again
    }

    @Test
    public void zToALiveSortShowsLiveTvChannelsReversed() {
        connect(true, false, false);
        // The channel titles as first shown, sorted in reverse natural order, are expected after
        // option 3 of tile 11.
        List<String> before = names(liveTv().findViewById(R.id.rv), R.id.tv_title);
        SettingActivity settings = start(SettingActivity.class);
        choose(tile(settings, 11), 3, R.id.btn_ok);
        List<String> sorted = new ArrayList<>(before);
        sorted.sort(Collections.reverseOrder());
        assertEquals(sorted, names(liveTv().findViewById(R.id.rv), R.id.tv_title));
    }

    @Test
    public void hiddenLiveCategoryIsGoneFromLiveTv() {
        connect(true, false, false);
        // Live TV visited and left before: its categories stay in the process-wide cache.
        ActivityController<LiveTvActivity> first = Robolectric.buildActivity(LiveTvActivity.class).setup();
        // Waiting for NEWS ensures the categories are cached before the activity is destroyed.
        waitUntil(() -> String.join(",", names(first.get().findViewById(R.id.rv_cat), R.id.tv_cat)).contains("NEWS"));
        first.pause().stop().destroy();
        SettingActivity settings = start(SettingActivity.class);
        Dialog hide = tile(settings, 5);
        // Row 3 of the hide dialog has to be NEWS. Hiding it must also remove it from a Live TV
        // started afterwards, even though the categories were cached earlier.
        row(hide.findViewById(R.id.rv_hide_cat), 3).performClick();
        click(hide, R.id.btn_hide_ok);
        String cats = String.join(",", names(liveTv().findViewById(R.id.rv_cat), R.id.tv_cat));
        assertTrue(cats, !cats.contains("NEWS") && cats.contains("SPORTS"));
    }

    @Test
    public void subtitleSettingsStayInRangeAndSurviveReopening() {
        SettingActivity settings = start(SettingActivity.class);
        Dialog subtitles = tile(settings, 15);
        // One click leaves the switch off, which the reopened dialog confirms.
        subtitles.findViewById(R.id.switch_subtitle).performClick();
        // Fourteen presses of minus stop at the 8pt floor instead of going lower; after reopening,
        // one plus stores 9.
        for (int i = 0; i < 14; i++) click(subtitles, R.id.tv_minus);
        assertEquals("8pt", ((TextView) subtitles.findViewById(R.id.tv_size_val)).getText().toString());
        // One click on each swatch moves to the next colour: yellow text and a black background
        // with alpha 0x80.
        click(subtitles, R.id.view_color);
        click(subtitles, R.id.view_bg_color);
        subtitles.dismiss();

        subtitles = tile(start(SettingActivity.class), 15);
        assertFalse(((CompoundButton) subtitles.findViewById(R.id.switch_subtitle)).isChecked());
        assertEquals("8pt", ((TextView) subtitles.findViewById(R.id.tv_size_val)).getText().toString());
        assertEquals(Color.YELLOW, ((ColorDrawable) subtitles.findViewById(R.id.view_color).getBackground()).getColor());
        assertEquals(0x80000000, ((ColorDrawable) subtitles.findViewById(R.id.view_bg_color).getBackground()).getColor());
        click(subtitles, R.id.tv_plus);
        assertEquals(9, new SharedPref(app).getSubtitleSize());
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void parentalPasswordRefusesEmptyShortAndMismatchedEntries() {
        SettingActivity settings = start(SettingActivity.class);
        // Each entry holds password, confirmation and expected toast: an empty password, only
        // three digits, and a mismatch.
        String[][] refused = {{"", "1234", settings.getString(R.string.err_cannot_empty)},
                {"123", "123", "Password must be at least 4 digits"}, {"1234", "1243", "Passwords do not match"}};
        for (String[] entry : refused) {
            setPassword(settings, entry[0], entry[1]);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
            // A refused entry keeps the dialog open.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No password was stored, so the value stays "0000".
        assertEquals("0000", new SharedPref(app).getParentalControl());
    }

    @Test
    public void optionsOpenOnTheStoredChoiceAndStoreOnOkOnly() {
        SettingActivity settings = start(SettingActivity.class);
        SharedPref pref = new SharedPref(app);
        // Cancel discards the pick, so live sort stays 0.
        choose(tile(settings, 11), 2, R.id.btn_cancel);
        assertEquals(0, new JSHelper(app).getLiveSort());
        choose(tile(settings, 12), 1, R.id.btn_ok);
        assertEquals(1, pref.getLiveFormat());
        choose(tile(settings, 13), 0, R.id.btn_ok);
        assertTrue(pref.getIsAutoUpdate());
        // Each pair holds a tile and the row expected to be checked on reopening: the value stored
        // by OK, or the unchanged value where nothing was stored.
        int[][] shown = {{11, 0}, {12, 1}, {13, 0}, {14, 1}, {4, 1}};
        for (int[] tileAndRow : shown) {
            RecyclerView rv = tile(settings, tileAndRow[0]).findViewById(R.id.rv_automatic);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                // Exactly one row is checked in each dialog, and it is the stored one.
                assertEquals(i == tileAndRow[1], ((CompoundButton) row(rv, i).findViewById(R.id.cb_check)).isChecked());
            }
        }
    }

    /**
     * Checkbox states of a hide dialog's rows, in adapter order.
     */
    private static List<Boolean> checks(Dialog dialog) {
        RecyclerView rv = dialog.findViewById(R.id.rv_hide_cat);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((CompoundButton) row(rv, i).findViewById(R.id.cb_hide)).isChecked());
        }
        return out;
    }

    @Test
    public void hideMovieCategoriesTogglesRowsAndAllUntilOk() {
        connect(true, true, false);
        SettingActivity settings = start(SettingActivity.class);
        Dialog hide = tile(settings, 6);
        RecyclerView rv = hide.findViewById(R.id.rv_hide_cat);
        // The movie list starts with three fixed rows, recently viewed, All and favourite, before
        // the two categories.
        assertEquals(Arrays.asList(settings.getString(R.string.recently_viewed), "All", settings.getString(R.string.favourite),
                "Action Movies", "Drama Movies"), names(rv, R.id.tv_cat_name));
        // Clicking the row and clicking its checkbox each toggle it, so row 3 ends unchecked and
        // row 4 ends checked.
        row(rv, 3).performClick();
        row(rv, 3).findViewById(R.id.cb_hide).performClick();
        row(rv, 4).performClick();
        assertEquals(Arrays.asList(false, false, false, false, true), checks(hide));
        click(hide, R.id.btn_hide_all);
        assertEquals(Collections.nCopies(5, true), checks(hide));
        click(hide, R.id.btn_hide_all);
        assertEquals(Collections.nCopies(5, false), checks(hide));
        // Cancelling after a change stores nothing for movies.
        row(rv, 3).performClick();
        click(hide, R.id.btn_hide_cancel);
        assertTrue(DBHelper.getInstance(app).getHiddenCatIds("movie").isEmpty());
        hide = tile(settings, 6);
        row(hide.findViewById(R.id.rv_hide_cat), 3).performClick();
        click(hide, R.id.btn_hide_all);
        click(hide, R.id.btn_hide_ok);
        // Row 3 was clicked before "all", yet every row ends hidden. The stored set holds five
        // ids: three for the fixed rows and the two category ids.
        assertEquals(new HashSet<>(Arrays.asList("-2", "0", "-1", "11", "12")), DBHelper.getInstance(app).getHiddenCatIds("movie"));
    }

    @Test
    public void timeFormatSwitchesHomeClock() {
        OneUIActivity home = start(OneUIActivity.class);
        // The clock view is taken before the settings change, so home has to refresh its clock
        // without being restarted.
        TextView clock = home.findViewById(R.id.iv_app_date);
        SettingActivity settings = start(SettingActivity.class);
        choose(tile(settings, 14), 0, R.id.btn_ok);
        // Advancing the main looper by 31 seconds gives home's clock time to refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Option 0 gives 12-hour time with a suffix, such as 3:07 PM. Option 1 gives 24-hour time,
        // such as 15:07.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d\\d\\s\\S+"));
        choose(tile(settings, 14), 1, R.id.btn_ok);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }
}
