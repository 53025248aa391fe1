/*
 * Tests of sharing the page's QR image. The page calls shareQR on the object registered as App;
 * the app needs storage permission, saves an image and opens a bottom sheet of share buttons, and
 * each button starts a share app for a result. The tests read the activity's menuWindow and
 * shareIntent fields directly. Every step that crosses threads is finished by idling the main
 * looper before the asserts.
 */
package com.session.myapp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the page's App.shareQR() and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity act;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        act = Host.launch();
        shadow = shadowOf(act);
    }

    /** What the page's script does: calls App.shareQR() on the object handed to the web view, from the bridge's thread. */
    private void shareQR() throws Exception {
        // The interface is taken from the inner web view's shadow and called by reflection on its
        // class, the way a script calls it by name.
        final Object app = shadowOf(Host.inner(act)).getJavascriptInterface("App");
        final Exception[] failed = new Exception[1];
        // Calling from a separate thread mirrors the script bridge, so work the app posts to the
        // main thread only shows after the idle below.
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                try {
                    app.getClass().getMethod("shareQR").invoke(app);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        });
        bridge.start();
        bridge.join();
        // A failure inside the bridge thread is rethrown here so the test fails with it.
        if (failed[0] != null) throw failed[0];
        shadowOf(act.getMainLooper()).idle();
    }

    private void share() throws Exception {
        // Granting READ first lets shareQR skip the prompt and go straight to saving the image and
        // showing the sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shareQR();
    }

    @Test
    public void shareQRAsksStorageThenShowsSheetWithSavedImage() throws Exception {
        // Without the grant, the first call only asks for storage and leaves the sheet unset.
        shareQR();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertNull(act.menuWindow);

        share();
        assertTrue(act.menuWindow.isShowing());
        // The image must be saved, non-empty, as workflow/qy12345.png on external storage, and the
        // send intent must carry that file's Uri as its stream.
        File file = new File(Environment.getExternalStorageDirectory(), "workflow/qy12345.png");
        assertTrue(file.length() > 0);
        assertEquals(Intent.ACTION_SEND, act.shareIntent.getAction());
        assertEquals(Uri.fromFile(file), act.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachButtonSharesToItsAppAndResultIsToasted() throws Exception {
        share();
        // ids and apps are parallel arrays: each button must close the sheet and start its listed
        // component with request code SHARE_IMG.
        int[] ids = {R.id.btn_wx, R.id.btn_wxq, R.id.btn_qq, R.id.btn_qzone, R.id.btn_slwb, R.id.btn_txwb};
        String[] apps = {"com.tencent.mm/.ui.tools.ShareImgUI", "com.tencent.mm/.ui.tools.ShareToTimeLineUI",
                "com.tencent.mobileqq/.activity.JumpActivity", "com.qzone/com.tencent.sc.activity.SplashActivity",
                "com.sina.weibo/.SplashActivity", "com.tencent.WBlog/.intentproxy.TencentWeiboIntent"};
        for (int i = 0; i < ids.length; i++) {
            act.menuWindow.getContentView().findViewById(ids[i]).performClick();
            assertFalse(act.menuWindow.isShowing());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(Config.SHARE_IMG, started.requestCode);
            assertEquals(ComponentName.unflattenFromString(apps[i]), started.intent.getComponent());
        }
        // Returning RESULT_OK for the share request must toast the success text.
        shadow.receiveResult(act.shareIntent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveClosesSheetAndSharesNothing() throws Exception {
        // A plain file where the workflow folder should be makes the save fail, so the sheet must
        // close, no intent is kept and the failure toast shows.
        File dir = new File(Environment.getExternalStorageDirectory(), "workflow");
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        share();
        assertFalse(act.menuWindow.isShowing());
        assertNull(act.shareIntent);
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppGivesToast() throws Exception {
        share();
        // With checkActivities on, starting a component that is not installed fails, and that
        // failure must show as the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        act.menuWindow.getContentView().findViewById(R.id.btn_qq).performClick();
        assertEquals("分享图片失败,请检查是否安装该App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchAbovePanelClosesSheet() throws Exception {
        share();
        View content = act.menuWindow.getContentView();
        // A touch 10 pixels below the panel's top keeps the sheet open, while one 10 pixels above
        // it closes the sheet.
        int top = content.findViewById(R.id.pop_layout2).getTop();
        touch(content, top + 10);
        assertTrue(act.menuWindow.isShowing());
        touch(content, top - 10);
        assertFalse(act.menuWindow.isShowing());
    }

    private static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
