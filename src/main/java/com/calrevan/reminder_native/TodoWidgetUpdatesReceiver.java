/*
 * Whatever broadcast arrives, the intent's contents are ignored and every widget is refreshed
 * through WidgetHelper.updateAllWidgets with the given context.
 */
package com.calrevan.reminder_native;

import app.widget.WidgetHelper;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TodoWidgetUpdatesReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        WidgetHelper.updateAllWidgets(context);
    }
}
