package com.cyrevex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app the way Android's launcher does, with Robolectric as its host: resolves the MAIN/LAUNCHER
 * activity of the compiled manifest, lets the clock and the background work run, follows every activity
 * that the app starts, prints each screen, the visible texts of the last one, and saves its screenshot as
 * target/launch.png. Run with the stand-ins of stubs/ (see README): bash stubs/run.sh mvn -q test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Activity activity = open(launcher.setClassName(app, found.get(0).activityInfo.name));
        for (int round = 0; round < 40; round++) {
            settle(1000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
                round = 0;
            } else if (round > 12) {
                break;
            }
        }
        System.out.println("Final screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        for (String text : texts(root)) if (!text.isEmpty()) System.out.println("  text: " + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/launch.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + cls.getSimpleName());
        return start(cls, intent);
    }
}
