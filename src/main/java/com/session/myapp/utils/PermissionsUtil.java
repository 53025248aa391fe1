/*
 * Checks and requests Android runtime permissions, choosing between the standard permission check
 * and an app-ops check depending on isMiui, which parses the system build.prop on every call. The
 * public requestPermissions overloads route by API level and isMiui: on API 23 and up they either
 * request through the Activity or Fragment, or, when isMiui is true, only pass the denied
 * permissions to the listener; below API 23 they only count what is denied. The check methods
 * return the denied permissions in input order, or null when none are denied. Static tables map
 * permission strings to display names and app-op names; each is filled on its first lookup and
 * kept for the life of the process.
 */
package com.session.myapp.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.session.myapp.AppInstance;
import com.session.myapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Properties;

public final class PermissionsUtil {
    /**
     * Display names keyed by permission string, filled once by getPermissionName; an empty map
     * means it has not been filled yet.
     */
    private static HashMap<String, String> mPermissions = new HashMap<>();
    /**
     * Permission-to-group map, filled by initGroup.
     */
    private static HashMap<String, String> mGroups = new HashMap<>();
    /**
     * App-op names keyed by permission string, filled once by getAppOpsName on its first call.
     */
    private static HashMap<String, String> mAppOps = new HashMap<>();
    // Permissions already asked through a Fragment in this process.
    private static LinkedHashSet<String> mAsked = new LinkedHashSet<>();

    public static String TAG = "PermissionsUtil";

    /**
     * All members are static, so the class is never instantiated.
     */
    private PermissionsUtil() {

    }

