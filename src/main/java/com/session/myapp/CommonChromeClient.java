/*
 * Chrome client for the X5 web view that keeps the activity it was built with in a protected
 * field, for subclasses to use.
 */
package com.session.myapp;

import android.app.Activity;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The X5 web view's chrome client for the app's pages, built with the activity that shows them.
 */
public class CommonChromeClient extends WebChromeClient {
    protected Activity mActivity;

    public CommonChromeClient(Activity activity) {
        mActivity = activity;
    }
}
