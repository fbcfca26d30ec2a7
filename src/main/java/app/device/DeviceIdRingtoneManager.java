/*
 * Collects the device's notification, alarm and ringtone sounds into a sorted list of uri/title
 * maps, and plays or stops short sound previews. getRingtoneEntries calls addRingtones once per
 * RingtoneManager type, and each call adds into one shared LinkedHashMap keyed by URI until it
 * holds 120 entries. When nothing was listed, it falls back to the current system settings through
 * getNotificationSoundUri and getAlarmSoundUri. The untyped fields are shared state: context must
 * hold a Context, handler a Handler, and ringtone and mediaPlayer hold whatever is playing.
 * playPreview calls stopRingtone, which calls stopPlayback, so each new preview first ends the
 * previous sound.
 */
package app.device;

import app.widget.LocaleProvider;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.widget.ActionRunnable;
import app.widget.SortComparator;

import com.calrevan.reminder_app.R;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DeviceIdRingtoneManager {
   /**
    * ActionRunnable removed from handler by stopRingtone.
    */
   public Object alternate;

   /**
    * Must hold an android Context; every method that reads settings or builds a RingtoneManager
    * casts it.
    */
   public Object context;

   /**
    * MediaPlayer stopped and released by stopPlayback; it is set back to null afterwards.
    */
   public Object mediaPlayer;

   /**
    * Ringtone started by playPreview; it is cleared by stopRingtone.
    */
   public Object ringtone;

   /**
    * ActionRunnable removed from handler by stopPlayback.
    */
   public Object receiver;

   /**
    * Must hold a Handler before stopPlayback, stopRingtone or playPreview runs, since each of them
    * removes callbacks from it.
    */
   public Object handler;

   public DeviceIdRingtoneManager() {
   }

   /**
    * Adds key only the first time it is seen, so on a duplicate URI the earlier source's title
    * wins; null or blank keys are skipped. The title is trimmed, and fallbackTitle is stored when
    * the title is null or blank; for example, title "  " with fallback "Alarm" stores "Alarm".
    */
   public static void putNonEmpty(LinkedHashMap map, String key, String title, String fallbackTitle) {
      if (key != null && !StringsKt.isBlank(key) && !map.containsKey(key)) {
         String trimmedTitle;
         if (title != null) {
            trimmedTitle = StringsKt.trim(title).toString();
         } else {
            trimmedTitle = null;
         }

         map.put(key, trimmedTitle != null && !StringsKt.isBlank(trimmedTitle) ? trimmedTitle : fallbackTitle);
      }
   }

   /**
    * Appends the sounds of one RingtoneManager type (1 ringtone, 2 notification, 4 alarm) to
    * entries. Any failure while creating the manager or its cursor returns with nothing added. A
    * failure while iterating closes the cursor and ends the call, keeping the entries added so
    * far.
    */
   public void addRingtones(LinkedHashMap entries, int type, String fallbackTitle) {
      RingtoneManager manager;
      Closeable closeable;
      try {
         manager = new RingtoneManager((Context)this.context);
         manager.setType(type);
         Cursor cursor = manager.getCursor();
         if (cursor == null) {
            return;
         }
         closeable = cursor;
      } catch (Throwable error) {
         ResultKt.createFailure(error);
         return;
      }

      try {
         Cursor cursor = (Cursor)closeable;
         while (cursor.moveToNext()) {
            // The URI is taken from the manager for the cursor's current position, so the cursor
            // must be the one this manager returned.
            Uri ringtoneUri = manager.getRingtoneUri(cursor.getPosition());
            if (ringtoneUri == null) {
               continue;
            }

            Object title;
            try {
               // Column 1 is RingtoneManager's title column; a read error becomes a null title, so
               // the sound is still added with fallbackTitle.
               title = cursor.getString(1);
            } catch (Throwable error) {
               title = ResultKt.createFailure(error);
            }

            if (title instanceof Result.Failure) {
               title = null;
            }

            String titleText = (String)title;
            String trimmedTitle = null;
            if (titleText != null) {
               trimmedTitle = StringsKt.trim(titleText).toString();
            }

            putNonEmpty(entries, ringtoneUri.toString(), trimmedTitle, fallbackTitle);
            // The cap counts the whole shared map, not this type alone; for example, 100
            // notification sounds leave room for 20 alarm sounds.
            if (entries.size() >= 120) {
               break;
            }
         }
      } catch (Throwable error) {
         // The cursor is closed and any error from iterating or closing is swallowed, so the
         // method returns normally.
         try {
            CloseableKt.closeFinally(closeable, error);
            throw error;
         } catch (Throwable closeError) {
            ResultKt.createFailure(closeError);
            return;
         }
      }

      // On the normal path the cursor is closed after the loop, and close errors are ignored.
      try {
         closeable.close();
      } catch (Throwable error) {
         ResultKt.createFailure(error);
      }
   }

   /**
    * Returns the non-blank alarm_alert setting, otherwise the default alarm URI (type 4) as a
    * string, or null when there is none.
    */
   public String getAlarmSoundUri() {
      String setting = Settings.System.getString(((Context)this.context).getContentResolver(), "alarm_alert");
      if (setting != null && !StringsKt.isBlank(setting)) {
         return setting;
      } else {
         Uri defaultUri = RingtoneManager.getDefaultUri(4);
         return defaultUri != null ? defaultUri.toString() : null;
      }
   }

   /**
    * Prefers the notification_sound setting; if it is blank, falls back to the default
    * notification, then alarm, then ringtone URI, and returns null only when all three are null.
    */
   public String getNotificationSoundUri() {
      ContentResolver resolver = ((Context)this.context).getContentResolver();
      String setting = Settings.System.getString(resolver, "notification_sound");
      if (setting != null && !StringsKt.isBlank(setting)) {
         return setting;
      }

      Uri defaultUri = RingtoneManager.getDefaultUri(2);
      if (defaultUri == null) {
         defaultUri = RingtoneManager.getDefaultUri(4);
         if (defaultUri == null) {
            defaultUri = RingtoneManager.getDefaultUri(1);
         }
      }

      if (defaultUri != null) {
         return defaultUri.toString();
      }

      return null;
   }

   /**
    * Lists notification sounds first, then alarm sounds, then ringtone sounds, each with its
    * localized fallback title, and skips later types once 120 entries exist. Because putNonEmpty
    * keeps the first title for a URI, a sound listed under several types keeps its notification
    * title.
    */
   public ArrayList getRingtoneEntries() {
      LinkedHashMap entries = new LinkedHashMap();
      Set languages = LocaleProvider.SUPPORTED_LANGUAGES;
      Context appContext = (Context)this.context;
      this.addRingtones(entries, 2, LocaleProvider.getLocalizedString(appContext, R.string.ringtone_notification_fallback));
      if (entries.size() < 120) {
         this.addRingtones(entries, 4, LocaleProvider.getLocalizedString(appContext, R.string.ringtone_alarm_fallback));
      }

      if (entries.size() < 120) {
         this.addRingtones(entries, 1, LocaleProvider.getLocalizedString(appContext, R.string.ringtone_call_fallback));
      }

      // Fall back to the system default sounds when nothing could be listed
      if (entries.isEmpty()) {
         // Both title arguments are the same localized label, so each default sound gets that
         // label; putNonEmpty skips a null URI.
         putNonEmpty(entries, this.getNotificationSoundUri(), LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_notification), LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_notification));
         putNonEmpty(entries, this.getAlarmSoundUri(), LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_alarm), LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_alarm));
         ContentResolver resolver = appContext.getContentResolver();
         // The ringtone setting gets the same blank-to-default treatment as the other two, using
         // default type 1.
         String ringtoneSetting = Settings.System.getString(resolver, "ringtone");
         if (ringtoneSetting == null || StringsKt.isBlank(ringtoneSetting)) {
            Uri defaultUri = RingtoneManager.getDefaultUri(1);
            if (defaultUri != null) {
               ringtoneSetting = defaultUri.toString();
            } else {
               ringtoneSetting = null;
            }
         }

         putNonEmpty(entries, ringtoneSetting, LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_ringtone), LocaleProvider.getLocalizedString(appContext, R.string.ringtone_default_ringtone));
      }

      Set entrySet = entries.entrySet();
      Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
      // SortComparator(1) decides the final order; insertion order only affects which title wins
      // for duplicate URIs.
      Iterable sorted = CollectionsKt.sortedWith(entrySet, new SortComparator(1));
      ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
      Iterator iterator = sorted.iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // Each result element is a map with the keys "uri" and "title".
         Pair[] pairs = new Pair[]{new Pair("uri", entry.getKey()), new Pair("title", entry.getValue())};
         result.add(MapsKt.mapOf(pairs));
      }

      return result;
   }

   /**
    * Returns true only when the URI parses, a Ringtone is obtained and play() runs without
    * throwing. Blank, unparsable or unresolvable URIs, or any failure during playback, give false.
    * On success the new Ringtone replaces the previous one in ringtone.
    */
   public boolean playPreview(String uriString, AudioAttributes attributes) {
      if (uriString != null && !StringsKt.isBlank(uriString)) {
         Object parsed;
         try {
            parsed = Uri.parse(uriString);
         } catch (Throwable error) {
            parsed = ResultKt.createFailure(error);
         }

         Uri uri = (Uri)(parsed instanceof Result.Failure ? null : parsed);
         if (uri != null) {
            Object loaded;
            try {
               loaded = RingtoneManager.getRingtone((Context)this.context, uri);
            } catch (Throwable error) {
               loaded = ResultKt.createFailure(error);
            }

            Ringtone preview = (Ringtone)(loaded instanceof Result.Failure ? null : loaded);
            if (preview != null) {
               Object outcome;
               try {
                  // Stopping first cancels pending callbacks and ends the current ringtone and
                  // media player before the new preview starts.
                  this.stopRingtone();
                  if (attributes != null) {
                     preview.setAudioAttributes(attributes);
                  }

                  // setLooping exists only from API level 28, so older devices skip the call.
                  if (Build.VERSION.SDK_INT >= 28) {
                     preview.setLooping(false);
                  }

                  preview.play();
                  this.ringtone = preview;
                  outcome = Boolean.TRUE;
               } catch (Throwable error) {
                  outcome = ResultKt.createFailure(error);
               }

               // A caught exception maps to false; otherwise outcome is Boolean.TRUE.
               return (Boolean)((outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null) != null ? Boolean.FALSE : outcome);
            }
         }
      }

      return false;
   }

   /**
    * Stop and release are guarded separately so that release still runs when stop throws; the
    * field is cleared in every case.
    */
   public void stopPlayback() {
      ((Handler)this.handler).removeCallbacks((ActionRunnable)this.receiver);
      MediaPlayer player = (MediaPlayer)this.mediaPlayer;
      if (player != null) {
         try {
            player.stop();
         } catch (Throwable error) {
            ResultKt.createFailure(error);
         }

         try {
            player.release();
         } catch (Throwable error) {
            ResultKt.createFailure(error);
         }
      }

      this.mediaPlayer = null;
   }

   /**
    * Ends the Ringtone path and then always delegates to stopPlayback, so both sound paths stop
    * together; errors from stop() are ignored and the field is still cleared.
    */
   public void stopRingtone() {
      ((Handler)this.handler).removeCallbacks((ActionRunnable)this.alternate);

      try {
         Ringtone current = (Ringtone)this.ringtone;
         if (current != null) {
            current.stop();
         }
      } catch (Throwable error) {
         ResultKt.createFailure(error);
      }

      this.ringtone = null;
      this.stopPlayback();
   }
}
