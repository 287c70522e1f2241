package com.cyrevex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevex.pro.callback.Callback;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

    @Before
    public void resetProcess() throws Exception {
        for (String name : new String[]{"com.cyrevex.pro.Util.AppCache", "com.cyrevex.pro.Util.AppEventBus",
                "com.cyrevex.pro.Util.helper.DBHelper", "com.cyrevex.pro.service.ConfigService",
                "com.cyrevex.pro.Util.player.PlayerManager"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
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

    @After
    public void dropSettings() {
        if (wroteSettings) new File(STUB_DIR, "settings_override.json").delete();
    }

    /** Merged over the remote settings stand-in's file until the test ends. */
    protected void remoteSettings(String json) throws Exception {
        wroteSettings = true;
        Files.write(new File(STUB_DIR, "settings_override.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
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
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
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

    /** The request lines ("METHOD host path") that the stand-ins received since the test began. */
    protected String stubRequests() throws Exception {
        File log = new File(STUB_DIR, "requests.log");
        if (!log.exists()) return "";
        byte[] all = Files.readAllBytes(log.toPath());
        return new String(all, (int) Math.min(logStart, all.length), (int) Math.max(0, all.length - logStart), StandardCharsets.UTF_8);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
