package com.netease.nim.uikit.permission;

import android.app.Activity;

/**
 * Stand-in for the NetEase NIM UIKit's MPermission, on the framework's runtime permission request.
 */
public class MPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The real MPermission passes the result to the activity's @OnMPermissionGranted/Denied
     * methods; the app has none, so there is nothing to pass on.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