    /**
     * 动态申请权限
     */
    public static int requestPermissions(@NonNull Fragment frag, int requestCode, OnPermissionListener listener, @NonNull String... permissions) {
        int result = 0;
        // On API 23 and up, when isMiui is true nothing is requested and denials only go to the
        // listener; otherwise the Fragment request path runs and its count is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isMiui()) {
                result = requestPermissionsMiui(requestCode, frag.getContext(), listener, permissions);
            } else {
                result = requestPermissions(requestCode, frag, listener, permissions);
            }
        } else {
            // Below API 23 nothing is requested; the result is only the number of denied
            // permissions, e.g. three passed with one denied gives 1, and all granted gives 0
            // because the check returns null.
            LinkedHashSet<String> list = null;
            if (isMiui()) {
                list = checkPermissionsMiui(frag.getActivity(), permissions);
            } else {
                list = checkPermissions(frag.getActivity(), permissions);
            }
            result = list == null ? 0 : list.size();
        }
        return result;
    }

    /**
     * Same routing as the Fragment overload, but the non-isMiui path on API 23 and up returns 0
     * whether or not a request was made.
     */
    public static int requestPermissions(@NonNull Activity act, int requestCode, OnPermissionListener listener, @NonNull String... permissions) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isMiui()) {
                result = requestPermissionsMiui(requestCode, act, listener, permissions);
            } else {
                result = requestPermissions(requestCode, act, listener, permissions);
            }
        } else {
            LinkedHashSet<String> list = null;
            if (isMiui()) {
                list = checkPermissionsMiui(act, permissions);
            } else {
                list = checkPermissions(act, permissions);
            }
            result = list == null ? 0 : list.size();
        }
        return result;
    }

    /**
     * 检测权限
     *
     * @return 未授权的权限集合，全部已授权时为 null
     */
    public static LinkedHashSet<String> checkPermissions(@NonNull Context ctx, @NonNull String... permissions) {
        // A LinkedHashSet keeps the input order and drops duplicates, so passing CAMERA twice
        // yields one entry.
        LinkedHashSet<String> listDenied = new LinkedHashSet<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(ctx, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                listDenied.add(permissions[i]);
            }
        }
        // Null rather than an empty set when everything is granted, and also when no permissions
        // are passed, so callers must test for null.
        return listDenied.isEmpty() ? null : listDenied;
    }

    /**
     * 适配6.0权限
     *
     * @return int
     */
    public static int requestPermissions(int requestCode, @NonNull Activity act, OnPermissionListener listener, @NonNull String... permissions) {
        int result;
        // The same standard check as the other request paths; on API 23 and up it uses the runtime
        // grant state.
        LinkedHashSet<String> listDenied = checkPermissions(act, permissions);
        if (listDenied == null) {//全部已授权
            result = 0;
        } else {//申请授权
            String[] permissionsDenied = new String[listDenied.size()];
            listDenied.toArray(permissionsDenied);
            // The request is asynchronous: the user's answer arrives later through the Activity's
            // permission result callback, not through this return value, which is 0 in both
            // branches.
            ActivityCompat.requestPermissions(act, permissionsDenied, requestCode);
            result = 0;
        }
        return result;
    }

    /**
     * 适配6.0权限
     *
     * @return int
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int requestPermissions(int requestCode, @NonNull Fragment frag, OnPermissionListener listener, @NonNull String... permissions) {
        // If any denied permission was asked before and has no rationale to show, nothing is
        // requested. The listener gets those permissions and their count is returned. Otherwise
        // only the denied ones are requested and their count is returned.
        int result;
        // Grant state is read from the fragment's host activity.
        LinkedHashSet<String> listDenied = checkPermissions(frag.getActivity(), permissions);
        if (listDenied == null) {
            result = 0;
        } else {//申请授权
            LinkedHashSet<String> listNever = new LinkedHashSet<>();
            for (String permission : listDenied) {
                // The system returns false both for a permission never asked before and for one
                // denied with "don't ask again", so only one asked before counts as the latter.
                if (mAsked.contains(permission) && !FragmentCompat.shouldShowRequestPermissionRationale(frag, permission)) {
                    listNever.add(permission);
                }
            }
            if (!listNever.isEmpty()) {
                if (listener != null) {
                    String[] permissionsNever = new String[listNever.size()];
                    listNever.toArray(permissionsNever);
                    listener.onPermissionsDenied(requestCode, permissionsNever);
                }
                result = listNever.size();
            } else {
                String[] permissionsDenied = new String[listDenied.size()];
                listDenied.toArray(permissionsDenied);
                // Recording the names before the request lets the next call tell a "don't ask
                // again" denial from a first request. Example: CAMERA denied and not yet in mAsked
                // is requested and recorded; if the user then blocks it, the next call finds it in
                // mAsked with no rationale, passes it to the listener and returns 1. mAsked is
                // static, so it starts empty again in a new process.
                mAsked.addAll(listDenied);
                FragmentCompat.requestPermissions(frag, permissionsDenied, requestCode);
                result = listDenied.size();
            }
        }
        return result;
    }

    /**
     * 判断手机系统是否是 MIUI
     */
    public static boolean isMiui() {
        // Any one of the three property keys being present is enough to return true.
        boolean result = false;
        Properties prop = new Properties();
        try {
            // Environment.getRootDirectory is the system partition root, so this reads its
            // build.prop; nothing is cached, so each call opens and parses the file again.
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
            fis.close();
            final String MIUI_VERSION_CODE = prop.getProperty("ro.miui.ui.version.code", null);
            final String MIUI_VERSION_NAME = prop.getProperty("ro.miui.ui.version.name", null);
            final String MIUI_INTERNAL_STORAGE = prop.getProperty("ro.miui.internal.storage", null);
            if (MIUI_VERSION_CODE != null || MIUI_INTERNAL_STORAGE != null || MIUI_VERSION_NAME != null) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When the file can't be read, the result falls back to comparing Build.BRAND with the
            // literal, ignoring case.
            final String brand = Build.BRAND;
            if ("Xiaomi".equalsIgnoreCase(brand)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 小米定制权限检测
     *
     * @return 未授权的权限集合，全部已授权时为 null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static LinkedHashSet<String> checkPermissionsMiui(@NonNull Context ctx, @NonNull String... permissions) {
        // Grant state comes from app ops rather than the permission check: any mode other than
        // MODE_ALLOWED counts as denied.
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        LinkedHashSet<String> listDenied = new LinkedHashSet<>();
        for (int i = 0; i < permissions.length; i++) {
            try {
                String opCode = PermissionsUtil.getAppOpsName(permissions[i]);
                // The op is checked for this process's uid and the package name of AppInstance's
                // application, not of ctx.
                int opMode = ops.checkOp(opCode, android.os.Process.myUid(), AppInstance.getApp().getPackageName());
                if (opMode != AppOpsManager.MODE_ALLOWED) {
                    listDenied.add(permissions[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listDenied.isEmpty() ? null : listDenied;
    }

    /**
     * 适配小米定制权限
     *
     * @return 未授权的权限数量
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int requestPermissionsMiui(int requestCode, @NonNull Context ctx, OnPermissionListener listener, @NonNull String... permissions) {
        // Nothing is requested from the system here; denied permissions only go to the listener
        // and are counted. Example: CAMERA allowed and RECORD_AUDIO not allowed gives the listener
        // [RECORD_AUDIO] and returns 1.
        int result = 0;
        LinkedHashSet<String> listDenied = checkPermissionsMiui(ctx, permissions);
        if (listDenied == null) {
            result = 0;
        } else {
            if (listener != null) {
                String[] permissionsDenied = new String[listDenied.size()];
                listDenied.toArray(permissionsDenied);
                listener.onPermissionsDenied(requestCode, permissionsDenied);
            }
            result = listDenied.size();
        }
        return result;
    }

    /**
     * 根据系统权限名称，获取应用程序权限名称
     */
    public static String getPermissionName(Context ctx, String permission) {
        // Returns null for a null context or a null or empty permission.
        String result = null;
        if (ctx != null && permission != null && !permission.isEmpty()) {
            // The table is filled once, by initPermissions below API 16 and by initPermissions_v16
            // otherwise.
            if (mPermissions.isEmpty()) {
                if (Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
                    initPermissions(ctx);
                } else {
                    initPermissions_v16(ctx);
                }
            }
            if (mPermissions.containsKey(permission)) {
                result = mPermissions.get(permission);
            } else {
                // Unknown names fall back to the text after the last dot: "android.permission.FOO"
                // gives "FOO", a name with no dot gives lastIndexOf -1 plus 1 = 0 and so the whole
                // name, and a name ending in a dot is also returned whole.
                int index = permission.lastIndexOf('.') + 1;
                result = index < permission.length() ? permission.substring(index) : permission;
            }
        }
        return result;
    }

    /**
     * Some names come from string resources and some are fixed literals. Unlike initPermissions,
     * this table has READ_CALL_LOG and WRITE_CALL_LOG, and uses a literal for READ_PHONE_STATE
     * where initPermissions uses a resource.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static synchronized void initPermissions_v16(Context ctx) {
        mPermissions.put("android.permission.READ_CALENDAR", ctx.getString(R.string.permission_READ_CALENDAR));
        mPermissions.put("android.permission.WRITE_CALENDAR", ctx.getString(R.string.permission_WRITE_CALENDAR));

        mPermissions.put("android.permission.CAMERA", ctx.getString(R.string.permission_CAMERA));

        mPermissions.put("android.permission.READ_CONTACTS", "读取联系人");
        mPermissions.put("android.permission.WRITE_CONTACTS", "修改联系人");
        mPermissions.put("android.permission.GET_ACCOUNTS", "访问手机账户");

        mPermissions.put("android.permission.ACCESS_FINE_LOCATION", ctx.getString(R.string.permission_FINE_LOCATION));
        mPermissions.put("android.permission.ACCESS_COARSE_LOCATION", ctx.getString(R.string.permission_COARSE_LOCATION));

        mPermissions.put("android.permission.RECORD_AUDIO", "录音");

        mPermissions.put("android.permission.READ_PHONE_STATE", "获取手机信息");
        mPermissions.put("android.permission.CALL_PHONE", ctx.getString(R.string.permission_CALL_PHONE));
        mPermissions.put("android.permission.READ_CALL_LOG", "读取通话记录");
        mPermissions.put("android.permission.WRITE_CALL_LOG", "修改通话记录");
        mPermissions.put("com.android.voicemail.permission.ADD_VOICEMAIL", "语音邮件");
        mPermissions.put("android.permission.USE_SIP", "SIP视频");
        mPermissions.put("android.permission.PROCESS_OUTGOING_CALLS", "监听电话状态");

        mPermissions.put("android.permission.SEND_SMS", "发送短信");
        mPermissions.put("android.permission.RECEIVE_SMS", "修改短信");
        mPermissions.put("android.permission.READ_SMS", "读取短信");
        mPermissions.put("android.permission.RECEIVE_WAP_PUSH", "接收推送");
        mPermissions.put("android.permission.RECEIVE_MMS", "修改彩信");

        mPermissions.put("android.permission.READ_EXTERNAL_STORAGE", ctx.getString(R.string.permission_READ_EXTERNAL_STORAGE));
        mPermissions.put("android.permission.WRITE_EXTERNAL_STORAGE", ctx.getString(R.string.permission_WRITE_EXTERNAL_STORAGE));
    }

    /**
     * 初始化 权限别名集合
     */
    private static synchronized void initPermissions(Context ctx) {
        mPermissions.put("android.permission.READ_CALENDAR", ctx.getString(R.string.permission_READ_CALENDAR));
        mPermissions.put("android.permission.WRITE_CALENDAR", ctx.getString(R.string.permission_WRITE_CALENDAR));

        mPermissions.put("android.permission.CAMERA", ctx.getString(R.string.permission_CAMERA));

        mPermissions.put("android.permission.READ_CONTACTS", "读取联系人");
        mPermissions.put("android.permission.WRITE_CONTACTS", "修改联系人");
        mPermissions.put("android.permission.GET_ACCOUNTS", "访问手机账户");

        mPermissions.put("android.permission.ACCESS_FINE_LOCATION", ctx.getString(R.string.permission_FINE_LOCATION));
        mPermissions.put("android.permission.ACCESS_COARSE_LOCATION", ctx.getString(R.string.permission_COARSE_LOCATION));

        mPermissions.put("android.permission.RECORD_AUDIO", "录音");

        mPermissions.put("android.permission.READ_PHONE_STATE", ctx.getString(R.string.permission_READ_PHONE_STATE));
        mPermissions.put("android.permission.CALL_PHONE", ctx.getString(R.string.permission_CALL_PHONE));
        mPermissions.put("com.android.voicemail.permission.ADD_VOICEMAIL", "语音邮件");
        mPermissions.put("android.permission.USE_SIP", "SIP视频");
        mPermissions.put("android.permission.PROCESS_OUTGOING_CALLS", "监听电话状态");

        mPermissions.put("android.permission.SEND_SMS", "发送短信");
        mPermissions.put("android.permission.RECEIVE_SMS", "修改短信");
        mPermissions.put("android.permission.READ_SMS", "读取短信");
        mPermissions.put("android.permission.RECEIVE_WAP_PUSH", "接收推送");
        mPermissions.put("android.permission.RECEIVE_MMS", "修改彩信");

        mPermissions.put("android.permission.READ_EXTERNAL_STORAGE", ctx.getString(R.string.permission_READ_EXTERNAL_STORAGE));
        mPermissions.put("android.permission.WRITE_EXTERNAL_STORAGE", ctx.getString(R.string.permission_WRITE_EXTERNAL_STORAGE));
    }

    /**
     * 由于Miui定制的权限管理，部分是采用别名方式，所以这个工具获取安卓的别名集合
     */
    public static String getAppOpsName(String permission) {
        // Returns null for a null or empty permission; a known name maps through the table, e.g.
        // "android.permission.CAMERA" to "android:camera", and an unknown one falls back to the
        // text after the last dot, as in getPermissionName.
        String result = null;
        if (permission != null && !permission.isEmpty()) {
            if (mAppOps.isEmpty()) {
                initAppOps();
            }
            if (mAppOps.containsKey(permission)) {
                result = mAppOps.get(permission);
            } else {
                int index = permission.lastIndexOf('.') + 1;
                result = index < permission.length() ? permission.substring(index) : permission;
            }
        }
        return result;
    }

    /**
     * 对应关系
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static synchronized void initAppOps() {
        // This table has neither GET_ACCOUNTS nor PROCESS_OUTGOING_CALLS, so checkPermissionsMiui
        // passes only the text after the last dot for those two.
        mAppOps.put("android.permission.READ_CALENDAR", "android:read_calendar");
        mAppOps.put("android.permission.WRITE_CALENDAR", "android:write_calendar");

        mAppOps.put("android.permission.CAMERA", "android:camera");

        mAppOps.put("android.permission.READ_CONTACTS", "android:read_contacts");
        mAppOps.put("android.permission.WRITE_CONTACTS", "android:write_contacts");

        mAppOps.put("android.permission.ACCESS_FINE_LOCATION", "android:fine_location");
        mAppOps.put("android.permission.ACCESS_COARSE_LOCATION", "android:coarse_location");

        mAppOps.put("android.permission.RECORD_AUDIO", "android:record_audio");

        mAppOps.put("android.permission.READ_PHONE_STATE", "android:read_phone_state");
        mAppOps.put("android.permission.CALL_PHONE", "android:call_phone");
        mAppOps.put("android.permission.READ_CALL_LOG", "android:read_call_log");
        mAppOps.put("android.permission.WRITE_CALL_LOG", "android:write_call_log");
        mAppOps.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android:add_voicemail");
        mAppOps.put("android.permission.USE_SIP", "android:use_sip");

        mAppOps.put("android.permission.SEND_SMS", "android:send_sms");
        mAppOps.put("android.permission.RECEIVE_SMS", "android:receive_sms");
        mAppOps.put("android.permission.READ_SMS", "android:read_sms");
        mAppOps.put("android.permission.RECEIVE_WAP_PUSH", "android:receive_wap_push");
        mAppOps.put("android.permission.RECEIVE_MMS", "android:receive_mms");

        mAppOps.put("android.permission.READ_EXTERNAL_STORAGE", "android:read_external_storage");
        mAppOps.put("android.permission.WRITE_EXTERNAL_STORAGE", "android:write_external_storage");
    }

    /**
     * Several permissions share a group: READ_SMS, SEND_SMS and RECEIVE_MMS all map to the SMS
     * group.
     */
    private static void initGroup() {
        mGroups.put("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
        mGroups.put("android.permission.WRITE_CALENDAR", "android.permission-group.CALENDAR");
        mGroups.put("android.permission.CAMERA", "android.permission-group.CAMERA");
        mGroups.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        mGroups.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
        mGroups.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        mGroups.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        mGroups.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
        mGroups.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
        mGroups.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
        mGroups.put("android.permission.READ_CALL_LOG", "android.permission-group.PHONE");
        mGroups.put("android.permission.WRITE_CALL_LOG", "android.permission-group.PHONE");
        mGroups.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.PHONE");
        mGroups.put("android.permission.USE_SIP", "android.permission-group.PHONE");
        mGroups.put("android.permission.SEND_SMS", "android.permission-group.SMS");
        mGroups.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
        mGroups.put("android.permission.READ_SMS", "android.permission-group.SMS");
        mGroups.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
        mGroups.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
        mGroups.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        mGroups.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
    }
}
