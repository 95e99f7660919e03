/*
 * Checks a permission for the calling process. It returns 0 when the permission is granted, -1
 * when it is denied, and -2 when it is granted but the matching app op is not allowed.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public abstract class PermissionChecker {
    public static final Object MONITOR = null;

    public static int hasPermission(Context context, String perm) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String pkgName = context.getPackageName();

        int status = context.checkPermission(perm, pid, uid);
        // Only -1 (PERMISSION_DENIED) counts as denied; any other status is treated as granted.
        int result = status != -1 ? 0 : -1;
        if (result != -1) {
            String op = AppOpsManager.permissionToOp(perm);

            if (op != null) {
                // A null package name falls back to the first package listed for the uid, and -1
                // is returned if there is none.
                if (pkgName == null) {
                    String[] pkgs = context.getPackageManager().getPackagesForUid(uid);
                    if (pkgs != null && pkgs.length > 0) {
                        pkgName = pkgs[0];
                    } else {
                        return -1;
                    }
                }

                AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                // The NoThrow variant returns a mode instead of throwing, and any mode other than
                // MODE_ALLOWED gives -2.
                if (appOpsManager.noteProxyOpNoThrow(op, pkgName) != AppOpsManager.MODE_ALLOWED) {
                    return -2;
                }
            }
        }
        return result;
    }
}
