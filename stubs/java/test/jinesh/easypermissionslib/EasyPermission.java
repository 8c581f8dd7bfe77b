/*
 * Stand-in for the EasyPermission library (test.jinesh.easypermissionslib), which no registry here
 * serves. Only the members SplashActivity calls, done through Android's own permission calls: a
 * permission already granted is reported at once, any other is asked of the system and the answer
 * is reported to the activity, which implements OnPermissionResult.
 */
package test.jinesh.easypermissionslib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class EasyPermission {

    private static final int REQUEST_CODE = 7100;
    private OnPermissionResult listener;

    public interface OnPermissionResult {
        void onPermissionResult(String permission, boolean granted);
    }

    public void requestPermission(Activity activity, String permission) {
        listener = (OnPermissionResult) activity;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(permission, true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            listener.onPermissionResult(permissions[i], granted);
        }
    }
}
