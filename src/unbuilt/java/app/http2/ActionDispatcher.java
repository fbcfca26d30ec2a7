/*
 * Runs one of several actions as a Kotlin Function0, chosen by kind, with payload cast to what
 * that action needs. Kind 0 pings an HTTP/2 connection, kinds 4 and 5 wrap the payload in
 * adapters, kind 6 relaunches the app's own launch activity, kind 7 runs a list loader, kind 8
 * returns its payload, and any other kind builds a share provider authority. The outer catch
 * rethrows throwables unchanged.
 */
package app.http2;

import app.widget.CalendarPermissionHandler;
import app.auth.Closeables;
import app.collections.EmptyItems;
import app.collections.Iterables;
import app.collections.Lists;
import app.collections.Maps;
import app.core.KeyValue;
import kotlin.Unit;
import app.device.ContextHolder;
import app.dispatch.Dispatcher;
import app.dispatch.DispatcherCallback;
import app.format.StringFormat;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.model.Model;
import app.model.ModelAdapter;
import app.tasks.IndexedRunnable;
import app.text.Strings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ActionDispatcher implements Function0 {

    public final int kind;

    public final Object payload;

    public ActionDispatcher(Object receiver, int variant) {
        this.kind = variant;
        this.payload = receiver;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    Http2Connection connection = (Http2Connection) this.payload;
                    connection.getClass();
                    try {
                        connection.writer.ping(2, 0, false);
                    } catch (IOException e) {
                        ErrorCode errorCode = ErrorCode.PROTOCOL_ERROR;
                        // A failed ping write closes the whole connection with PROTOCOL_ERROR for
                        // both codes and keeps the IOException as cause; invoke still returns
                        // Unit.
                        connection.close(errorCode, errorCode, e);
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    Model model = (Model) this.payload;
                    return new ModelAdapter(model);
                }
                case 5: {
                    Dispatcher dispatcher = (Dispatcher) this.payload;
                    return new DispatcherCallback(dispatcher);
                }
                case 6: {
                    Activity activity = (Activity) this.payload;
                    Intent launchIntent = activity.getPackageManager()
                            .getLaunchIntentForPackage(activity.getPackageName());
                    if (launchIntent != null) {
                        // Clearing the package limit lets the intent resolve by its component
                        // alone.
                        launchIntent.setPackage(null);
                    }
                    if (launchIntent != null) {
                        // setFlags replaces any flags already on the intent, leaving only
                        // CLEAR_TOP, so activities above an existing instance of the launch
                        // activity are finished.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    activity.startActivity(launchIntent);
                    return Unit.INSTANCE;
                }
                case 7: {
                    Function0 loader = (Function0) this.payload;
                    List list;
                    try {
                        // Lets javac accept the checked catch below.
                        if (false) {
                            throw (SSLPeerUnverifiedException) null;
                        }
                        list = (List) loader.invoke();
                    } catch (SSLPeerUnverifiedException e) {
                        // Only a peer verification failure from the loader becomes the EmptyItems
                        // instance; any other throwable escapes through sneakyThrow.
                        list = EmptyItems.INSTANCE;
                    }
                    return list;
                }
                case 8:
                    return (List) this.payload;
                default: {
                    ShareTarget target = (ShareTarget) this.payload;
                    Context context = (Activity) target.activity;
                    // The activity's package name is preferred, with the context's as fallback;
                    // for package com.example.app the result is
                    // com.example.app.flutter.share_provider.
                    return StringFormat.concat((context == null ? (Context) target.context : context).getPackageName(), ".flutter.share_provider");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
