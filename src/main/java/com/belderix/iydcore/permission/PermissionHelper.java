package com.belderix.iydcore.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * Asks the system for permissions for an activity and runs the granted or the denied action on
 * the answer, which the activity hands to onRequestPermissionsResult.
 */
public class PermissionHelper {

    /**
     * Answers with any other code belong to other requests and are ignored.
     */
    private static final int REQUEST_CODE = 0x70;
    private final Activity activity;
    private Runnable grantedAction;
    private Runnable deniedAction;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setGrantedAction(Runnable grantedAction) {
        this.grantedAction = grantedAction;
    }

    public void setDeniedAction(Runnable deniedAction) {
        this.deniedAction = deniedAction;
    }

    public void requestPermissions(List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted; neither action runs.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // One denial is enough: the denied action runs and the granted one never does.
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (deniedAction != null) {
                    deniedAction.run();
                }
                return;
            }
        }
        // Reached only when every permission was granted.
        if (grantedAction != null) {
            grantedAction.run();
        }
    }
}
