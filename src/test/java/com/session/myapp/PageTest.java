/*
 * Robolectric tests of the main page: what the web view client does on a finished load, on a link
 * and on load errors, how two back presses lead to an exit dialog, and what destroy releases. Each
 * test launches the app afresh through Host. It then calls the client's handlers directly, reading
 * the client from the shadow of the Android view that the X5 view wraps.
 */
package com.session.myapp;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 8: page events, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private MainActivity act;
    private WebView inner;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        act = Host.launch();
        inner = Host.inner(act);
        // The client comes from the shadow, so the calls below reach the app's own handlers
        // without a real page load.
        client = shadowOf(inner).getWebViewClient();
    }

    @Test
    public void finishedPageShowsWebViewAndLinksStayInIt() {
        // A finished page must hide the welcomeing view and show the web view.
        client.onPageFinished(inner, Host.lastUrl(act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, act.welcomeing.getVisibility());

        // A link to the same host must load inside this web view, which shows up as the last
        // loaded URL.
        client.shouldOverrideUrlLoading(inner, "http://" + Host.IP + "/app/next");
        assertEquals("http://" + Host.IP + "/app/next", Host.lastUrl(act));
    }

    @Test
    public void loadAndHttpErrorsAreLogged() {
        // Error -2 must log under tag Error as code, desc and url joined by commas, and the HTTP
        // 404 must add a second entry.
        client.onReceivedError(inner, -2, "no host", "http://" + Host.IP + "/x");
        client.onReceivedHttpError(inner, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://" + Host.IP + "/y"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals("code=-2,desc=no host,url=http://" + Host.IP + "/x", ShadowLog.getLogsForTag("Error").get(0).msg);
        assertEquals(2, ShadowLog.getLogsForTag("Error").size());
    }

    @Test
    public void backCallsPageThenSecondBackAsksToExit() {
        // The first back press goes to the page's appBack script, and no dialog opens yet.
        act.onBackPressed();
        assertEquals("javascript:appBack()", Host.lastUrl(act));
        assertNull(ShadowDialog.getLatestDialog());

        // The second back press opens the exit dialog. The negative button must leave the activity
        // running, and after another back press the positive button finishes it.
        act.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.toast_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the click posted to the main thread before
        // finishing is checked.
        shadowOf(act.getMainLooper()).idle();
        assertFalse(act.isFinishing());

        act.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(act.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void destroyReleasesWebView() {
        View wv = act.findViewById(R.id.webView);
        // Destroy must both detach the web view from its parent and destroy the wrapped Android
        // view.
        Host.controller.destroy();
        assertNull(wv.getParent());
        assertTrue(shadowOf(inner).wasDestroyCalled());
    }
}
