/*
 * Covers the splash screen's start-up sequence. It asks for storage permission, checks the app
 * version, checks the device's subscription through authd, then downloads live categories and
 * channels before opening home. Each test steers one branch through server replies: a refused
 * permission, a newer version downloaded and passed to the updater service, a subscription near or
 * past expiry that raises a notice, a network failure, and failed or successful channel downloads.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.networks.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

    static SplashActivity splash() {
        return Host.launch(new Intent(app(), SplashActivity.class));
    }

    static void answerAuthd(long daysLeft) {
        // Expiry is in epoch seconds: daysLeft whole days plus an extra half day from now. For 10
        // that is 10*86400 + 43200 = 907200 s ahead, and for -2 it is 1.5 days in the past, so
        // neither value sits on a day boundary.
        long expiry = new Date().getTime() / 1000 + daysLeft * 86400 + 43200;
        Host.server.answer("authd", "{\"status\":\"true\",\"message\":\"\",\"data\":{\"user_id\":\"7\",\"email\":\"e\","
                + "\"name\":\"n\",\"phone\":\"p\",\"code\":\"5555555555\",\"exp_date\":\"" + expiry + "\"}}");
    }

    static AlertDialog notice(String expected) {
        // Waits for the latest dialog to be an AlertDialog, checks that its message holds the
        // expected phrase, then presses the neutral button.
        assertTrue(Host.run(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(expected));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // A zero-length run lets work posted by the button click execute before the caller
        // asserts.
        Host.run(() -> false, 0);
        return dialog;
    }

    @Test
    public void startShowsVersionChecksUpdateThenDeviceAndOpensLoginWhenRefused() {
        SplashActivity splash = splash();
        assertEquals("Version: 6.0", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        open(LoginActivity.class);
        assertEquals("You have latest version of app!", ShadowToast.getTextOfLatestToast());
        // The version check must come first and the device check, keyed by lan_mac, second; with
        // no subscription found the flow ends at login.
        List<String> requests = Host.server.requests();
        assertEquals("get_appversion?app_name=liveg", requests.get(0));
        assertTrue(requests.get(1), requests.get(1).startsWith("authd?lan_mac="));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStoragePermissionClosesSplashBeforeTheUpdateCheck() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = splash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The denial is fed back by hand as the system's answer and must finish the splash. The
        // 300 ms idle then shows that no version request follows.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        Host.run(() -> false, 300);
        assertTrue(Host.server.requests().isEmpty());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheUpdater() throws Exception {
        Host.server.answer("get_appversion", "{\"status\":\"true\",\"message\":\"\",\"data\":{\"app_version\":61,"
                + "\"app_version_name\":\"6.1\",\"app_url\":\"http://download.example/apk/roshan_live.apk\"}}");
        splash();
        // A reply naming version 61 triggers the download. The apk is saved to external storage
        // and an intent for the updater service is started, while the device check never runs.
        assertTrue(Host.run(() -> !Host.services.isEmpty(), 15000));
        Intent service = Host.services.get(0);
        File apk = new File(Environment.getExternalStorageDirectory(), "roshan_live.apk");
        assertEquals("com.elrefen.roshan.apkupdator.UpdateService", service.getComponent().getClassName());
        assertEquals("com.elrefen.roshan.roshanlivetv", service.getStringExtra("pkg"));
        assertEquals(apk.getPath(), service.getStringExtra("path"));
        // The saved file must match the served apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/public/apk/roshan_live.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(requested("authd"));
    }

    @Test
    public void aCancelledDownloadReleasesTheWakeLockAndClosesItsDialog() {
        SplashActivity splash = splash();
        ProgressDialog progress = new ProgressDialog(splash);
        DownloadTask task = new DownloadTask(splash, progress, "roshan_live.apk");
        task.execute("http://download.example/apk/roshan_live.apk");
        // Cancelling right after execute must still release the wake lock and leave the progress
        // dialog closed.
        task.cancel(true);
        assertTrue(Host.run(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 10000));
        assertFalse(progress.isShowing());
    }

    @Test
    public void subscribedDeviceStoresItsNewCodeAndDownloadsChannels() {
        // A user stored before start-up gets its token replaced by the code from authd, and no
        // second row is added.
        storeUser();
        answerAuthd(60);
        splash();
        open(HomeActivity.class);
        List<Users> users = DataBaseHandler.getInstance(app()).getAllUsers("user");
        assertEquals(1, users.size());
        assertEquals("5555555555", users.get(0).getToken());
    }

    @Test
    public void subscriptionEndingWithin30DaysGivesNoticeThenChannels() {
        answerAuthd(10);
        splash();
        // Ten days left falls within 30 days, so a notice appears first, and dismissing it
        // continues on to home.
        notice("expring in 10 days");
        open(HomeActivity.class);
    }

    @Test
    public void expiredSubscriptionGivesNoticeThenClosesSplash() {
        answerAuthd(-2);
        SplashActivity splash = splash();
        // An expiry 1.5 days in the past stops the flow at the notice: the splash finishes and no
        // categories are requested.
        notice("expired");
        assertTrue(splash.isFinishing());
        Host.run(() -> false, 300);
        assertFalse(requested("get_categories"));
    }

    @Test
    public void networkFailOnDeviceCheckGivesDialogThenCloses() {
        // An HTML body where JSON is expected counts as a network failure.
        Host.server.answer("authd", "<html>gateway error</html>");
        SplashActivity splash = splash();
        notice("Internet is not working");
        assertTrue(splash.isFinishing());
        assertNull(opened(LoginActivity.class));
    }

    @Test
    public void aFailedCategoryOrChannelDownloadClosesTheProgressDialogAndSplash() {
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.server.answer("get_categories", "{\"status\":\"true\",\"message\":\"\",\"data\":{}}");
        Host.server.answer("get_videos2", "{\"status\":\"false\",\"message\":\"Server busy\"}");
        // Two fresh splashes each start the download by hand with their own progress dialog. An
        // empty category set plus a failed channel reply must finish each splash and close
        // dialog1, and home never opens.
        for (int attempt = 0; attempt < 2; attempt++) {
            SplashActivity splash = splash();
            splash.dialog1 = ProgressDialog.show(splash, "Downloading channel list", "Please wait...", true);
            splash.getChannelsCat();
            assertTrue(Host.run(splash::isFinishing, 10000));
            assertFalse(splash.dialog1.isShowing());
        }
        assertTrue(requested("get_videos2?type=live"));
        assertNull(opened(HomeActivity.class));
    }

    @Test
    public void channelDownloadLoadsLiveCategoriesAndChannelsThenOpensHome() {
        home();
        assertTrue(requested("get_categories?type=live"));
        assertTrue(requested("get_videos2?type=live"));
        // The download fills the static lists with three live categories and ten channels.
        assertEquals(3, SplashActivity.getCategories().size());
        assertEquals(10, SplashActivity.getallChannels().size());
    }
}
