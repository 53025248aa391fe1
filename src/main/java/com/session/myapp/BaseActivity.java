/*
 * Base screen that sets its content view from the subclass's getLayout() and then calls init(), so
 * subclasses find their views in init rather than overriding onCreate. Permission requests go
 * through PermissionsUtil with this activity as the listener. The platform's result callback is
 * sorted into a single onPermissionsGranted or onPermissionsDenied call, and by default a denial
 * shows a dialog listing the readable names of the refused permissions. Log helpers tag output
 * with the concrete class name.
 */
package com.session.myapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.session.myapp.utils.LogUtil;
import com.session.myapp.utils.OnPermissionListener;
import com.session.myapp.utils.PermissionsUtil;

import java.util.LinkedHashSet;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener , OnPermissionListener{

    protected Context mCtx;
    protected String TAG = this.getClass().getName();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        setContentView(getLayout());
        init(savedInstanceState);
    }

    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns whatever PermissionsUtil reports. Callers here compare it to PERMISSION_GRANTED: if
     * it matches they go ahead at once, otherwise they rely on the result callback below.
     */
    protected int requestPermissions(int requestCode, String... permissions){
        return PermissionsUtil.requestPermissions(this, requestCode, this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A LinkedHashSet keeps the order in which permissions were requested and drops a
        // permission that appears twice.
        LinkedHashSet<String> listDenied = new LinkedHashSet<>();
        for(int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                listDenied.add(permissions[i]);
            }
        }
        // Success needs every entry granted; an empty permissions array also counts as granted,
        // because nothing was added to the set.
        if(listDenied.isEmpty()) {
            onPermissionsGranted(requestCode);
        }else{
            String[] permissionsDenied = new String[listDenied.size()];
            listDenied.toArray(permissionsDenied);
            onPermissionsDenied(requestCode, permissionsDenied);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, String... permissions) {
        // A null or empty list shows nothing. Otherwise the message is the toast_permission text
        // followed by one line per permission name, e.g. two refused permissions give three lines.
        if(permissions != null && permissions.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.toast_permission));
            for (String per : permissions) {
                sb.append("\n");
                sb.append(PermissionsUtil.getPermissionName(this, per));
            }
            String message = sb.toString();
            new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    protected void logV(String msg){
        LogUtil.v(TAG, msg);
    }

    protected void logD(String msg){
        LogUtil.d(TAG, msg);
    }

    protected void logI(String msg){
        LogUtil.i(TAG, msg);
    }

    protected void logW(String msg){
        LogUtil.w(TAG, msg);
    }

    protected void logE(String msg){
        LogUtil.e(TAG, msg);
    }

    /**
     * Layout resource id that onCreate passes to setContentView before init runs.
     */
    protected abstract int getLayout();
}
