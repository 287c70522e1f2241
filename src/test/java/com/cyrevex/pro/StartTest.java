package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.SharedPrefHelper;
import com.cyrevex.pro.activity.ActivationActivity;
import com.cyrevex.pro.activity.DialogActivity;
import com.cyrevex.pro.activity.SplashActivity;
import com.cyrevex.pro.item.DeviceResponse;
import com.cyrevex.pro.service.ConfigService;
import com.cyrevex.pro.service.DeviceService;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** Issue 4: app start (splash), device activation screen, language and layout direction. */
public class StartTest extends AppTest {
    private static final String MAC = "([0-9A-F]{2}:){5}[0-9A-F]{2}";
    /** Runs the splash to its end with the given remote settings (or none) and returns the screen it opened. */
    private Intent runSplash(String settings) {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        waitUntil(() -> {
            // written again while waiting: a test run in another process deletes the file when it starts or ends
            if (settings != null) remoteSettings(settings);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The activation screen once its status check has been shown. */
    private ActivationActivity activation() {
        ActivationActivity screen = start(ActivationActivity.class);
        waitUntil(() -> screen.findViewById(R.id.pb_activation).getVisibility() == View.GONE);
        return screen;
    }

    private SharedPrefHelper store() {
        return ApplicationUtil.getSharedPref(app);
    }

    /** Job 1: the first start goes straight to activation; the next one asks the backend and lands there too. */
    @Test
    public void startLandsOnActivationBehindTheLicenceCheck() {
        Intent first = runSplash(null);
        assertEquals(ActivationActivity.class.getName(), target(first));
        assertFalse(new SharedPref(app).getIsFirst());
        assertNull(store().getString(DeviceService.K_KEY_LAST_STATUS, null));
        // the about details of the remote settings were stored
        assertEquals("https://config-host.example/",
                app.getSharedPreferences("setting_app", 0).getString("app_website", null));

        new SharedPref(app).setIsRTL(true); // a later start keeps the stored RTL choice over the remote one
        Intent second = runSplash(null);
        assertTrue(new SharedPref(app).getIsRTL());
        assertEquals(ActivationActivity.class.getName(), target(second));
        assertTrue(store().getString(DeviceService.K_KEY_LAST_STATUS, "").contains("inactive"));
    }

    /** The splash checks update, then maintenance, then first run, and shows each notice through DialogActivity;
     *  the update notice shows the settings' description at full width, and only "Update now" opens their link. */
    @Test
    public void splashChecksUpdateThenMaintenanceBeforeFirstRun() {
        Intent upgrade = runSplash("{\"app_update\":{\"status\":true,\"version\":\"7\"},\"features\":{\"maintenance\":true}}");
        assertEquals(DialogActivity.class.getName(), target(upgrade));
        assertEquals("upgrade", upgrade.getStringExtra("from"));
        for (int button : new int[]{R.id.tv_cancel, R.id.iv_close, R.id.tv_do}) {
            DialogActivity notice = start(DialogActivity.class, upgrade);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View desc = dialog.findViewById(R.id.tv_upgrade_desc);
            assertTrue(desc.getWidth() > 0 && ((View) desc.getParent()).getWidth() > 200);
            assertEquals(Arrays.asList(app.getString(R.string.its_time_to_upgrade), "Close",
                    "This version brings fixes and improvements.", app.getString(R.string.cancel),
                    app.getString(R.string.update_now)), texts(dialog));
            dialog.findViewById(button).performClick();
            assertTrue(notice.isFinishing());
            Intent next = shadowOf(notice).getNextStartedActivity();
            if (button != R.id.tv_do) assertNull(next);
            else assertEquals("https://config-host.example/download", next.getDataString());
        }
        shadowOf(app).checkActivities(true); // no app here opens the link: the notice closes as cancelled
        DialogActivity noApp = start(DialogActivity.class, upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_do).performClick();
        assertTrue(noApp.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).checkActivities(false);

        Intent maintenance = runSplash("{\"features\":{\"maintenance\":true,\"rtl\":true}}");
        assertEquals("maintenance", maintenance.getStringExtra("from"));
        assertTrue(new SharedPref(app).getIsFirst());
        assertTrue(new SharedPref(app).getIsRTL()); // the first run takes the remote RTL flag
        DialogActivity notice = start(DialogActivity.class, maintenance);
        assertTrue(texts(notice.getWindow().getDecorView()).contains(app.getString(R.string.temporarily_down_for_maintenance)));
        notice.findViewById(R.id.tv_exit).performClick();
        assertTrue(notice.isFinishing());
    }

    /** Job 2: identity, backend status, OK asks again, the website opens, Cancel closes. */
    @Test
    public void activationScreenShowsIdentityAndStatus() {
        ActivationActivity screen = activation();
        String mac = text(screen, R.id.tv_mac_address), key = text(screen, R.id.tv_device_key);
        assertTrue(mac, mac.matches(MAC));
        assertFalse(key.isEmpty());
        assertEquals(app.getString(R.string.act_not_activated), text(screen, R.id.tv_status_title));
        assertEquals(app.getString(R.string.act_continue_desc), text(screen, R.id.tv_status_subtitle));

        store().putString(DeviceService.K_KEY_LAST_STATUS, null);
        screen.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> screen.findViewById(R.id.pb_activation).getVisibility() == View.GONE);
        assertNotNull(store().getString(DeviceService.K_KEY_LAST_STATUS, null));
        assertEquals(app.getString(R.string.act_not_activated), text(screen, R.id.tv_status_title));

        screen.findViewById(R.id.tv_website_url).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(ConfigService.getInstance(app).getAppWebsite(), web.getDataString());
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());

        ActivationActivity again = activation();
        assertEquals(mac, text(again, R.id.tv_mac_address));
        assertEquals(key, text(again, R.id.tv_device_key));
    }

    /** Job 3: language "ar" with RTL on gives a right-to-left screen. */
    @Test
    public void arabicWithRtlLaysScreensOutRightToLeft() {
        SharedPref pref = new SharedPref(app);
        pref.setLanguage("ar");
        pref.setIsRTL(true);
        Intent intent = new Intent(app, DialogActivity.class).putExtra("from", "maintenance");
        DialogActivity screen = start(DialogActivity.class, intent);
        assertEquals("ar", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.findViewById(R.id.tv_exit).getLayoutDirection());
    }

    /** Cache before asset before empty defaults; a remote answer with data replaces both and is cached. */
    @Test
    public void configPrecedenceAndDefaults() throws Exception {
        store().putString("config_cache", "{\"data\":{\"app_details\":{\"website\":\"https://cache.example\"},"
                + "\"app_update\":{\"version\":\"v2.5\"}}}");
        ConfigService config = ConfigService.getInstance(app);
        assertEquals("https://cache.example", config.getAppWebsite());
        assertEquals(25, config.getLatestVersion());
        assertEquals("cyreVex", config.getAppName());
        assertTrue(config.isScreenshotEnabled() && config.isApkEnabled());
        assertFalse(config.isMaintenance() || config.isRTL() || config.isUpdateAvailable());
        assertEquals(1, config.getDefaultTheme());

        store().putString("config_cache", "{broken");
        assertEquals("https://cyrevex.example", fresh().getAppWebsite());
        assertTrue(store().getString("config_cache", "").contains("cyrevex.example"));

        fresh().syncRemoteConfig();
        assertEquals("https://config-host.example/", fresh().getAppWebsite());
    }

    private ConfigService fresh() throws Exception {
        dropInstance(ConfigService.class);
        return ConfigService.getInstance(app);
    }

    /** isStatusActive's accepted forms, and DeviceResponse reading the top level before its data block. */
    @Test
    public void statusRulesAndResponseFallbacks() {
        for (String s : new String[]{"Active", " 1.0", "TRUE", "trial", "ok"}) assertTrue(s, DeviceService.isStatusActive(s));
        for (String s : new String[]{null, "", "null", "inactive", "expired", "0", "10"}) assertFalse(s, DeviceService.isStatusActive(s));

        Gson gson = new Gson();
        assertTrue(DeviceService.isStatusActive(gson.fromJson("{\"status\":1}", DeviceResponse.class).getStatus()));
        DeviceResponse nested = gson.fromJson("{\"playlists\":[],\"data\":{\"status\":\" active \",\"expires_at\":\"2030-01-01\","
                + "\"device_uuid\":\"u1\",\"playlists\":[{\"id\":\"7\"}]}}", DeviceResponse.class);
        assertEquals("active", nested.getStatus());
        assertEquals("2030-01-01", nested.getExpiryDate());
        assertEquals("u1", nested.getDeviceUuid());
        assertEquals("7", nested.getPlaylists().get(0).getId());
        assertEquals("inactive", gson.fromJson("{\"status\":\"inactive\",\"data\":{\"status\":\"active\"}}",
                DeviceResponse.class).getStatus());
        DeviceResponse empty = gson.fromJson("{}", DeviceResponse.class);
        assertEquals("", empty.getStatus());
        assertNull(empty.getPlaylists());
    }

    /** The identity stays the same across services, backend checks and a lost key/MAC store. */
    @Test
    public void deviceInfoKeepsTheSameIdentity() {
        Map<String, String> info = new DeviceService(app).getDeviceInfo();
        DeviceService service = new DeviceService(app);
        DeviceResponse status = service.checkDeviceStatus();
        assertFalse(DeviceService.isStatusActive(status.getStatus()));
        assertEquals(info, service.getDeviceInfo());

        store().putString(DeviceService.K_KEY_MAC_ADDRESS, "");
        Map<String, String> again = new DeviceService(app).getDeviceInfo();
        assertEquals(info.get("mac_address"), again.get("mac_address"));
        assertEquals(info.get("device_key"), again.get("device_key"));
    }
}
