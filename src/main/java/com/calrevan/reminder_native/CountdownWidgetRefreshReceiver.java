/*
 * Receives a broadcast and redraws every countdown widget through
 * CountdownWidgetHelper.updateAllWidgets; neither the intent's action nor its extras change what
 * happens.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;

import app.widget.CountdownWidgetType;
import app.widget.CountdownWidgetHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CountdownWidgetRefreshReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // These Kotlin-style checks throw at once if a null context or intent arrives.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        CountdownWidgetType type = CountdownWidgetHelper.defaultWidgetType;
        CountdownWidgetHelper.updateAllWidgets(context);
    }
}
