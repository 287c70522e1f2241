/*
 * Shows a four-column grid of sixteen settings tiles and sends each tap, by its list position, to
 * a dialog or another screen. onCreate builds the shared helpers (SharedPref, DBHelper and a
 * progress dialog that cannot be cancelled), adds up the size of the app's cache directories into
 * cache_size, fills arrayList through addData and binds it through AdapterSetting, whose click
 * callback passes the tapped position to setOnClick. It also reads the device's MAC address and
 * key from DeviceService into two labels. Helpers for signing out and for deleting the cache reset
 * the stored login state or rebuild the list, and onDestroy releases the dialog and the database
 * helper.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.adapter.AdapterSetting;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.AutomaticDialog;
import com.cyrevex.pro.dialog.HideCategoryDialog;
import com.cyrevex.pro.dialog.LanguageDialog;
import com.cyrevex.pro.dialog.LockCategoryDialog;
import com.cyrevex.pro.dialog.ParentalDialog;
import com.cyrevex.pro.dialog.ParentalSetDialog;
import com.cyrevex.pro.dialog.SubtitleSettingsDialog;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.item.ItemSetting;
import com.cyrevex.pro.service.DeviceService;
import com.cyrevex.pro.view.NSoftsProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class SettingActivity extends BaseActivity {

    private RecyclerView rv;

    private AdapterSetting adapter;
    /**
     * Backing list for the adapter. addData clears and refills this same instance, so the adapter
     * keeps pointing at it and only needs notifyDataSetChanged after a rebuild.
     */
    private ArrayList<ItemSetting> arrayList;

    private NSoftsProgressDialog progressDialog;

    private DBHelper dbHelper;
    private SharedPref sharedPref;
    /**
     * Human-readable total of the internal and external cache directories. initializeCache sets
     * it, and clear_cache forces it to "0 Bytes".
     */
    private String cache_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Boolean.TRUE.equals keeps a null isLandscape from throwing. When it is false or null the
        // orientation is not changed here.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(SettingActivity.this);
        sharedPref = new SharedPref(SettingActivity.this);
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(SettingActivity.this));
        progressDialog = new NSoftsProgressDialog(SettingActivity.this);
        // Neither back nor an outside touch can close the dialog, so it stays up until
        // clear_cache's onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.iv_back_page).setOnClickListener(view -> onBackPressed());

        dbHelper = new DBHelper(SettingActivity.this);

        // The list must exist before initializeCache and addData run, and before
        // setAdapterToListview hands this same reference to the adapter.
        arrayList = new ArrayList<>();
        initializeCache();

        rv = findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        // Four columns, so the sixteen tiles from addData fill four rows.
        GridLayoutManager grid = new GridLayoutManager(this, 4);
        rv.setLayoutManager(grid);

        // Order matters here: addData fills the list before the adapter is created, and rv must
        // already be found or setAdapter would hit null.
        addData();
        setAdapterToListview();
        displayDeviceInfo();

    }

    /**
     * Fills the two labels from DeviceService's info map. A missing view or a missing key leaves
     * that label as laid out. Any exception, including one from DeviceService, is only printed, so
     * the settings grid still works.
     */
    private void displayDeviceInfo() {
        try {
            DeviceService deviceService = new DeviceService(this);
            Map<String, String> deviceInfo = deviceService.getDeviceInfo();
            
            TextView tvMacInfo = findViewById(R.id.tv_mac_info);
            TextView tvKeyInfo = findViewById(R.id.tv_key_info);
            
            if (tvMacInfo != null && deviceInfo.containsKey("mac_address")) {
                tvMacInfo.setText(getString(R.string.act_mac_address) + ": " + deviceInfo.get("mac_address"));
            }
            if (tvKeyInfo != null && deviceInfo.containsKey("device_key")) {
                tvKeyInfo.setText(getString(R.string.act_device_key) + ": " + deviceInfo.get("device_key"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapterToListview() {
        // The click lambda ignores the ItemSetting and forwards only its position.
        adapter = new AdapterSetting(SettingActivity.this, arrayList, (itemSetting, position) -> setOnClick(position));
        rv.setAdapter(adapter);
    }

    /**
     * Dispatches by index into the list built in addData, so positions 0 to 15 must match the
     * order of the add calls there; inserting or moving a tile in addData changes which action
     * every later tile triggers. Each branch catches its own exception, so a failing dialog only
     * prints a stack trace. Positions outside 0 to 15 do nothing.
     */
    private void setOnClick(int position) {

        switch (position) {
            case 0:
                try {
                    new ParentalSetDialog(SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Intent intent = new Intent(SettingActivity.this, UsersListActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    new LanguageDialog(SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // AutomaticDialog serves several settings and picks one by its key string:
                    // "rtl" here, and "live_sort", "stream_format", "automatic" and "time_format"
                    // at positions 10 to 13.
                    new AutomaticDialog(SettingActivity.this, "rtl");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // Positions 4 to 6 reuse HideCategoryDialog for the live, movie and series
                    // content types.
                    new HideCategoryDialog(SettingActivity.this, "live");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    new HideCategoryDialog(SettingActivity.this, "movie");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    new HideCategoryDialog(SettingActivity.this, "series");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7: 
                try {
                    // Positions 7 to 9 open ParentalLockActivity for one content type instead of a
                    // dialog.
                    openEditCategories("live");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8: 
                try {
                    openEditCategories("movie");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9: 
                try {
                    openEditCategories("series");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10: 
                try {
                    new AutomaticDialog(SettingActivity.this, "live_sort");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11: 
                try {
                    new AutomaticDialog(SettingActivity.this, "stream_format");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12: 
                try {
                    new AutomaticDialog(SettingActivity.this, "automatic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13: 
                try {
                    new AutomaticDialog(SettingActivity.this, "time_format");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
             case 14: 
                try {
                    new SubtitleSettingsDialog(SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15: 
                try {
                    // Category locking sits behind ParentalDialog. LockCategoryDialog for live
                    // opens only from onSuccess, and onCancel does nothing, so the user stays on
                    // this screen.
                    new ParentalDialog(SettingActivity.this, new ParentalDialog.ParentalListener() {
                        @Override
                        public void onSuccess() {
                            new LockCategoryDialog(SettingActivity.this, "live");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Passes the content type to ParentalLockActivity as the "type" extra.
     */
    private void openEditCategories(String type) {
        Intent intent = new Intent(SettingActivity.this, ParentalLockActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Runs only when SharedPref reports a logged-in session and otherwise does nothing. It wipes
     * the JSHelper data, then the playlist rows in the database, then the date markers for TV,
     * movie and series. After that it turns off auto-login and the logged flag and blanks every
     * login field with empty strings, false and zeros.
     */
    private void sign_out() {
        if (sharedPref.isLogged()) {
            sharedPref.setLoginType("none");

            new JSHelper(SettingActivity.this).removeAllData();

            dbHelper.removeAllPlaylistData();

            sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
            sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
            sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);

            sharedPref.setIsAutoLogin(false);

            sharedPref.setIsLogged(false);

            sharedPref.setLoginDetails("", "", "", 0, "", "", "", "", "", "", false, "0", 0, "", "", "", "", "", 0, "", "", "");

            Intent intent = new Intent(SettingActivity.this, UsersListActivity.class);

            // NEW_TASK with CLEAR_TASK removes this screen and every earlier one, so back cannot
            // return to screens of the signed-out playlist.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

            Toast.makeText(SettingActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list in place. Clearing first makes repeated calls, such as the one after
     * clear_cache, yield exactly sixteen entries instead of duplicates. The first ItemSetting
     * argument is a one-based id, one more than the position that setOnClick receives.
     */
    private void addData() {
        if (!arrayList.isEmpty()) {
            arrayList.clear();
        }

        arrayList.add(new ItemSetting("1", getString(R.string.parental_control), "", R.drawable.ic_lock));
        arrayList.add(new ItemSetting("2", getString(R.string.change_playlist), "", R.drawable.ic_playlist));
        arrayList.add(new ItemSetting("3", getString(R.string.change_language), "", R.drawable.ic_link));
        arrayList.add(new ItemSetting("4", getString(R.string.rtl_support), "", R.drawable.ic_grid_view));
        arrayList.add(new ItemSetting("5", getString(R.string.hide_live_categories), "", R.drawable.ic_reset));
        arrayList.add(new ItemSetting("6", getString(R.string.hide_vod_categories), "", R.drawable.ic_reset));
        arrayList.add(new ItemSetting("7", getString(R.string.hide_series_categories), "", R.drawable.ic_reset));
        arrayList.add(new ItemSetting("8", getString(R.string.clear_history_channels), "", R.drawable.ic_one_ui_tv));
        arrayList.add(new ItemSetting("9", getString(R.string.clear_history_movies), "", R.drawable.ic_one_ui_movie));
        arrayList.add(new ItemSetting("10", getString(R.string.clear_history_series), "", R.drawable.ic_one_ui_series));
        arrayList.add(new ItemSetting("11", getString(R.string.live_channel_sort), "", R.drawable.ic_filter_list));
        arrayList.add(new ItemSetting("12", getString(R.string.live_stream_format), "", R.drawable.ic_video_circle));
        arrayList.add(new ItemSetting("13", getString(R.string.automatic), "", R.drawable.ic_autorenew));
        arrayList.add(new ItemSetting("14", getString(R.string.time_format), "", R.drawable.ic_timer));
        arrayList.add(new ItemSetting("15", getString(R.string.subtitle_settings), "", R.drawable.ic_note));
        arrayList.add(new ItemSetting("16", getString(R.string.lock_category), "", R.drawable.ic_lock));

    }

    /**
     * Adds the internal and external cache sizes. getExternalCacheDir can return null when
     * external storage is unavailable, and getDirSize counts null as 0. For example, 2048 bytes
     * internal plus a null external directory formats 2048.
     */
    private void initializeCache() {
        long cacheBytes = 0;

        cacheBytes += getDirSize(getCacheDir());
        cacheBytes += getDirSize(getExternalCacheDir());

        cache_size = ApplicationUtil.readableFileSize(cacheBytes);
    }

    /**
     * Recursively adds up the file lengths under dir. A null dir, a listFiles that returns null or
     * a caught exception leaves only what was summed so far. For example, a folder with a
     * 1000-byte file and a subfolder holding a 500-byte file returns 1500.
     */
    private long getDirSize(File dir) {
        long size = 0;

        try {
            if (dir != null && dir.listFiles() != null) {
                for (File file : Objects.requireNonNull(dir.listFiles())) {
                    // An entry that is neither a directory nor a regular file adds nothing.
                    if (file != null && file.isDirectory()) {
                        size += getDirSize(file);
                    } else if (file != null && file.isFile()) {
                        size += file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    private void clear_cache() {
        // Deletion runs in doInBackground, off the main thread. The dialog, cache_size and adapter
        // are touched only in onPreExecute and onPostExecute, which run on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // deleteQuietly removes each directory tree and swallows its own I/O errors
                    // instead of throwing.
                    FileUtils.deleteQuietly(getCacheDir());
                    FileUtils.deleteQuietly(getExternalCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();

                // The size is set directly rather than measured again.
                cache_size = "0 Bytes";

                // addData refills the list the adapter already holds, so notifying is enough. The
                // null check covers a run before setAdapterToListview.
                addData();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Cancelling a dialog that is still showing before super.onDestroy keeps its window from
        // leaking when the screen closes mid-task.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        try {
            // Closes the DBHelper created in onCreate. The try block keeps a failing close from
            // skipping super.onDestroy.
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of BACK is consumed. It returns true so the framework does not handle
        // it again, and every other key goes to super.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the back icon and onKeyDown share the default back behaviour.
        super.onBackPressed();
    }

}
