/*
 * Callback for a request code's outcome: either all granted, or the permissions that were refused.
 */
package com.session.myapp.utils;

/**
 * Told the outcome of a permission request.
 */
public interface OnPermissionListener {

    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode, String... permissions);
}
