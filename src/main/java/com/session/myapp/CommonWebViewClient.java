/*
 * Web view client for the X5 web view that only stores the activity passed in, for subclasses to
 * reach.
 */
package com.session.myapp;

import android.app.Activity;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 web view's client for the app's pages, built with the activity that shows them.
 */
public class CommonWebViewClient extends WebViewClient {
    protected Activity mActivity;

    public CommonWebViewClient(Activity activity) {
        mActivity = activity;
    }
}
