/*
 * Keeps the single application object: onCreate stores it in a static field and passes it to
 * a_2.a(), Config, LitePal and d_2.a(). It then installs LeakCanary and keeps its RefWatcher,
 * which getRefWatcher reaches from any context of the app. playRingtone plays the default
 * notification sound only when the stored sound setting is "1".
 */
package com.bridevo.base;

import android.app.Application;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.a_2;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.bridevo.base.config.Config;

import org.litepal.LitePal;

/**
 * The application: sets up the helpers, the database and the image loader before any screen.
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    public static MyApp instance;

    private RefWatcher refWatcher;

    public static MyApp getInstance() {
        return instance;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Goes through the application context, so any context of this app works; the cast throws
        // ClassCastException if that application isn't a MyApp.
        return ((MyApp) context.getApplicationContext()).refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        a_2.a().a(this);
        Config.setContext(this);
        LitePal.initialize(this);
        d_2.a().a(this);
        refWatcher = LeakCanary.install(this);
    }

    /**
     * 新消息铃声, when the user left the sound on.
     */
    public void playRingtone() {
        // A null setting, or any value other than "1", returns without a sound.
        if (!"1".equals(Config.getSound())) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when the sound can't be opened; nothing plays then.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
