/*
 * Tests of the page's file inputs through the web view's chrome client. A plain file input asks
 * for storage and opens a system chooser. An image input first offers a list whose item 0 is the
 * camera, item 1 the album, and item 2 answers with an empty array. Each path hands the chosen
 * Uris back to the page's callback. answers records every value the callbacks receive, in order,
 * so index 0 is a test's first answer. Results are fed back with receiveResult on the started
 * intent, so the activity routes them by request code.
 */
package com.session.myapp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: file and image inputs of the page. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private MainActivity act;
    private WebView inner;
    private ShadowActivity shadow;
    private final List<Object> answers = new ArrayList<>();

    /** The device's media provider: turns the camera output's file Uri into a content Uri. */
    public static class Media extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        act = Host.launch();
        inner = Host.inner(act);
        shadow = shadowOf(act);
    }

    private void showChooser(final String accept) {
        // This goes through the shadow's Android chrome client, which the X5 view wraps. The
        // params give open mode and a single accept type, and createIntent returns null, so the
        // intent checked below is the app's own.
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { answers.add(value); }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    private void pick(int item) {
        // Clicks a list item of the latest AlertDialog by position, then idles the looper so the
        // work from the click runs.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, item, item);
        shadowOf(act.getMainLooper()).idle();
    }

    @Test
    public void fileInputAsksStorageAndHandsPickBack() {
        showChooser("*/*");
        assertEquals(Config.CODE_CHOOSE_FILE_ANDROID_5, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Config.CODE_CHOOSE_FILE_ANDROID_5, started.requestCode);
        assertEquals("*/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri picked = Uri.parse("content://docs/1");
        // A picked document comes back as a one-element array.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));

        // Second round: READ is granted and a chooser activity is registered, because
        // checkActivities makes starts fail for intents nothing can handle. An empty accept type
        // followed by a cancel must answer an empty array.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(act.getApplication()).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        showChooser("");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((Uri[]) answers.get(1)).length);
    }

    @Test
    public void oldFileInputUsesSingleUriCallback() {
        ((com.tencent.smtt.sdk.WebView) act.findViewById(R.id.webView)).getWebChromeClient()
                .openFileChooser(new com.tencent.smtt.sdk.ValueCallback<Uri>() {
                    public void onReceiveValue(Uri value) { answers.add(value); }
                }, "", "");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Config.CODE_CHOOSE_FILE, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

        Uri picked = Uri.parse("content://docs/2");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0));
    }

    @Test
    public void cameraWritesUnderImageAndHandsItsUriBack() {
        // The fake media provider is registered before the camera item is picked.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Media.class).create(info);

        showChooser("image/*");
        // Item 0 is the camera: it asks under CODE_CAMERA_ANDROID_5 and starts IMAGE_CAPTURE with
        // the same code.
        pick(0);
        assertEquals(Config.CODE_CAMERA_ANDROID_5, shadow.getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Config.CODE_CAMERA_ANDROID_5, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        // A camera result carries no data. The answer's Uri must point at a file named by 14
        // digits plus .png in an Image folder, for example .../Image/20260102090507.png.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        Uri uri = ((Uri[]) answers.get(0))[0];
        assertTrue(uri.toString(), uri.getPath().matches(".*/Image/\\d{14}\\.png"));
    }

    @Test
    public void albumOpensImageChooserAndCancelAnswersEmpty() {
        showChooser("image/*");
        // Item 1 is the album: an image-typed chooser under CODE_CHOOSE_FILE_ANDROID_5.
        pick(1);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Config.CODE_CHOOSE_FILE_ANDROID_5, started.requestCode);
        assertEquals("image/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Cancelling answers once, and the second chooser's item 2 answers again with an empty
        // array, which makes two answers in all.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        showChooser("image/*");
        pick(2);
        assertEquals(2, answers.size());
        assertEquals(0, ((Uri[]) answers.get(1)).length);
    }
}
