/*
 * Shows whether this device is activated and lets the user continue or retry. On create, one
 * background thread runs the device status check and the device info lookup. It then posts the
 * result to the main thread, which fills in the MAC and key texts, the title, the subtitle and the
 * OK button label, and stores the activation flag in SharedPref. The isActive field set by
 * updateUI decides what OK does later. An active device moves on to the theme screen or the user
 * list, depending on the saved login, while an inactive one repeats the check.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.item.DeviceResponse;
import com.cyrevex.pro.service.ConfigService;
import com.cyrevex.pro.service.DeviceService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Activity to handle device activation status and show info.
 */
public class ActivationActivity extends BaseActivity {

    private TextView tvTitle, tvSubtitle, tvMac, tvDeviceKey, tvWebsite;
    private Button btnOk, btnCancel;
    private ProgressBar progressBar;
    private DeviceService deviceService;
    private ConfigService configService;
    private SharedPref sharedPref;
    /**
     * Written on the executor thread and read on the main thread in updateUI, which runs only
     * after the background work has posted its result.
     */
    private Map<String, String> deviceInfo;
    /**
     * Stays false until a non-null status response says the device is active, so OK means "retry"
     * until then.
     */
    private boolean isActive = false;
    /**
     * Time of the last accepted OK click, used by the debounce in handleContinue.
     */
    private long lastClickTime = 0;

