/*
 * Receives a broadcast and redraws every habit-week widget through
 * HabitWeekWidgetUpdater.updateAllWidgets; the intent's action and extras are not read.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;

import app.widget.HabitWeekWidgetUpdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class HabitWeekWidgetUpdatesReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        HabitWeekWidgetUpdater.updateAllWidgets(context);
    }
}
