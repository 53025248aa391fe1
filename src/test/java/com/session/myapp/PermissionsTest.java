/*
 * Tests of runtime permission handling, seen from the activity and from PermissionsUtil with a
 * fragment. They check which permissions are named in the explanation dialog, when a system prompt
 * starts, and how refusals reach an OnPermissionListener. Every test launches the app through
 * Host. denied collects what the listener is told, and it starts empty for each test because JUnit
 * builds a new instance per test.
 */
package com.session.myapp;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.TextView;

import com.session.myapp.utils.OnPermissionListener;
import com.session.myapp.utils.PermissionsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: runtime permissions through BaseActivity and PermissionsUtil. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private MainActivity act;
    private final List<String> denied = new ArrayList<>();
    private final OnPermissionListener listener = new OnPermissionListener() {
        public void onPermissionsGranted(int requestCode) { }
        public void onPermissionsDenied(int requestCode, String... permissions) {
            denied.addAll(Arrays.asList(permissions));
        }
    };

    @Before
    public void setUp() throws Exception {
        act = Host.launch();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void deniedPermissionsAreNamedInDialogAndGrantedShowNone() {
        // With one denied and one granted result, only CAMERA is named, as a line after the
        // toast_permission text.
        act.onRequestPermissionsResult(Config.CODE_CAMERA, new String[]{CAMERA, READ},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(act.getString(R.string.toast_permission) + "\n" + act.getString(R.string.permission_CAMERA),
                dialogMessage());

        // A result where everything is granted must open no new dialog, so the latest dialog is
        // still the earlier one.
        Dialog shown = ShadowDialog.getLatestDialog();
        act.onRequestPermissionsResult(Config.CODE_CAMERA, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void miuiReportsAppOpsDenialsWithoutPrompt() {
        // With the brand set and READ's app-op set to ignored, requestPermissions returns 1,
        // starts no system prompt and names only READ in the dialog.
        ShadowBuild.setBrand("Xiaomi");
        AppOpsManager ops = (AppOpsManager) act.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, Process.myUid(), act.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        assertEquals(1, act.requestPermissions(Config.CODE_CHOOSE_FILE, READ, CAMERA));
        assertNull(shadowOf(act).getLastRequestedPermission());
        assertEquals(act.getString(R.string.toast_permission) + "\n" + act.getString(R.string.permission_READ_EXTERNAL_STORAGE),
                dialogMessage());
    }

    @Test
    public void fragmentAsksFirstTimeThenReportsDontAskAgain() {
        // commitNow attaches the fragment to the activity before PermissionsUtil makes its request
        // through it.
        Fragment frag = new Fragment();
        act.getFragmentManager().beginTransaction().add(frag, "f").commitNow();
        shadowOf(act.getApplication()).grantPermissions(READ);

        // READ is already granted, so only CAMERA goes to the system prompt, read back from the
        // request intent's names extra, and nothing is denied yet.
        assertEquals(1, PermissionsUtil.requestPermissions(frag, Config.CODE_CAMERA, listener, READ, CAMERA));
        assertArrayEquals(new String[]{CAMERA}, shadowOf(act).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(0, denied.size());

        // A second request for CAMERA, still with no rationale to show, must reach the listener as
        // denied, and no prompt starts.
        assertEquals(1, PermissionsUtil.requestPermissions(frag, Config.CODE_CAMERA, listener, CAMERA));
        assertEquals(Arrays.asList(CAMERA), denied);
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        // Once a rationale is due, the prompt starts again for CAMERA alone and the listener hears
        // nothing more.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals(1, PermissionsUtil.requestPermissions(frag, Config.CODE_CAMERA, listener, READ, CAMERA));
        assertArrayEquals(new String[]{CAMERA}, shadowOf(act).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(1, denied.size());
    }

    @Test
    public void permissionNamesFallBackToSuffix() {
        // A permission with a string resource gets that label. Otherwise the name is the text
        // after the last dot, or the whole text when there is no dot, and empty text gives null.
        assertEquals(act.getString(R.string.permission_CAMERA), PermissionsUtil.getPermissionName(act, CAMERA));
        assertEquals("BODY_SENSORS", PermissionsUtil.getPermissionName(act, "android.permission.BODY_SENSORS"));
        assertEquals("NODOT", PermissionsUtil.getPermissionName(act, "NODOT"));
        assertNull(PermissionsUtil.getPermissionName(act, ""));
    }
}
