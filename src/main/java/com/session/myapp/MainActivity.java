/*
 * Hosts one X5 WebView that loads the configured home page behind a welcome image and connects the
 * page to native features. The chrome client sends file inputs either to an image dialog (camera
 * or gallery) or to a generic file picker. It stores the page's callback in mUploadCallback until
 * onActivityResult or a dialog cancel answers it with a Uri, a Uri array or an empty value. A
 * script object lets the page open a share popup, which saves a bundled image and prepares a send
 * intent for the chosen app. Back presses go to the page first; a second press within a second
 * offers to exit.
 */
package com.session.myapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.session.myapp.utils.LogUtil;
import com.session.myapp.utils.SelectPicPopupWindow;
import com.session.myapp.utils.TimeUtil;
import com.session.myapp.utils.ToastUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends BaseActivity {

    ImageView welcomeing;
    /**
     * Created with the activity on the main thread, so runnables posted to it run where views may
     * be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Page client: once a page finishes loading it reveals the WebView and hides the welcome
     * image; load and HTTP errors are only logged.
     */
    private CommonWebViewClient mWebViewClient = new CommonWebViewClient(this) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL in this same view, then returns whatever the base client decides.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // These checks leave the views untouched on every finish after the first one.
            if (wv.getVisibility() != View.VISIBLE) {
                wv.setVisibility(View.VISIBLE);
            }
            if (View.GONE != welcomeing.getVisibility()) {
                welcomeing.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            LogUtil.e("Error","code="+errorCode+",desc="+description+",url="+failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            LogUtil.e("Error","req="+webResourceRequest+",resp="+webResourceResponse);
        }
    };
    private WebView wv;
    /**
     * A raw ValueCallback, because it holds either a single-Uri callback (openFileChooser) or a
     * Uri-array callback (onShowFileChooser); each result branch must answer in the matching
     * shape.
     */
    private ValueCallback mUploadCallback;
    /**
     * Set while a picker is open so a second one is not launched; every onActivityResult branch
     * and the dialog cancel clear it.
     */
    private boolean isChooseFile = false;
    private CommonChromeClient mChromeClient = new CommonChromeClient(this) {
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadCallback = uploadMsg;
            // Accept types containing image open the camera or gallery dialog; anything else needs
            // read storage and opens a picker for all types. If permission is not yet granted, no
            // picker starts here and the callback stays stored.
            if(acceptType != null && acceptType.contains("image")){
                selectImage(false);
            }else {
                int res = requestPermissions(Config.CODE_CHOOSE_FILE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (res == PackageManager.PERMISSION_GRANTED) {
                    chooseFileForResult("*/*");
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallback = filePathCallback;
            String type = null;
            // Only the first accept type is examined; e.g. image/png followed by application/pdf
            // takes the image dialog.
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if(acceptTypes != null)
                    type = acceptTypes[0];
            }
            if(type != null && type.contains("image")){
                selectImage(true);
            }else {
                int res = requestPermissions(Config.CODE_CHOOSE_FILE_ANDROID_5,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (res == PackageManager.PERMISSION_GRANTED) {
                    chooseFileForResultV5("*/*");
                }
            }
            // Returning true tells the WebView that this client has taken filePathCallback and
            // will answer it.
            return true;
        }
    };

    SelectPicPopupWindow menuWindow;
    /**
     * Built by shareQR's storage branch and launched by the popup buttons, so a button can share
     * only after shareQR has prepared it.
     */
    Intent shareIntent;
    ComponentName componentName = null;
    private JsInterface mInterface = new JsInterface("App") {
        @JavascriptInterface
        public void shareQR() {
            // 脚本桥在自己的线程里调用，窗口和文件都交给主线程处理
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 动态获取存储读取权限
                    int hasReadStoragePermission = ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Without read permission it only asks for it under request code 1 and stops;
                    // nothing reacts to that code on grant, so the page must call shareQR again.
                    if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);
                    } else {
                        // The popup appears before the image is saved; if saving fails it is
                        // dismissed again below.
                        menuWindow = new SelectPicPopupWindow(MainActivity.this, itemsOnClick);

                        //显示窗口
                        menuWindow.showAtLocation(MainActivity.this.wv,
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.qy12345);
                        // 首先保存图片
                        File appDir = new File(Environment.getExternalStorageDirectory(), "workflow");
                        // mkdir creates only this one folder directly under the external storage
                        // root.
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }
                        String fileName = "qy12345" + ".png";
                        File file = new File(appDir, fileName);
                        try {

                            // An existing file is reused as it is, so the image is written only on
                            // the first successful share.
                            if (!file.exists()) {
                                FileOutputStream fos = new FileOutputStream(file);
                                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                // A false result from compress is raised as an IOException so the
                                // catch below deletes the partly written file.
                                if (!saved) {
                                    throw new IOException("compress failed");
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                        }
                        // 图片没有保存下来就不分享
                        if (!file.exists()) {
                            menuWindow.dismiss();
                            ToastUtil.showLong(MainActivity.this, "保存图片失败");
                            return;
                        }

                        // The saved PNG's file Uri becomes the stream of a send intent; its target
                        // component is set later by the chosen popup button.
                        Uri uriToImage = Uri.fromFile(file);
                        shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                        shareIntent.setType("image/*");
                    }
                }
            });
        }
    };


    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each button sets an explicit component in another app. If that app is missing,
            // starting the activity throws, and the catch turns that into a toast.
            menuWindow.dismiss();
            try {
                switch (v.getId()) {

                    // 分享
                    case R.id.btn_wx:
                        componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        break;
                    case R.id.btn_wxq:
                        componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        break;
                    case R.id.btn_qq:
                        componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        break;
                    case R.id.btn_qzone:
                        componentName = new ComponentName("com.qzone", "com.tencent.sc.activity.SplashActivity");
                        break;
                    case R.id.btn_slwb:
                        componentName = new ComponentName("com.sina.weibo", "com.sina.weibo.SplashActivity");
                        break;
                    case R.id.btn_txwb:
                        componentName = new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.intentproxy.TencentWeiboIntent");
                        break;
                    default:
                        break;

                }
                shareIntent.setComponent(componentName);
                // SHARE_IMG makes onActivityResult show the success toast whatever result the
                // target returns.
                startActivityForResult(shareIntent, Config.SHARE_IMG);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showLong(MainActivity.this, "分享图片失败,请检查是否安装该App");
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }


    /**
     * Runs from BaseActivity.onCreate after setContentView, so both views exist. The WebView is
     * configured before the home URL loads, so the clients and the script bridge are in place for
     * the first page.
     */
    protected void init(Bundle savedInstanceState) {
        welcomeing = findViewById(R.id.welcomeing);
        wv = findViewById(R.id.webView);

        initWebView();
        logI("ip----" + Config.IP + "  Config.URL_HOME===" + Config.URL_HOME);

        wv.loadUrl(Config.URL_HOME);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        CookieSyncManager.createInstance(this);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //允许webview对文件的操作
        webSettings.setAllowFileAccess(true);

        //设置在webview中打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        wv.setWebViewClient(mWebViewClient);
        wv.setWebChromeClient(mChromeClient);
        // Registers the bridge under the name JsInterface reports; page scripts reach shareQR
        // through that name.
        wv.addJavascriptInterface(mInterface, mInterface.getName());
    }

    /**
     * Single-Uri path: GET_CONTENT, or OPEN_DOCUMENT from KITKAT on, limited to openable items of
     * the given MIME type. It does nothing while isChooseFile is already set.
     */
    private void chooseFileForResult(String type) {
        if (!isChooseFile) {
            isChooseFile = true;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(type);
            startActivityForResult(Intent.createChooser(i,
                    "File Chooser"), Config.CODE_CHOOSE_FILE);
        }
    }

    /**
     * Array path: below KITKAT a plain GET_CONTENT; from KITKAT an explicit ACTION_CHOOSER
     * wrapping an openable GET_CONTENT. The answer comes back under CODE_CHOOSE_FILE_ANDROID_5.
     */
    private void chooseFileForResultV5(String type) {
        if (!isChooseFile) {
            isChooseFile = true;
            Intent chooserIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.setType(type);
            } else {
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(type);
                chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            }
            startActivityForResult(chooserIntent, Config.CODE_CHOOSE_FILE_ANDROID_5);
        }
    }

    /**
     * Output file of the last camera launch, read back in onActivityResult; only one capture at a
     * time is tracked.
     */
    private Uri mUriImage;

    //选择相机或文件
    private void selectImage(final boolean isV5) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if(isV5){
                            int res = requestPermissions(Config.CODE_CAMERA_ANDROID_5,
                                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (res == PackageManager.PERMISSION_GRANTED) {
                                Intent intentV5 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // The photo goes to the app's external Image folder under a
                                    // name from TimeUtil.getTime(); if building it throws, the
                                    // camera still starts without an output location.
                                    File dir = getExternalFilesDir("Image");
                                    File path = new File(dir, TimeUtil.getTime() + ".png");
                                    mUriImage = Uri.fromFile(path);
                                    intentV5.putExtra(MediaStore.EXTRA_OUTPUT, mUriImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivityForResult(intentV5, Config.CODE_CAMERA_ANDROID_5);
                            }
                        }else{
                            int res = requestPermissions(Config.CODE_CAMERA,
                                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (res == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    File dir = getExternalFilesDir("Image");
                                    File path = new File(dir, TimeUtil.getTime() + ".png");
                                    mUriImage = Uri.fromFile(path);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivityForResult(intent, Config.CODE_CAMERA);
                            }
                        }
                        break;
                    case 1:
                        if(isV5){
                            int res = requestPermissions(Config.CODE_CHOOSE_FILE_ANDROID_5,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (res == PackageManager.PERMISSION_GRANTED) {
                                chooseFileForResultV5("image/*");
                            }
                        }else{
                            int res = requestPermissions(Config.CODE_CHOOSE_FILE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (res == PackageManager.PERMISSION_GRANTED) {
                                chooseFileForResult("image/*");
                            }
                        }
                        break;
                    case 2:
                        // Cancel goes through dialog.cancel() so the cancel listener answers the
                        // page; the return skips the dismiss below.
                        dialog.cancel();
                        return;
                    default:
                        break;

                }
                // Dismiss does not fire the cancel listener, so after camera or gallery the
                // callback stays stored for onActivityResult.
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isChooseFile = false;
                        // An empty array for the array callback and null for the single one both
                        // mean no file; clearing the field keeps the page from getting a second
                        // answer.
                        if (mUploadCallback != null) {
                            if(isV5)
                                mUploadCallback.onReceiveValue(new Uri[0]);
                            else
                                mUploadCallback.onReceiveValue(null);
                            mUploadCallback = null;
                        }
                    }
                }).setItems(R.array.select_image, listener).show();
    }

    /**
     * Request codes are tested one by one. Each picker branch clears isChooseFile, answers
     * mUploadCallback in the shape its launcher expects and then clears it; e.g. a cancelled
     * CODE_CHOOSE_FILE_ANDROID_5 gets new Uri[]{} rather than null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Config.SHARE_IMG == requestCode) {

            ToastUtil.showLong(this, "分享成功");
            return;
        }

        //相册事件处理（单个 Uri 回调）
        if (Config.CODE_CHOOSE_FILE == requestCode) {
            isChooseFile = false;
            Uri result = null;

            // Missing data or a result other than RESULT_OK leaves null, which tells the page
            // nothing was picked.
            if (null != data && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if (mUploadCallback != null) {
                mUploadCallback.onReceiveValue(result);
                mUploadCallback = null;
            }
            return;
        }

        //相册事件处理（Uri 数组回调）
        if (Config.CODE_CHOOSE_FILE_ANDROID_5 == requestCode) {
            isChooseFile = false;
            if (mUploadCallback != null) {
                Uri result = null;
                if (null != data && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                if (result != null) {
                    mUploadCallback.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallback.onReceiveValue(new Uri[]{});
                }
                mUploadCallback = null;
            }
            return;
        }

        //拍照（单个 Uri 回调）
        if (Config.CODE_CAMERA == requestCode) {
            isChooseFile = false;
            if (mUploadCallback != null) {
                // The photo's Uri is the mUriImage stored when the camera was launched, not
                // anything from data.
                if (resultCode == RESULT_OK) {
                    mUploadCallback.onReceiveValue(mUriImage);
                } else {
                    mUploadCallback.onReceiveValue(null);
                }
                mUploadCallback = null;
            }
            return;
        }

        //拍照（Uri 数组回调）
        if (Config.CODE_CAMERA_ANDROID_5 == requestCode) {
            isChooseFile = false;
            if (mUploadCallback != null) {
                if (resultCode == RESULT_OK) {
                    mUploadCallback.onReceiveValue(new Uri[]{mUriImage});
                } else {
                    mUploadCallback.onReceiveValue(new Uri[]{});
                }
                mUploadCallback = null;
            }
            return;
        }

        // Any other request code still clears the guard so the next file input can open a picker.
        isChooseFile = false;
        return;
    }

    //连续点击标示
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        logI("onBackPressed----" + wv.getUrl());
        // Presses at 5000 and 5600 ms: the first records 5000 and calls the page's appBack(), the
        // second falls within 1000 ms and opens the exit dialog. A third at 6200 ms is 1200 ms
        // after 5000, so it calls appBack again.
        if (System.currentTimeMillis() - firstTime > 1000) {
            firstTime = System.currentTimeMillis();
            wv.loadUrl("javascript:appBack()");
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        // Only the positive button finishes the activity; the negative one just
                        // closes the dialog.
                        case AlertDialog.BUTTON_POSITIVE:
                            exit();
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            };

            new AlertDialog.Builder(this).setMessage(R.string.toast_exit)
                    .setPositiveButton(R.string.exit, listener)
                    .setNegativeButton(R.string.cancel, listener).show();
        }
    }

    private void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {

        // The view is cleared and removed from its parent before destroy(), and the field is set
        // to null afterwards, before the base class tears down.
        if (wv != null) {
            wv.clearHistory();
            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.removeAllViews();
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
    }
}
