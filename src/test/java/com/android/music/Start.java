package com.android.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.music.discplus.ShadowRomResources;
import com.android.music.list.activity.MpMainTabActivityTest;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: Robolectric hosts the app as Android would. It creates the application from the
 * manifest, launches the launcher activity (or -Dactivity=class), follows the activities that it
 * starts, prints the texts on screen and saves a screenshot under target/. -Dextras="k=v;b/k=int:2"
 * passes extras the way callers do: a string (or int:, long:, bool: value), "b/k" inside bundle b;
 * -Dwait=ms lets background work (network tasks) answer before the screen is read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRomResources.class)
public class Start {

    @Test
    public void start() throws Exception {
        localserver.LocalServer.start();
        // The device's media provider answers the list screens' media-scanner query (Robolectric's cannot).
        Robolectric.setupContentProvider(MpMainTabActivityTest.IdleScanner.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
            intent = main;
        } else {
            intent = new Intent();
            putExtras(intent, System.getProperty("extras", ""));
        }
        Activity activity = null;
        for (int hop = 0; hop < 4 && name != null; hop++) {
            intent.setClassName(app, name);
            System.out.println("activity: " + name);
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (long waited = 0; waited < Long.getLong("wait", 0); waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            intent = next;
            name = next.getComponent().getClassName();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void putExtras(Intent intent, String extras) {
        for (String entry : extras.split(";")) {
            if (entry.indexOf('=') < 0) continue;
            String key = entry.substring(0, entry.indexOf('='));
            String value = entry.substring(entry.indexOf('=') + 1);
            Bundle bundle = new Bundle();
            if (key.contains("/")) {
                String name = key.substring(0, key.indexOf('/'));
                bundle = intent.getBundleExtra(name) != null ? intent.getBundleExtra(name) : new Bundle();
                intent.putExtra(name, bundle);
                key = key.substring(key.indexOf('/') + 1);
            }
            if (value.startsWith("int:")) bundle.putInt(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("long:")) bundle.putLong(key, Long.parseLong(value.substring(5)));
            else if (value.startsWith("bool:")) bundle.putBoolean(key, Boolean.parseBoolean(value.substring(5)));
            else bundle.putString(key, value);
            if (!entry.substring(0, entry.indexOf('=')).contains("/")) intent.putExtras(bundle);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
