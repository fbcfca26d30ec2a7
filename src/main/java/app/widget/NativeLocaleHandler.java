/*
 * Serves a Flutter method channel that sets and reads the app language. invoke receives a
 * MethodCall and a Result, picks a branch by method name, and answers through the Result. The
 * receiver given at construction is cast to ReminderPlugin, and its context and ringtone manager
 * feed every native call. On setAppLocale the preference is saved first, then the schedule, habit,
 * countdown and general widgets are redrawn, and the alarm, sound and focus notification channels
 * are rebuilt, in that order.
 */
package app.widget;

import kotlin.jvm.internal.FunctionReferenceImpl;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import alarmring.LocalAlarmRingScheduler;
import alarmring.LocalReminderTest;

import com.calrevan.reminder_app.FocusBackgroundAudioService;
import com.calrevan.reminder_app.LocalAlarmRingService;
import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the native locale channel: stores the chosen app language and refreshes
 * widgets and notification channels so they use it.
 */
public final class NativeLocaleHandler extends FunctionReferenceImpl implements Function2 {
   @Override
   public final Object invoke(Object o, Object o1) {
      MethodCall call = (MethodCall) o;
      MethodChannel.Result result = (MethodChannel.Result) o1;
      // receiver is the bound object passed to the constructor. ReminderPlugin registers this
      // handler with itself as the receiver, so the cast holds for that registration.
      ReminderPlugin plugin = (ReminderPlugin) this.receiver;
      String method = call.method;
      if (Intrinsics.areEqual(method, "setAppLocale")) {
         String language = (String) call.argument("language");
         // A null or unsupported language is rejected before anything is stored, so
         // saveLanguagePreference only ever receives a supported code.
         if (language != null && LocaleProvider.SUPPORTED_LANGUAGES.contains(language)) {
            try {
               String preference = (String) call.argument("preference");
               // A missing preference defaults to "system", and a missing fallbackLanguage
               // defaults to the requested language. For example, a call carrying only language L
               // is saved as (L, "system", L).
               String resolvedPreference = preference == null ? "system" : preference;
               String fallback = (String) call.argument("fallbackLanguage");
               LocaleProvider.saveLanguagePreference(plugin.context, language, resolvedPreference, fallback == null ? language : fallback);
               Context context = plugin.context;
               // Every placed ScheduleMonthAgendaWidget is refreshed by id. When none are placed
               // the array is empty and the loop does nothing.
               int[] appWidgetIds = AppWidgetManager.getInstance(context)
                     .getAppWidgetIds(new ComponentName(context, ScheduleMonthAgendaWidget.class));
               for (int appWidgetId : appWidgetIds) {
                  WidgetHelper.refreshWidget(context, appWidgetId);
               }
               CountdownWidgetType habitCompanion = HabitWeekWidgetUpdater.kind;
               HabitWeekWidgetUpdater.updateAllWidgets(plugin.context);
               CountdownWidgetType countdownCompanion = CountdownWidgetHelper.defaultWidgetType;
               CountdownWidgetHelper.updateAllWidgets(plugin.context);
               WidgetHelper.updateAllWidgets(plugin.context);
               LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
               // Notification channels are rebuilt only after all widgets are refreshed. An
               // exception at any step skips the remaining steps and the success reply.
               LocalAlarmRingScheduler.ensureChannels(plugin.context, plugin.ringtones.getAlarmSoundUri());
               LocalAlarmRingService service = LocalAlarmRingService.instance;
               LocalReminderTest.ensureAlarmChannel(plugin.context);
               NotificationSounds.refreshChannelNames(plugin.context);
               FocusBackgroundAudioService focusService = FocusBackgroundAudioService.instance;
               LocaleProvider.updateChannelText(plugin.context, "com.calrevan.reminder_app.focus_background_service",
                     R.string.focus_background_channel_name, R.string.focus_background_channel_description);
               // The reply echoes the accepted language code.
               result.success(language);
            } catch (Exception e) {
               // A failure after validation, including one during saving, is logged and reported
               // as NATIVE_LOCALE_SYNC_FAILED. Steps that already ran are not rolled back.
               Log.e("NativeAppLocale", "synchronize native locale failed", e);
               result.error("NATIVE_LOCALE_SYNC_FAILED", "Native notification language could not be synchronized",
                     null);
            }
         } else {
            // Covers both a missing language argument and one outside SUPPORTED_LANGUAGES.
            result.error("INVALID_ARGUMENT", "Unsupported app language", null);
         }
      } else if (Intrinsics.areEqual(method, "getAppLocale")) {
         Set supported = LocaleProvider.SUPPORTED_LANGUAGES;
         // No arguments are read. The answer is whatever resolveAppLanguage derives from the
         // plugin context.
         result.success(LocaleProvider.resolveAppLanguage(plugin.context));
      } else {
         // Any other method name is reported back to Dart as not implemented.
         result.notImplemented();
      }
      // Function2 must return an Object. Replies go through result, so Unit is returned on every
      // path.
      return Unit.INSTANCE;
   }

   /**
    * ReminderPlugin passes arity 2 and its own instance as receiver, which invoke later casts
    * back.
    */
   public NativeLocaleHandler(int arity, Object receiver, Class owner, String name, String signature, int flags,
         int kind) {
      super(arity, receiver, owner, name, signature, flags);
   }
}
