// Stand-in for the Douyin OpenSDK (com.bytedance.sdk.open), a sign-in SDK that is not rebuilt. The Douyin app counts as
// installed when its package is; authorize starts its authorization screen with the request, and the app answers
// with an intent to the caller's entry activity, whose extras handleIntent reads back into a response.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

import java.util.ArrayList;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.douyin.AUTHORIZE";

    private final Activity activity;
    private final DouYinOpenConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAppSupportAuthorization() {
        return isAppInstalled();
    }

    public boolean authorize(Authorization.Request request) {
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE)
                .putExtra("clientKey", config != null ? config.clientKey : null)
                .putExtra("scope", request.scope).putExtra("state", request.state)
                .putExtra("callerPackage", activity.getPackageName()).putExtra("callerLocalEntry", request.callerLocalEntry);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Reads the Douyin app's answer: errorCode 0 with authCode, state and grantedPermissions, or an error. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("errorCode")) {
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra("errorCode", -1);
        response.errorMsg = intent.getStringExtra("errorMsg");
        response.authCode = intent.getStringExtra("authCode");
        response.state = intent.getStringExtra("state");
        ArrayList<String> permissions = intent.getStringArrayListExtra("grantedPermissions");
        response.grantedPermissions = permissions != null ? permissions : intent.getStringExtra("grantedPermissions");
        handler.onResp(response);
        return true;
    }
}
