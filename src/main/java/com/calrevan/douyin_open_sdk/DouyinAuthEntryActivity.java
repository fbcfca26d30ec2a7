/*
 * Receives the Douyin authorization callback intent and turns it into a result for the Flutter
 * side. The intent is passed to a DouYinOpenApi built from this activity, with the activity itself
 * as the event handler. The SDK then calls onResp, onReq or onErrorIntent. onResp reads an
 * Authorization.Response: on success it sends code, state and a normalized permission list to
 * DouyinOpenPlugin's pending MethodChannel.Result. Every other outcome, and any intent the SDK
 * rejects, is reported through SdkHelper.deliverAuthorizeError, and each callback ends by
 * finishing the activity.
 */
package com.calrevan.douyin_open_sdk;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import app.auth.SdkHelper;

import douyin.plugin.DouyinOpenPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DouyinAuthEntryActivity extends Activity implements IApiEventHandler {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        DouYinOpenApi api = DouYinOpenApiFactory.create(this);
        boolean handled = false;
        // A null intent or one the SDK refuses counts as unhandled. When it is handled, the
        // activity stays open until one of the handler callbacks finishes it.
        if (intent != null && api.handleIntent(intent, this)) {
            handled = true;
        }
        if (!handled) {
            SdkHelper.deliverAuthorizeError(
                    "HANDLE_INTENT_FAILED",
                    "Douyin callback intent was not handled."
            );
            this.finish();
        }
    }

    @Override
    public final void onErrorIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        SdkHelper.deliverAuthorizeError(
                "INVALID_INTENT",
                "Douyin authorization callback intent is invalid."
        );
        this.finish();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later getIntent return this newest callback rather
        // than the one that launched the activity.
        setIntent(intent);
        if (DouYinOpenApiFactory.create(this).handleIntent(intent, this)) {
            return;
        }
        SdkHelper.deliverAuthorizeError(
                "HANDLE_INTENT_FAILED",
                "Douyin callback intent was not handled."
        );
        this.finish();
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        Intrinsics.checkNotNullParameter(baseReq, "req");
        // Requests carry nothing to report, so the activity only closes.
        this.finish();
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        List list;
        List permissionSource;
        EmptyList emptyList = EmptyList.INSTANCE;
        Intrinsics.checkNotNullParameter(baseResp, "resp");
        Authorization.Response response = null;
        // Any other BaseResp subtype leaves response null and is reported as INVALID_RESPONSE.
        if (baseResp instanceof Authorization.Response) {
            response = (Authorization.Response) baseResp;
        }
        if (response == null) {
            SdkHelper.deliverAuthorizeError(
                    "INVALID_RESPONSE",
                    "Douyin returned an unexpected response."
            );
            this.finish();
            return;
        }
        String authCode = response.authCode;
        // Success needs both isSuccess and a non-blank code. For example, a successful response
        // whose code is "  " falls through to the cancel check and then to AUTH_FAILED.
        if (response.isSuccess() && authCode != null && !StringsKt.isBlank(authCode)) {
            // Granted permissions may come as a collection, an array or a comma-separated string.
            Object grantedPermissions = response.grantedPermissions;
            if (grantedPermissions instanceof Collection) {
                Intrinsics.checkNotNullParameter(grantedPermissions, "<this>");
                // The collection is copied by size: 0 gives the shared empty list, 1 a single-item
                // list, and more a full ArrayList copy. Each item is then turned into a string and
                // nulls are skipped, so [user_info, null] becomes [user_info].
                int length = ((Collection) grantedPermissions).size();
                if (length == 0) {
                    permissionSource = emptyList;
                } else if (length != 1) {
                    permissionSource = new ArrayList(((Collection) grantedPermissions).size());
                    Iterator it = ((Iterable) grantedPermissions).iterator();
                    while (it.hasNext()) {
                        permissionSource.add(it.next());
                    }
                } else {
                    permissionSource = CollectionsKt.listOf(((Collection<? extends Object>) grantedPermissions).iterator().next());
                }
                list = new ArrayList();
                for (Object item : permissionSource) {
                    String permission = item != null ? item.toString() : null;
                    if (permission != null) {
                        list.add(permission);
                    }
                }
            } else if (grantedPermissions instanceof Object[]) {
                Iterable items = ArraysKt.asList((Object[]) grantedPermissions);
                list = new ArrayList();
                for (Object item : items) {
                    String permission = item != null ? item.toString() : null;
                    if (permission != null) {
                        list.add(permission);
                    }
                }
            } else if (grantedPermissions != null) {
                // Any other non-null value is split on commas, trimmed, and emptied of blank
                // parts. For example, "a, b,,c" gives "a"," b","","c", then after trimming
                // "a","b","","c", and finally [a, b, c].
                Iterable<String> parts = StringsKt.split(grantedPermissions.toString(), new char[]{','}, false, 0);
                ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                for (String part : parts) {
                    trimmedParts.add(StringsKt.trim((CharSequence) part).toString());
                }
                ArrayList nonEmptyParts = new ArrayList();
                for (Object item : trimmedParts) {
                    String permission = (String) item;
                    if (permission.length() > 0) {
                        nonEmptyParts.add(item);
                    }
                }
                list = nonEmptyParts;
            } else {
                list = emptyList;
            }
            String code = response.authCode;
            Intrinsics.checkNotNullExpressionValue(code, "authCode");
            String state = response.state;
            // This only logs; the null check below then skips delivery.
            if (DouyinOpenPlugin.instance == null) {
                Log.e("DouyinOpenSdk", "deliverAuthorizeSuccess dropped because plugin instance is null");
            }
            DouyinOpenPlugin douyinOpenPlugin = DouyinOpenPlugin.instance;
            MethodChannel.Result result;
            if (!(douyinOpenPlugin == null || (result = douyinOpenPlugin.pendingResult) == null)) {
                // Clearing the field before calling success means the Result is answered once. A
                // second onResp finds it null and delivers nothing, and no log is written in that
                // case.
                douyinOpenPlugin.pendingResult = null;
                Log.i(
                        "DouyinOpenSdk",
                        "authorize success codeLength=" + code.length() + " state=" + state + " permissions=" + list
                );
                // state may be null; grantedPermissions is always a list, possibly empty.
                result.success(MapsKt.mapOf(
                        new Pair("code", code),
                        new Pair("state", state),
                        new Pair("grantedPermissions", list)
                ));
            }
        } else if (response.isCancel()) {
            SdkHelper.deliverAuthorizeError(
                    "AUTH_CANCELLED",
                    "Douyin authorization was cancelled."
            );
        } else {
            String errorMsg = response.errorMsg;
            if (errorMsg == null) {
                errorMsg = "Douyin authorization failed.";
            }
            SdkHelper.deliverAuthorizeError("AUTH_FAILED", errorMsg);
        }
        // Reached after the success, cancel and failure branches alike.
        this.finish();
    }
}
