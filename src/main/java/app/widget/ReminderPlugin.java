/*
 * A Flutter plugin. On engine attach it builds native helpers from the application context and
 * registers many method channels plus one event channel, each delegating to a handler bound to
 * this plugin or to one of its helpers. Activity attach and reattach share attachActivity, which
 * records the activity, passes its intent to the notification-tap helper, and moves the
 * secure-flag lifecycle callbacks onto its Application. Both activity-detach paths share
 * detachActivity, which undoes that and fails any pending calendar request. Activity attachment
 * relies on onAttachedToEngine having already created systemCalendar. Engine detach clears every
 * channel handler and the static hooks.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import alarmring.LocalAlarmRingScheduler;
import alarmring.LocalReminderTest;
import audio.FocusAudioController;
import app.device.DeviceIdRingtoneManager;
import app.dispatch.MethodCallAdapter;
import app.http2.ActionDispatcher;
import app.permissions.PermissionHelper;

import com.calrevan.reminder_app.LocalAlarmRingService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import settings.SystemSettings;

public final class ReminderPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.NewIntentListener {
   /**
    * Application context taken from the engine binding, not an Activity. Set in onAttachedToEngine
    * and read by the channel handlers, for example NativeLocaleHandler.
    */
   public Context context;
   /**
    * Tied to the main looper, so work posted here runs on the UI thread.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * The current activity, or null between detach and attach. onNewIntent checks it before
    * handling notification taps.
    */
   public Activity activity;
   public MethodChannel methodChannel;
   /**
    * Created in onAttachedToEngine. Both detach methods read it without a null check, so they rely
    * on engine attachment having happened.
    */
   public CalendarPermissionHandler systemCalendar;
   public DeviceIdRingtoneManager ringtones;
   public SystemSettings systemSettings;
   public FocusAudioController focusAudio;
   /**
    * Kept so detachActivity can remove the listeners it added. Null while no activity is attached.
    */
   public ActivityPluginBinding binding;
   public final ArrayList channels = new ArrayList<>();
   public final ActivityTracker lifecycleTracker = new ActivityTracker();
   /**
    * A single instance, so the object added to LocalAlarmRingService.listeners on engine attach is
    * the same one removed on engine detach.
    */
   public final AlarmCallback alarmListener = new AlarmCallback(this, 0);

   /**
    * Handles any notification tap in the launch intent first, then rebinds the tracker. Callbacks
    * are unregistered from the previous activity's Application before being registered on the new
    * one, so a shared Application does not hold them twice.
    */
   public final void attachActivity(Activity newActivity) {
      PermissionHelper.handleNotificationTap(newActivity, newActivity.getIntent());
      this.activity = newActivity;
      ActivityTracker tracker = this.lifecycleTracker;
      SecureFlagCallbacks callbacks = (SecureFlagCallbacks) tracker.callbacks;
      Activity previous = (Activity) tracker.activity;
      if (previous != null) {
         Application application = previous.getApplication();
         if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
         }
      }

      tracker.activity = newActivity;
      tracker.attached = true;
      newActivity.getApplication().registerActivityLifecycleCallbacks(callbacks);
      // If secure mode was already switched on, it is applied to the new activity at once.
      if (tracker.secureEnabled) {
         tracker.apply(newActivity);
      }
   }

   /**
    * Fails a calendar request still waiting for a permission result with
    * UNAVAILABLE/activity_detached, so its Dart caller still gets a reply.
    */
   public final void detachActivity() {
      ActivityPluginBinding current = this.binding;
      if (current != null) {
         current.removeRequestPermissionsResultListener(this.systemCalendar);
      }

      ActivityPluginBinding stillAttached = this.binding;
      if (stillAttached != null) {
         stillAttached.removeOnNewIntentListener(this);
      }

      this.binding = null;
      CalendarPermissionHandler calendar = this.systemCalendar;
      MethodChannel.Result pending = calendar.pendingResult;
      if (pending != null) {
         pending.error("UNAVAILABLE", "activity_detached", null);
      }

      // Cleared after replying, so a later detach or permission result cannot answer the same
      // Result again.
      calendar.pendingResult = null;
      ActivityTracker tracker = this.lifecycleTracker;
      Activity tracked = (Activity) tracker.activity;
      if (tracked != null) {
         Application application = tracked.getApplication();
         if (application != null) {
            application.unregisterActivityLifecycleCallbacks((SecureFlagCallbacks) tracker.callbacks);
         }
      }

      tracker.activity = null;
      this.activity = null;
   }

   /**
    * Wraps callback in a MethodCallAdapter so it receives each call, and records the channel so
    * engine detach can clear its handler.
    */
   public final void registerChannel(BinaryMessenger messenger, String name, Function2 callback) {
      MethodChannel channel = new MethodChannel(messenger, name);
      channel.setMethodCallHandler(new MethodCallAdapter(callback, 23));
      this.channels.add(channel);
   }

   /**
    * Starts a new named thread for each call. DispatchTask holds the task, this plugin and the
    * result, so the calling thread is not blocked.
    */
   public final void runOnThread(MethodChannel.Result result, String name, Function0 task) {
      DispatchTask dispatchTask = new DispatchTask(task, this, result, 0);
      Thread thread = new Thread(dispatchTask::invoke);
      thread.setName(name);
      thread.start();
   }

   @Override
   public final void onAttachedToActivity(ActivityPluginBinding binding) {
      // The binding is saved first so detachActivity can later remove the same two listeners from
      // it.
      this.binding = binding;
      binding.addRequestPermissionsResultListener(this.systemCalendar);
      binding.addOnNewIntentListener(this);
      Activity current = binding.getActivity();
      this.attachActivity(current);
   }

   @Override
   public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
      ArrayList channels = this.channels;
      Context applicationContext = binding.getApplicationContext();
      this.context = applicationContext;
      // The ringtone manager is wired by hand with the context, a main-looper handler, and two
      // ActionRunnable callbacks bound back to the manager.
      DeviceIdRingtoneManager manager = new DeviceIdRingtoneManager();
      manager.context = applicationContext;
      Looper mainLooper = Looper.getMainLooper();
      manager.handler = new Handler(mainLooper);
      manager.alternate = new ActionRunnable(manager, 0);
      manager.receiver = new ActionRunnable(manager, 1);
      this.ringtones = manager;
      this.systemSettings = new SystemSettings(this.context, new AlarmCallback(this, 2));
      this.focusAudio = new FocusAudioController(this.context);
      Object outcome;
      // Channel setup is caught as a Kotlin Result: success keeps the returned value, and any
      // Throwable becomes a Failure.
      try {
         LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
         LocalAlarmRingScheduler.ensureChannels(this.context, this.ringtones.getAlarmSoundUri());
         LocalAlarmRingService service = LocalAlarmRingService.instance;
         outcome = LocalReminderTest.ensureAlarmChannel(this.context);
      } catch (Throwable e) {
         outcome = ResultKt.createFailure(e);
      }

      // A failed channel setup is only logged; the channels below are registered regardless.
      Throwable failure = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
      if (failure != null) {
         Log.e("NotificationGuard", "initialize reminder channels failed", failure);
      }

      BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
      // The calendar handler owns its method and event channels instead of using registerChannel,
      // so onDetachedFromEngine tears them down separately.
      CalendarPermissionHandler calendar = new CalendarPermissionHandler(this.context, new AlarmCallback(this, 3));
      this.systemCalendar = calendar;
      (calendar.methodChannel = new MethodChannel(binaryMessenger, "com.calrevan.reminder_app/system_calendar"))
            .setMethodCallHandler(new MethodCallAdapter(calendar, 24));
      (calendar.eventChannel = new EventChannel(binaryMessenger, "com.calrevan.reminder_app/system_calendar_changes"))
            .setStreamHandler(calendar);
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/widget_inventory", new WidgetChannelHandler(this, 1));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/habit_week_widgets", new WidgetChannelHandler(this, 2));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/schedule_widgets", new WidgetChannelHandler(this, 3));
      // The installation-security handler is bound to a ContextHolder rather than to this plugin.
      ContextHolder securityHandler = new ContextHolder(this.context);
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/installation_security", new SecurityDirectoryHandler(2, securityHandler, ContextHolder.class, "handle", "handle(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      // Each handler built with (2, this, ReminderPlugin.class, name, signature) is a two-argument
      // function reference bound to this plugin.
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/native_locale", new NativeLocaleHandler(2, this, ReminderPlugin.class, "onNativeLocale", "onNativeLocale(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/privacy_authorization", new PrivacyCallHandler(2, this, ReminderPlugin.class, "onPrivacyAuthorization", "onPrivacyAuthorization(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      // The local alarm channel is stored in both channels and methodChannel. alarmListener joins
      // the service's static listener list only after the channel exists.
      MethodChannel alarmChannel = new MethodChannel(binaryMessenger, "com.calrevan.reminder_app/local_alarm");
      alarmChannel.setMethodCallHandler(new ReminderMethodHandler(this, 0));
      channels.add(alarmChannel);
      this.methodChannel = alarmChannel;
      LocalAlarmRingService service = LocalAlarmRingService.instance;
      AlarmCallback listener = this.alarmListener;
      LocalAlarmRingService.listeners.add(listener);
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/system_settings", new SystemSettingsChannelHandler(this));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/biometric_diagnostics", new BiometricStatusHandler(2, this, ReminderPlugin.class, "onBiometric", "onBiometric(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/focus_background_audio", new FocusAudioHandler(2, this, ReminderPlugin.class, "onFocusBackgroundAudio", "onFocusBackgroundAudio(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      this.registerChannel(binaryMessenger, "com.calrevan.share_screenshot_android", new GalleryChannelHandler(2, this, ReminderPlugin.class, "onShareScreenshot", "onShareScreenshot(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      this.registerChannel(binaryMessenger, "com.calrevan/app_snapshot_guard", new WidgetEnabledHandler(2, this, ReminderPlugin.class, "onSnapshotGuard", "onSnapshotGuard(Lio/flutter/plugin/common/MethodCall;Lio/flutter/plugin/common/MethodChannel$Result;)V", 0, 0));
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/focus_stats_widgets", new WidgetChannelHandler(this, 4));
      MethodChannel todoChannel = new MethodChannel(binaryMessenger, "com.calrevan.reminder_app/todo_widgets");
      todoChannel.setMethodCallHandler(new ReminderMethodHandler(this, 1));
      channels.add(todoChannel);
      TodoWidgetSync.changeListener = new ActionDispatcher(todoChannel, 2);
      this.registerChannel(binaryMessenger, "com.calrevan.reminder_app/countdown_widgets", new WidgetChannelHandler(this, 0));
   }

   @Override
   public final void onDetachedFromActivity() {
      // A full detach also stops the ringtone. The config-change path below does not.
      this.detachActivity();
      this.ringtones.stopRingtone();
   }

   @Override
   public final void onDetachedFromActivityForConfigChanges() {
      // Only the activity bindings are dropped. onReattachedToActivityForConfigChanges restores
      // them.
      this.detachActivity();
   }

   @Override
   public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      ArrayList channels = this.channels;
      TodoWidgetSync.changeListener = null;
      LocalAlarmRingService service = LocalAlarmRingService.instance;
      AlarmCallback listener = this.alarmListener;
      LocalAlarmRingService.listeners.remove(listener);
      this.methodChannel = null;
      CalendarPermissionHandler calendar = this.systemCalendar;
      // Calls the calendar stream handler's onCancel, fails a pending calendar request as
      // detachActivity does, unhooks both calendar channels, and shuts down its executor.
      calendar.onCancel(null);
      MethodChannel.Result pending = calendar.pendingResult;
      if (pending != null) {
         pending.error("UNAVAILABLE", "activity_detached", null);
      }

      calendar.pendingResult = null;
      calendar.methodChannel.setMethodCallHandler(null);
      calendar.eventChannel.setStreamHandler(null);
      calendar.executor.shutdown();
      int size = channels.size();
      int index = 0;
      // Setting each handler to null stops Flutter from routing further calls into this plugin.
      while (index < size) {
         Object channel = channels.get(index);
         index++;
         ((MethodChannel) channel).setMethodCallHandler(null);
      }

      // Emptied so a later engine attach on the same instance starts with no old channels.
      channels.clear();
      this.ringtones.stopRingtone();
   }

   @Override
   public final boolean onNewIntent(Intent intent) {
      Activity current = this.activity;
      if (current != null) {
         PermissionHelper.handleNotificationTap(current, intent);
      }

      // Returning false leaves the intent marked as unhandled for other listeners. Taps arriving
      // with no activity attached are ignored.
      return false;
   }

   @Override
   public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
      // Same steps as onAttachedToActivity, putting back what
      // onDetachedFromActivityForConfigChanges removed.
      this.binding = binding;
      binding.addRequestPermissionsResultListener(this.systemCalendar);
      binding.addOnNewIntentListener(this);
      Activity current = binding.getActivity();
      this.attachActivity(current);
   }
}
