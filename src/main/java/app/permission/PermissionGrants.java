/*
 * Two stateless checks over Android permission results and permissions the app already holds.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Checks of permission results and of permissions already held. */
public final class PermissionGrants {
    private PermissionGrants() {
    }

    public static boolean allGranted(int[] grantResults) {
        // A null or empty result array counts as denied, because a request the system interrupts
        // comes back with no results.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no permissions passed, the loop is skipped and true is returned; otherwise it returns
     * false at the first permission not held.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
