package com.elrefen.roshan.roshanlivetv;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: it launches SplashActivity the way its host does, with the server
 * stand-in running, and prints what a user would see until the app settles. It asserts nothing,
 * and the test command does not pick it up (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.print = true;
        Host.start();
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.settle();
        Host.stop();
    }
}
