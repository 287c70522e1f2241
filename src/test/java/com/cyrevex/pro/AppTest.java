package com.cyrevex.pro;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevex.pro.Util.AppCache;
import com.cyrevex.pro.Util.AppEventBus;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.player.PlayerManager;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.asyncTask.LoadMovies;
import com.cyrevex.pro.asyncTask.LoadSeries;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.interfaces.SuccessListener;
import com.cyrevex.pro.service.ConfigService;
import com.cyrevex.pro.service.DeviceService;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app under Robolectric on a TV-sized screen, with the stand-ins of stubs/ (started by
 * stubs/run.sh) and the app's process-wide singletons reset before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class AppTest {
    /** The panel stand-in, as a user would type its address. */
    protected static final String PANEL = "http://127.0.0.1:" + System.getProperty("stub.port", "18443");
    protected static final File STUB_DIR = new File(System.getProperty("stub.dir", "/tmp/cyrevex-stubs"));

    protected Application app;
    private long logStart;
    private boolean wroteSettings;
    private final Locale locale = Locale.getDefault();

    @Before
    public void resetProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{AppCache.class, AppEventBus.class, DBHelper.class, ConfigService.class,
                PlayerManager.class}) dropInstance(c);
        Callback.isLandscape = false;
        Callback.isAppOpen = false;
        Callback.isAppUpdate = false;
        Callback.app_new_version = 1;
        Callback.arrayListLive = new ArrayList<>();
        Callback.playPosLive = 0;
        Callback.successLive = Callback.successMovies = Callback.successSeries = "0";
        Callback.unlockedCategories = new HashSet<>();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        logStart = new File(STUB_DIR, "requests.log").length();
    }

    /** Drops the singleton of the class, as a new process would start without it. */
    protected static void dropInstance(Class<?> c) throws Exception {
        java.lang.reflect.Field field = c.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** LanguageConfig sets the JVM's default locale (for Arabic); the remote settings go back to the stand-in's file. */
    @After
    public void restore() {
        Locale.setDefault(locale);
        if (wroteSettings) new File(STUB_DIR, "settings_override.json").delete();
    }

    /** Merged over the remote settings stand-in's file until the test ends. */
    protected void remoteSettings(String json) {
        wroteSettings = true;
        try {
            Files.write(new File(STUB_DIR, "settings_override.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper for the given app time while the background threads (tasks, network) work. */
    protected void settle(long millis) {
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (real time for the background work, at most 20 s). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one started last, which must be of the class. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The activity that the given one started last, or null. */
    protected static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The texts of all shown TextViews below the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the ImageView shows. */
    protected static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The request lines ("METHOD host path") that the stand-ins received since the test began. */
    protected String stubRequests() {
        File log = new File(STUB_DIR, "requests.log");
        if (!log.exists()) return "";
        try {
            byte[] all = Files.readAllBytes(log.toPath());
            return new String(all, (int) Math.min(logStart, all.length), (int) Math.max(0, all.length - logStart), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the panel stand-in got a request for the path (with its query, if any) since the test began. */
    protected boolean requested(String path) {
        return stubRequests().contains(" " + PANEL.substring(7) + " " + path + "\n");
    }

    /** Gives the device the key and MAC that DeviceService keeps. */
    protected void device(String key, String mac) {
        ApplicationUtil.getSharedPref(app).putString(DeviceService.K_KEY_DEVICE_KEY, key);
        ApplicationUtil.getSharedPref(app).putString(DeviceService.K_KEY_MAC_ADDRESS, mac);
    }

    /** Logged in as UsersListActivity leaves a panel user; the home screen's own login fills in the panel's details. */
    protected void login(String server, String user, String password) {
        SharedPref pref = new SharedPref(app);
        pref.setLoginDetails(user, password, "", 1, "", "", "", "", "", "", false, "", 0, server,
                "", "", "", "", 0, "", "", "");
        pref.setIsLogged(true);
        pref.setAnyName("Demo");
    }

    /** demo of the panel stand-in logged in, with the chosen catalogues stored as the home screen stores them. */
    protected void connect(boolean live, boolean movies, boolean series) {
        login(PANEL, "demo", "demo123");
        for (String end : load(live, movies, series)) assertEquals("1", end);
    }

    /** Runs the home screen's loaders of the chosen catalogues, keeping the date of each that loads; returns their ends. */
    protected List<String> load(boolean live, boolean movies, boolean series) {
        SharedPref pref = new SharedPref(app);
        List<String> ends = new ArrayList<>();
        class End implements LiveListener, SuccessListener {
            final String tag;
            End(String tag) { this.tag = tag; }
            public void onStart() {}
            public void onEnd(String success) {
                if (success.equals("1")) pref.setCurrentDate(tag);
                ends.add(success);
            }
            public void onCancel(String success) { ends.add(success); }
        }
        if (live) new LoadLive(app, new End(Callback.TAG_TV)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (movies) new LoadMovies(app, new End(Callback.TAG_MOVIE)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (series) new LoadSeries(app, new End(Callback.TAG_SERIES)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        int count = (live ? 1 : 0) + (movies ? 1 : 0) + (series ? 1 : 0);
        waitUntil(() -> ends.size() == count);
        return ends;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
