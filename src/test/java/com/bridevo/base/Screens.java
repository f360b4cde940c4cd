package com.bridevo.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevo.base.config.WebConfig;
import com.bridevo.server.BackendServer;
import com.qiniu.android.c.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: the backend stand-in pointed at by WebConfig, waiting on the
 * main looper while requests run, and reading what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the backend stand-in and points the app's domains at it. */
    public static BackendServer startServer() throws IOException {
        BackendServer server = new BackendServer().start();
        String url = server.url();
        WebConfig.sDomain = url;
        WebConfig.sDomainWww = url;
        WebConfig.Www = url;
        WebConfig.sDomainPay = url + "pay/";
        WebConfig.sDomainMuaiManage = url + "image/";
        WebConfig.sDomainMuaiImage = url + "image/";
        WebConfig.sDomainMuaiSound = url + "sound/";
        n.sUploadHost = url + "upload/";
        return server;
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app's clock run on by the given time, running what was posted meanwhile. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the activity to start another one, and returns that Intent (or null). */
    public static Intent nextStarted(Activity activity, long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** The texts of the visible TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