    /**
     * A single thread makes repeated loadInitialData calls run one at a time in submission order;
     * onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        // Callback.isLandscape is a Boolean that may be null, and Boolean.TRUE.equals treats null
        // as false.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);

        deviceService = new DeviceService(this);
        configService = ConfigService.getInstance(this);
        sharedPref = new SharedPref(this);

        initViews();

        loadInitialData();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_status_title);
        tvSubtitle = findViewById(R.id.tv_status_subtitle);
        tvMac = findViewById(R.id.tv_mac_address);
        tvDeviceKey = findViewById(R.id.tv_device_key); 
        tvWebsite = findViewById(R.id.tv_website_url);

        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.pb_activation);

        setupFocusEffects(btnOk);
        setupFocusEffects(btnCancel);
        setupFocusEffects(tvWebsite);

        btnOk.setOnClickListener(v -> handleContinue());
        btnCancel.setOnClickListener(v -> finish());

        // The URL is captured by the click lambda, and the browser intent is fired only when it is
        // non-null and non-empty.
        String websiteUrl = configService.getAppWebsite();
        if (tvWebsite != null) {
            tvWebsite.setText(websiteUrl);
            tvWebsite.setOnClickListener(v -> {
                if (websiteUrl != null && !websiteUrl.isEmpty()) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(websiteUrl));
                    startActivity(i);
                }
            });
        }
    }

    private void loadInitialData() {
        // Besides showing progress, a visible bar tells onResume that loading is still running and
        // focus should not be forced yet.
        progressBar.setVisibility(View.VISIBLE);
        executor.execute(() -> {
            // Check device status and load device info off the main thread
            com.cyrevex.pro.item.DeviceResponse response = deviceService.checkDeviceStatus();
            
            deviceInfo = deviceService.getDeviceInfo();

            mainHandler.post(() -> {
                // Skips view updates if the activity began finishing while the background check
                // ran.
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    updateUI(response);
                }
            });
        });
    }

    private void updateUI(com.cyrevex.pro.item.DeviceResponse response) {
        // With no device info, the MAC and key texts keep whatever they showed before.
        if (deviceInfo != null) {
            tvMac.setText(deviceInfo.get("mac_address"));
            tvDeviceKey.setText(deviceInfo.get("device_key"));
        }
        
        // A null response leaves the title, the subtitle, isActive and the stored flag unchanged,
        // but the focus request below still runs.
        if (response != null) {
            String rawStatus = response.getStatus();
            isActive = DeviceService.isStatusActive(rawStatus);
            
            if (isActive) {
                sharedPref.setIsActivated(true);
                // Status is Active - Show remaining days
                String remainingDays = parseExpiry(response.getExpiryDate());
                tvTitle.setText(remainingDays != null ? remainingDays : getString(R.string.act_sub_active));
                tvSubtitle.setText(R.string.act_manage_desc);
                btnOk.setText(R.string.continue_btn);
            } else {
                // Status is NOT Active - Show expired or not activated
                sharedPref.setIsActivated(false);
                String statusLower = rawStatus.toLowerCase();
                // Matching is case-insensitive, so a status such as "Expired" or "MAC_EXPIRED"
                // shows the expired message and any other inactive status shows "not activated".
                tvTitle.setText(statusLower.contains("expired") 
                        ? R.string.act_mac_expired : R.string.act_not_activated);
                tvSubtitle.setText(R.string.act_continue_desc);
                btnOk.setText(R.string.ok);
            }
        }
        
        // Give the OK button focus for D-pad navigation
        btnOk.post(() -> {
            // Posting defers the focus request until the button is laid out, so D-pad focus
            // actually lands on it.
            if (btnOk.getVisibility() == View.VISIBLE) {
                btnOk.setFocusable(true);
                btnOk.setFocusableInTouchMode(true);
                btnOk.requestFocus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refocuses OK only once loading has finished; the 200 ms delay lets the resumed window
        // settle first.
        if (btnOk != null && progressBar.getVisibility() == View.GONE) {
            btnOk.postDelayed(() -> btnOk.requestFocus(), 200);
        }
    }

    /**
     * Focused views grow to 110% over 200 ms and shrink back to 100% when they lose focus; only
     * buttons also change elevation, from 2 to 8.
     */
    private void setupFocusEffects(View view) {
        if (view == null) return;
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
                if (v instanceof Button) v.setElevation(8f);
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                if (v instanceof Button) v.setElevation(2f);
            }
        });
    }

    /**
     * Accepts Unix seconds, optionally ending in ".0", or a yyyy-MM-dd date, and returns a "days
     * remaining" string or null. For example, an expiry 2.5 days ahead truncates to "2 days", and
     * a past date is clamped to "0 days". Unparseable input returns null, so the caller falls back
     * to the generic active text.
     */
    private String parseExpiry(String expiryDate) {
        if (expiryDate == null || expiryDate.isEmpty() || "null".equals(expiryDate)) return null;
        try {
            Date expiry;
            // For example, "86400.0" matches, loses its ".0", and becomes 86400 s × 1000 =
            // 86,400,000 ms since the epoch.
            if (expiryDate.matches("^\\d+(\\.0)?$")) {
                long timestamp = Long.parseLong(expiryDate.replaceAll("\\.0$", ""));
                expiry = new Date(timestamp * 1000);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                expiry = sdf.parse(expiryDate);
            }
            if (expiry != null) {
                long diffInMs = expiry.getTime() - System.currentTimeMillis();
                long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMs);
                if (diffInDays < 0) diffInDays = 0;
                return getString(R.string.act_remaining_days, diffInDays + " days");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void handleContinue() {
        // Debounce - prevent double click
        long currentTime = System.currentTimeMillis();
        // Any click within 1000 ms of the last accepted one is ignored.
        if (currentTime - lastClickTime < 1000) return;
        lastClickTime = currentTime;

        if (isActive) {
            // Only navigate to Home if user is already logged in via SharedPref.
            boolean hasCompletedLogin = sharedPref.isLogged() && !sharedPref.getUserName().isEmpty();
            
            if (hasCompletedLogin) {
                //  Already logged in → go directly to Home/Theme
                ApplicationUtil.openThemeActivity(this);
            } else {
                //  Not logged in → go to UsersListActivity
                Intent intent = new Intent(this, UsersListActivity.class);
                // CLEAR_TOP with NEW_TASK, followed by finish, keeps this screen out of the back
                // stack on the user-list path; the theme path does not call finish here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // MAC is not active → just refresh the status
            loadInitialData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running check; any result already posted is still guarded by
        // the isFinishing check.
        executor.shutdownNow();
    }
}
