/*
 * start() must come before launch or run: it creates the server and resets the app's static state.
 * stop() closes every activity still open and then shuts the server down. Everything runs on the
 * test thread: run() repeats step(), which moves the main looper on 50 ms and then acts on what
 * the app asked for since the previous step. It reports toasts and dialogs, records started
 * services, opens a started activity and closes any activity that is finishing. Every report
 * updates lastEvent, which settle() watches.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Does the host's part for the start and the tests, and no more: it runs the server stand-in and
 * points the app at it (http.proxyHost/http.proxyPort), grants the permissions given at install,
 * sets up Picasso's provider, registers an audio/mpeg decoder standing in for the device's, opens
 * the activities the app starts, closes those it finishes, and runs the main looper. With print
 * on, it tells what a user would see.
 */
public class Host {

    /**
     * Created anew by each start(); tests read what it received through requests().
     */
    public static StandInServer server;
    /**
     * start() passes it to the server, and stop() clears it, so printing lasts for one run only.
     */
    public static boolean print;
    /**
     * Every activity opened, oldest first, including closed ones; AppTest.opened searches from the
     * end to find the newest.
     */
    static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Services the app started are recorded here only; none of them is run.
     */
    static final List<Intent> services = new ArrayList<>();
    /**
     * The toast count already reported; start() takes the current count so that earlier toasts are
     * skipped.
     */
    private static int toasts;
    /**
     * The last dialog reported, so each dialog is told only once.
     */
    private static Dialog dialog;
    /**
     * Time of the last report; settle() ends after three quiet seconds.
     */
    private static long lastEvent;

    public static void start() throws Exception {
        server = new StandInServer(new File("stubs/data"));
        server.print = print;
        System.setProperty("http.proxyHost", "127.0.0.1");
        // server.start() returns the port it listens on; HTTP clients that honour these properties
        // send their requests through it as a proxy.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates and attaches Picasso's content provider under this authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.elrefen.roshan.roshanlivetv.com.squareup.picasso");
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).setIsEncoder(false).build())
                .build());
        // The fake decoder writes zero bytes, as many as both buffers allow, then marks all input
        // as consumed. With 100 bytes in and room for 64 out, it writes 64 zeros and drops the
        // rest.
        ShadowMediaCodec.addDecoder("host.mp3.decoder", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> {
            out.put(new byte[Math.min(in.remaining(), out.remaining())]);
            in.position(in.limit());
        }));
        // The app's static state lives as long as its process, and each run is a new process.
        setStatic(DataBaseHandler.class, "dataBaseHandler", null);
        setStatic(SplashActivity.class, "categories", null);
        setStatic(SplashActivity.class, "channels", null);
        PlayerActivity.recentchannels.clear();
        // Cleared after the statics, so opened() cannot return an activity left over from the
        // previous test.
        controllers.clear();
        services.clear();
        toasts = ShadowToast.shownToastCount();
        dialog = null;
        // Starting the quiet clock now keeps settle() from ending at once.
        lastEvent = System.currentTimeMillis();
    }

    public static void stop() {
        print = false;
        // Only activities not yet destroyed are closed; any that finished during the test were
        // already closed by step().
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isDestroyed()) close(controller);
        }
        // A short run lets work posted by the closing activities finish before the server goes
        // away.
        run(() -> false, 100);
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist by the time texts() reads them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent), intent).setup();
        // Any activity started during another's setup is opened by a later step, not inside this
        // call.
        controllers.add(controller);
        say(controller.get().getClass().getSimpleName() + " opens, showing: " + texts(controller.get().getWindow().getDecorView()));
        return (T) controller.get();
    }

    /** Runs the app until the condition holds, for at most maxMs; true when it held. */
    public static boolean run(BooleanSupplier until, long maxMs) {
        // The deadline is wall-clock time, while each step moves the looper 50 ms. The condition
        // is checked after each step, so even with maxMs 0 one step runs. With a condition that is
        // always false, run simply advances the app for maxMs, which the tests use as a pause.
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            step();
            if (until.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The pause between steps gives other threads, such as network calls, time to
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the condition never held.
                return false;
            }
        }
    }

    /** Runs the app until nothing has happened for three seconds, for at most a minute. */
    public static void settle() {
        // Quiet means no report for three seconds; work that produces no report does not keep
        // settle() going.
        run(() -> System.currentTimeMillis() - lastEvent > 3000, 60000);
    }

    // One turn of the host: the main looper's clock moves on, then what the app asked for is done.
    private static void step() {
        // idleFor moves the paused looper's clock 50 ms and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        // Only counts are compared, so when several toasts appear within one step, only the latest
        // text is reported.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog is reported once and only while it is showing; a dismissed dialog that is still
        // the latest is not reported again.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            say("dialog: " + texts(latest.getWindow().getDecorView()));
        }
        // At most one service and one activity are taken per step; any more that are queued wait
        // for later steps.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            services.add(service);
            say("starts service " + service.getComponent().getClassName() + " with " + service.getExtras());
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        // An intent with no component names no class to build, so it is reported instead of
        // launched.
        if (started != null && started.getComponent() == null) {
            say("the system is asked: " + started.getAction()); // the permission dialog, answered by the test
        } else if (started != null) {
            launch(started);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            // Destroying finishing activities here means a finish() in the app ends its activity
            // within one step.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) close(controller);
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        try {
            // If a lifecycle call throws, the later calls in the chain are skipped and the failure
            // is reported, yet the activity is still reported as closing.
            controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            say(controller.get().getClass().getSimpleName() + " failed to close: " + e);
        }
        say(controller.get().getClass().getSimpleName() + " closes");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only explicit intents reach here; if the class is not on the test classpath, the
            // test fails with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // Texts are gathered depth-first and joined with " | ": a view tree holding the texts a
        // and b gives "a | b".
        return texts.isEmpty() ? "(no text)" : String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void say(String line) {
        // Every report counts as an event for settle(), whether it is printed or not.
        lastEvent = System.currentTimeMillis();
        if (print) System.out.println("[app] " + line);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private fields to be reset; the null target works because the field
        // is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
