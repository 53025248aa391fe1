// Stand-in for android.support.v13.app.FragmentCompat of com.android.support:support-v13, which no
// registry here serves: the permission calls, handed on to android.app.Fragment (API 23 and up).
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Calls Fragment at any API level, whereas support-v13 checks the level first.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
