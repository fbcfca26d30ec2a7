// Stand-in for the QQ open SDK (com.tencent.tauth), a sign-in SDK that is not rebuilt. QQ counts as installed when its
// package is; login starts QQ's authorization screen for a result (request code 11101), and QQ's answer comes back
// as that activity result: cancelled, or extras with the response JSON or the error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    private static boolean permissionGranted;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The model argument is ignored here and only the flag is kept, unlike the QQ SDK, which takes
     * the device model it is given for its own later use.
     */
    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return permissionGranted ? new Tencent(appId) : null;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.open.AUTHORIZE").setPackage(QQ_PACKAGE)
                .putExtra("appId", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("errorCode")) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMessage"),
                    data.getStringExtra("errorDetail")));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "invalid response", e.getMessage()));
            }
        }
        return true;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String id) {
        openId = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return accessToken == null ? 0 : Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
    }
}
