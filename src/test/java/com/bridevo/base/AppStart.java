package com.bridevo.base;

import android.app.Activity;
import android.content.Intent;

import com.bridevo.base.activity.FirstStartActivity;
import com.bridevo.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part, briefly. It starts the backend stand-in, launches the app's
 * launcher screen under Robolectric, follows each screen to the one it starts, prints each screen's
 * class and visible texts, and saves it as target/screens/N-Class.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 6;

    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        server = Screens.startServer();
        System.out.println("backend stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        for (int n = 1; activity != null && n <= MAX_SCREENS; n++) {
            Screens.idleFor(100);
            show(n, activity);
            Intent next = Screens.nextStarted(activity, 3000);
            if (next == null) {
                // The splash routes only after its minimum time: let the app's clock run on.
                Screens.idleFor(2500);
                next = Screens.nextStarted(activity, 3000);
            }
            activity = next == null ? null : open(next);
        }
    }

    private static Activity open(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("next screen: " + name + " (not in the build yet), extras " + intent.getExtras());
            return null;
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen " + n + ": " + activity.getClass().getName());
        System.out.println("  texts: " + Screens.texts(activity.getWindow().getDecorView()));
        System.out.println("  picture: " + Screens.savePng(activity, n + "-" + name).getPath());
    }
}
