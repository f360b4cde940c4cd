package com.bridevo.base;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bridevo.base.activity.BoyRegisterActivity;

import com.bridevo.base.activity.FirstStartActivity;
import com.bridevo.base.activity.GirlRegisterActivity;
import com.bridevo.base.activity.RegisterActivity;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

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

    private static final int MAX_SCREENS = 10;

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
        addMembers();
        Activity activity = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        for (int n = 1; activity != null && n <= MAX_SCREENS; n++) {
            // Let the screen's delayed loads start and their requests come back before it is shown.
            for (int i = 0; i < 10; i++) {
                Screens.idleFor(100);
                Screens.waitUntil(() -> false, 100);
            }
            show(n, activity);
            act(activity);
            Intent next = Screens.nextStarted(activity, 3000);
            if (next == null) {
                // The splash routes only after its minimum time: let the app's clock run on.
                Screens.idleFor(2500);
                next = Screens.nextStarted(activity, 3000);
            }
            activity = next == null ? null : open(next);
        }
    }

    /** Members already on the server, so that the new user's lists have someone to show. */
    private void addMembers() {
        String[][] members = {{"小雨", "0", "24", "162", "上海"}, {"晓晴", "0", "27", "165", "杭州"}, {"阿杰", "1", "29", "178", "上海"}, {"大伟", "1", "31", "175", "南京"}};
        for (String[] member : members) {
            Store.User user = server.store.addUser();
            user.info.put("user_name", member[0]);
            user.info.put("sex", member[1]);
            user.info.put("age", member[2]);
            user.info.put("height", member[3]);
            user.info.put("addr", member[4]);
        }
    }

    /** A new user's part on the screens that wait for one: the taps that lead on. */
    private static void act(Activity activity) {
        if (activity instanceof RegisterActivity) {
            Screens.click(activity.findViewById(R.id.sex_woman));
            Screens.click(activity.findViewById(R.id.submit));
        } else if (activity instanceof GirlRegisterActivity) {
            Screens.click(activity.findViewById(R.id.change_nickname));
            Screens.click(activity.findViewById(R.id.next));
        } else if (activity instanceof BoyRegisterActivity) {
            Screens.click(((ViewGroup) activity.findViewById(R.id.register_boy_layout)).getChildAt(0));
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
