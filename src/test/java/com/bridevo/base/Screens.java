package com.bridevo.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevo.base.activity.RegisterActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.server.BackendServer;
import com.qiniu.android.c.n;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    /**
     * Starts the backend stand-in and points the app's domains at it. A new backend knows no
     * session, so the app starts logged out.
     */
    public static BackendServer startServer() throws IOException {
        Config.setUserToken(null);
        Config.setUserId(null);
        Config.setUserPower(null);
        BackendServer server = new BackendServer().start();
        String url = server.url();
        WebConfig.sDomain = url;
        WebConfig.sDomainWww = url;
        WebConfig.Www = url;
        WebConfig.sDomainPay = url + "pay/";
        WebConfig.sDomainMuaiManage = url + "image/";
        WebConfig.sDomainMuaiImage = url + "image/";
        WebConfig.sDomainMuaiSound = url + "sound/";
        WebConfig.sWebSocketServer = server.startChat();
        n.sUploadHost = url + "upload/";
        return server;
    }

    /**
     * Runs the main looper until the condition holds (background requests post their results there).
     * The timeout counts real time slept: in this package System's clock is Robolectric's, which
     * stands still here.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited > timeoutMs) {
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

    /** Taps the view as a user would, then runs what the tap posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger sideways across the view from its centre, by dx pixels. */
    public static void drag(View view, float dx) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], i == 0 ? x : x + dx, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible TextView (or Button) under root that shows exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers a new user as one would on the register screen: taps the sex, submits, and returns
     * the screen that registration starts next (the nickname or the first question).
     */
    public static Intent register(boolean woman) {
        // a new user: no login stored, so the register screen doesn't open the login screen
        Config.setUserToken(null);
        Config.setUserId(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register.findViewById(woman ? R.id.sex_woman : R.id.sex_man));
        click(register.findViewById(R.id.submit));
        return nextStarted(register, 5000);
    }

    /**
     * The host's media decoder for an MP3 the app wrote: the player gets its length from its frames
     * (1152 samples at 44.1 kHz each, 104 bytes at 32 kbit/s), so it plays and completes.
     */
    public static void playable(File mp3) {
        int duration = (int) (mp3.length() / 104 * 1152 * 1000 / 44100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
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
