package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test runs the app on its host, against a new server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A signed-in user row, as LoginActivity stores it (token = code). */
    static void storeUser() {
        DataBaseHandler.getInstance(app()).addUser(new Users("user", "7", "Tester", "t@example.com", "555", "1234567890", ""));
    }

    /**
     * Home, begun behind the subscription check: Splash waits for the location answer, then takes
     * its own next step, the channel download.
     */
    static HomeActivity home() {
        storeUser();
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Host.launch(new Intent(app(), SplashActivity.class));
        splash.dialog1 = new ProgressDialog(splash);
        splash.getChannelsCat();
        return open(HomeActivity.class);
    }

    /** Waits for the app to open an activity of this class, and gives the last one opened. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> type) {
        assertTrue(type.getSimpleName() + " opens", Host.run(() -> opened(type) != null, 15000));
        return (T) opened(type);
    }

    static Activity opened(Class<? extends Activity> type) {
        for (int i = Host.controllers.size() - 1; i >= 0; i--) {
            if (type.isInstance(Host.controllers.get(i).get())) return Host.controllers.get(i).get();
        }
        return null;
    }

    /** The laid-out item view at this position. */
    static View cell(RecyclerView list, int position) {
        Host.run(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the server got a request that starts with this. */
    static boolean requested(String request) {
        return Host.server.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    static boolean waitFor(String request) {
        return Host.run(() -> requested(request), 10000);
    }
}
