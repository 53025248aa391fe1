// Stand-in for android.support.v13.app.ActivityCompat of com.android.support:support-v13, which no
// registry here serves: the permission helpers of support-v4's ActivityCompat, under the v13 name.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
