/*
 * Checks runtime permissions and returns false as soon as one requested permission is not granted.
 */
package com.syvitra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionManager {

    public PermissionManager() {

    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or null permission list, the check is skipped
        // and true is returned. An empty list also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
