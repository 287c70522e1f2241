/*
 * Runs the launch sequence and then hands off to a next screen. After a two-second delay it loads
 * the remote configuration through LoadAbout and then chooses one of four paths: an upgrade or
 * maintenance DialogActivity, the activation screen on the first run, or a device-status check on
 * a worker thread. An active device goes on to a playlist step. With no logged-in user this starts
 * the demo login or opens the saved-users list. An M3U login opens the themed main screen
 * directly, and an Xtream login is checked again with LoadData when online. Each completion
 * callback checks isFinishing first, so a closed splash does not navigate.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.NetworkUtils;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.DemoHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.asyncTask.LoadAbout;
import com.cyrevex.pro.asyncTask.LoadData;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.AboutListener;
import com.cyrevex.pro.interfaces.DataListener;
import com.cyrevex.pro.item.DeviceResponse;
import com.cyrevex.pro.service.DeviceService;

import org.json.JSONArray;

public class SplashActivity extends BaseActivity {
    private DeviceService deviceService;
    private Helper helper;
    private ProgressBar pb;
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake during the delay and the network checks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);
        hideStatusBar();
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));
        this.helper = new Helper(this);
        this.sharedPref = new SharedPref(this);
        this.deviceService = new DeviceService(this);
        this.pb = findViewById(R.id.pb_splash);
        _startStartupLogic();
    }

    private void _startStartupLogic() {
        // The handler runs on the main looper, so _loadConfig starts on the main thread after 2000
        // ms. The isFinishing check skips it if the user left during the wait.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                _loadConfig();
            }
        }, 2000);
    }

    private void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void _loadConfig() {
        // onEnd ignores its success, verifyStatus and msg arguments and decides from Callback and
        // SharedPref state instead.
        new LoadAbout(this, new AboutListener() { 
            @Override
            public void onStart() {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String success, String verifyStatus, String msg) {
                
                if (isFinishing()) return;
                
                // Version Check Logic
                if (Callback.isAppUpdate && Callback.app_new_version != 1) {
                    // Priority is fixed: an upgrade wins over maintenance, and both win over the
                    // activation checks.
                    _openDialogActivity("upgrade");
                } else if (sharedPref.getIsMaintenance()) {
                    _openDialogActivity("maintenance");
                } else {
                    // ★★★ CHECK FIRST RUN (ACTIVATION FLOW) ★★★
                    if (sharedPref.getIsFirst()) {
                        // The flag is cleared before navigating, so the next launch takes the
                        // status-check path.
                        sharedPref.setIsFirst(false);
                        _navigate(ActivationActivity.class);
                    } else {
                        _checkActivationGate();
                    }
                }
            }
        }).execute();
    }

    // ★★★ DEVICE STATUS CHECK ★★★
    private void _checkActivationGate() {
        pb.setVisibility(View.VISIBLE);
        // checkDeviceStatus runs on a plain thread off the main thread. Every view and navigation
        // change happens inside runOnUiThread.
        new Thread(() -> {
            // Query device status
            DeviceResponse response = deviceService.checkDeviceStatus();

            runOnUiThread(() -> {
                if (isFinishing()) return;
                pb.setVisibility(View.GONE);

                // A null response is treated the same as an inactive status and sends the user to
                // activation.
                if (response != null && DeviceService.isStatusActive(response.getStatus())) {
                    // LICENSE VALID
                    sharedPref.setIsActivated(true);
                    _checkPlaylistConnectionGate();
                } else {
                    // NOT ACTIVE -> Go to Code Entry
                    sharedPref.setIsActivated(false);
                    _navigate(ActivationActivity.class);
                }
            });
        }).start();
    }

    // ★★★ PLAYLIST CONNECTION CHECK ★★★
    private void _checkPlaylistConnectionGate() {
        // Is User Logged In?
        boolean hasUser = sharedPref.isLogged() && !sharedPref.getUserName().isEmpty();

        // A user counts only when the logged flag is set and the stored user name is not empty.
        if (!hasUser) {
            // User NOT Logged In
            DBHelper db = DBHelper.getInstance(this);
            
            // No saved users -> demo login
            if (db.loadUsersDB().isEmpty()) {
                DemoHelper.handleDemoLogin(this);
            } else {
                // Existing Users -> Select/Add Playlist
                _navigate(UsersListActivity.class);
            }
        } else {
            // User IS Logged In
            if (sharedPref.isM3uLogin()) {
                // M3U Mode -> Direct Entry
                ApplicationUtil.openThemeActivity(this);
            } else {
                // Xtream Mode -> Silent Auth Check
                _performSilentLogin();
            }
        }
    }

    // ★★★ SILENT LOGIN CHECK ★★★
    private void _performSilentLogin() {
        // Without a connection the Xtream check is skipped and the stored login is used as is.
        if (NetworkUtils.isConnected(this)) {
            new LoadData(this, new DataListener() {
                @Override
                public void onStart() {
                    pb.setVisibility(View.VISIBLE);
                }
                @Override
                public void onEnd(String success, JSONArray categoryArray, JSONArray userDataArray, JSONArray serverInfoArray) {
                    if (isFinishing()) return;
                    pb.setVisibility(View.GONE);

                    // Both "1" and "2" count as success. Any other value, null included, returns
                    // to the users list.
                    if ("1".equals(success) || "2".equals(success)) {
                        ApplicationUtil.openThemeActivity(SplashActivity.this);
                    } else {
                        // Login failed -> Back to playlist list
                        _navigate(UsersListActivity.class);
                    }
                }
            }).execute();
        } else {
            // Offline Mode -> Trust Cache
            ApplicationUtil.openThemeActivity(this);
        }
    }

    private void _navigate(Class<?> target) {
        Intent intent = new Intent(this, target);
        // CLEAR_TOP with NEW_TASK, followed by finish, keeps the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void _openDialogActivity(String type) {
        // Only CLEAR_TOP is set here. The "from" extra tells DialogActivity whether this is
        // "upgrade" or "maintenance".
        Intent intent = new Intent(this, DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", type);
        startActivity(intent);
        finish();
    }
}
