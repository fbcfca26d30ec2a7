package app.device;

import migration.ErrorHandler;

import app.model.ChangeReceiver;
import app.model.Record;
import app.model.ValueData;

import D6.d_2;
import D6.e_2;

import app.channel.Callback;
import app.channel.MigrationState;

import I5.f_2;
import I5.g_2;

import I6.k;
import I6.o_2;
import I6.w_2;

import J5.n_2;
import J5.v_2;

import compat.NotificationAudio;

import app.widget.ActionRunnable;
import app.widget.LocaleResolver;
import app.widget.SortComparator;

import Y5.i_2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import text.StringFormat;

import h6.j_2;

import j3.h_2;
import j3.l_2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import cache.CachedBoolean;
import keystore.KeyStoreHelper;
import secure.DecryptedData;
import settings.DefaultSettings;
import util.AssertUtils;

/**
 * Each constructor sets this class up for a different role, and every field is an Object reused by
 * those roles. Each method casts the fields to the types its own role stores, so calling it on an
 * instance built for another role throws ClassCastException.
 */
public final class DeviceIdRingtoneManager implements Callback {
   public static volatile DeviceIdRingtoneManager instance;
   public Object alternate;
   public Object context;
   public Object mediaPlayer;
   public Object ringtone;
   public Object receiver;
   public Object handler;

   /**
    * Mode 5 prepares public-suffix loading: a latch of one, released by loadPublicSuffixData, and
    * the asset name in receiver. Every other mode builds the four id Records and the CachedBoolean
    * read by isOpenIdSupported.
    */
   public DeviceIdRingtoneManager(int mode) {
      switch (mode) {
         case 5:
            this.context = new AtomicBoolean(false);
            this.handler = new CountDownLatch(1);
            this.receiver = "PublicSuffixDatabase.list";
            return;
         default:
            this.context = new Record("udid");
            this.handler = new Record("oaid");
            this.alternate = new Record("vaid");
            this.ringtone = new Record("aaid");
            this.mediaPlayer = new CachedBoolean(22, false);
            return;
      }
   }

   public DeviceIdRingtoneManager() {
   }

   /**
    * A null set becomes empty. The context field is a read-only view that still reflects later
    * changes to the caller's set, while handler is an unmodifiable snapshot copied at
    * construction.
    */
   public DeviceIdRingtoneManager(Set set, String ringtone, String alternate) {
      Set readOnlySet;
      if (set == null) {
         readOnlySet = Collections.emptySet();
      } else {
         readOnlySet = Collections.unmodifiableSet(set);
      }

      this.context = readOnlySet;
      Map emptyMap = Collections.emptyMap();
      this.ringtone = ringtone;
      this.alternate = alternate;
      this.mediaPlayer = DefaultSettings.DEFAULT;
      HashSet copy = new HashSet(readOnlySet);
      Iterator iterator = emptyMap.values().iterator();
      if (iterator.hasNext()) {
         iterator.next().getClass();

         throw new ClassCastException();
      } else {
         this.handler = Collections.unmodifiableSet(copy);
      }
   }

   /**
    * Defaults are a null value, code 0 and expiry 86400000 ms (24 hours) from now. Each column is
    * optional, a missing column keeps its default, and a closed cursor returns only defaults.
    */
   public static ValueData parseCursor(Cursor cursor) {
      ValueData data = new ValueData(1);
      data.value = null;
      data.code = 0;
      data.expired = System.currentTimeMillis() + 86400000L;
      if (!cursor.isClosed()) {
         cursor.moveToFirst();
         int columnIndex = cursor.getColumnIndex("value");
         if (columnIndex >= 0) {
            data.value = cursor.getString(columnIndex);
         }

         columnIndex = cursor.getColumnIndex("code");
         if (columnIndex >= 0) {
            data.code = cursor.getInt(columnIndex);
         }

         columnIndex = cursor.getColumnIndex("expired");
         if (columnIndex >= 0) {
            data.expired = cursor.getLong(columnIndex);
         }
      }

      return data;
   }

   /**
    * Double-checked locking; it relies on instance being volatile so other threads never see a
    * partly built object.
    */
   public static final DeviceIdRingtoneManager getInstance() {
      if (instance == null) {
         synchronized (DeviceIdRingtoneManager.class) {
            if (instance == null) {
               instance = new DeviceIdRingtoneManager(0);
            }
         }
      }

      return instance;
   }

   /**
    * Existing keys are never overwritten, so the first title added for a URI wins. Earlier
    * ringtone types therefore take priority over later ones.
    */
   public static void putNonEmpty(LinkedHashMap map, String key, String title, String fallbackTitle) {
      if (key != null && !j_2.K(key) && !map.containsKey(key)) {
         String trimmedTitle;
         if (title != null) {
            trimmedTitle = j_2.W(title).toString();
         } else {
            trimmedTitle = null;
         }

         map.put(key, trimmedTitle != null && !j_2.K(trimmedTitle) ? trimmedTitle : fallbackTitle);
      }
   }

   /**
    * mediaPlayer holds a CachedBoolean in this role. Without a forced refresh, any cached answer
    * is returned at once, and a null cached value counts as false.
    */
   public boolean isOpenIdSupported(Context context, boolean forceRefresh) {
      CachedBoolean cache = (CachedBoolean)this.mediaPlayer;
      boolean supported = false;
      // The cached answer is used unless a refresh is forced
      if (cache.hasValue() && !forceRefresh) {
         Boolean cached = (Boolean)cache.value;
         if (cached != null) {
            return cached;
         }
         return false;
      }

      PackageManager packageManager = context.getPackageManager();
      if (packageManager == null) {
         return false;
      }

      ProviderInfo info = packageManager.resolveContentProvider("com.meizu.flyme.openidsdk", 0);
      String packageName;
      // Only a provider that belongs to a system app is accepted
      if (info == null || (info.applicationInfo.flags & 1) == 0) {
         packageName = null;
      } else {
         packageName = info.packageName;
      }

      if (TextUtils.isEmpty(packageName)) {
         return false;
      }

      String versionName;
      try {
         PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
         if (packageInfo != null) {
            versionName = packageInfo.versionName;
         } else {
            versionName = null;
         }
      } catch (Exception error) {
         error.printStackTrace();
         error.getMessage();
         versionName = null;
      }

      // With forceRefresh, a cached answer is still reused when the provider package reports the
      // same non-empty versionName, so a new query runs only after a version change.
      if (cache.hasValue() && !TextUtils.isEmpty(versionName) && TextUtils.equals((String)cache.version, versionName)) {
         "use same version cache, safeVersion : ".concat(String.valueOf(versionName));
         Boolean cached = (Boolean)cache.value;
         return cached != null ? cached : supported;
      }

      // The version is stored before querying, so a failed query still caches false under this
      // version.
      cache.version = versionName;
      Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
      Cursor cursor = null;
      try {
         cursor = context.getContentResolver().query(uri, null, null, new String[]{"supported"}, null);
         if (cursor != null) {
            ValueData data = parseCursor(cursor);
            // The result is false only when code is 1000 and value is anything other than "0". A
            // null cursor or an exception also leaves it false.
            if (1000 != data.code || "0".equals(data.value)) {
               supported = true;
            }
         }
      } catch (Exception error) {
         error.getMessage();
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      "query support, result : ".concat(String.valueOf(supported));
      cache.value = supported;
      return supported;
   }

   public void putMetadata(String key, String value) {
      HashMap metadata = (HashMap)this.receiver;
      if (metadata != null) {
         metadata.put(key, value);
      } else {
         throw new IllegalStateException("Property \"autoMetadata\" has not been set");
      }
   }

   /**
    * The 120 limit applies to the whole map, not to each type. A failure while opening the cursor
    * adds nothing, and entries collected before a read failure stay in the map.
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
         s2.a_2.e(error);
         return;
      }

      try {
         Cursor cursor = (Cursor)closeable;
         while (cursor.moveToNext()) {
            Uri ringtoneUri = manager.getRingtoneUri(cursor.getPosition());
            if (ringtoneUri == null) {
               continue;
            }

            Object title;
            try {
               title = cursor.getString(1);
            } catch (Throwable error) {
               title = s2.a_2.e(error);
            }

            if (title instanceof f_2) {
               title = null;
            }

            String titleText = (String)title;
            String trimmedTitle = null;
            if (titleText != null) {
               trimmedTitle = j_2.W(titleText).toString();
            }

            putNonEmpty(entries, ringtoneUri.toString(), trimmedTitle, fallbackTitle);
            if (entries.size() >= 120) {
               break;
            }
         }
      } catch (Throwable error) {
         try {
            X2.a_2.g(closeable, error);
            throw error;
         } catch (Throwable closeError) {
            s2.a_2.e(closeError);
            return;
         }
      }

      try {
         closeable.close();
      } catch (Throwable error) {
         s2.a_2.e(error);
      }
   }

   /**
    * The null check under synchronized registers the receiver at most once per instance. Only
    * senders holding the given permission can deliver the broadcast.
    */
   public synchronized void registerChangeReceiver(Context context) {
      if (this.receiver != null) {
         return;
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.meizu.flyme.openid.ACTION_OPEN_ID_CHANGE");
      ChangeReceiver changeReceiver = new ChangeReceiver(1);
      this.receiver = changeReceiver;
      context.registerReceiver(changeReceiver, filter, "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE", null);
   }

   @Override
   public void onError(Exception error) {
      Log.e("FlutterSecureStorage", "First biometric authentication failed for migration", error);
      ((ErrorHandler)this.mediaPlayer).onError(new Exception("Migration cancelled: First biometric authentication failed", error));
   }

   /**
    * All missing names are collected so that one exception reports every unset property. handler
    * is not checked and may be passed on as null.
    */
   public h_2 buildEvent() {
      String missing;
      if (this.context == null) {
         missing = " transportName";
      } else {
         missing = "";
      }

      if (this.ringtone == null) {
         missing = missing.concat(" encodedPayload");
      }

      if (this.alternate == null) {
         missing = StringFormat.concat(missing, " eventMillis");
      }

      if (this.mediaPlayer == null) {
         missing = StringFormat.concat(missing, " uptimeMillis");
      }

      if (this.receiver == null) {
         missing = StringFormat.concat(missing, " autoMetadata");
      }

      if (missing.isEmpty()) {
         return
            new h_2(
               (String)this.context,
               (Integer)this.handler,
               (l_2)this.ringtone,
               (Long)this.alternate,
               (Long)this.mediaPlayer,
               (HashMap)this.receiver
            );
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   public String getAlarmSoundUri() {
      String setting = Settings.System.getString(((Context)this.context).getContentResolver(), "alarm_alert");
      if (setting != null && !j_2.K(setting)) {
         return setting;
      } else {
         // RingtoneManager type 4 is TYPE_ALARM.
         Uri defaultUri = RingtoneManager.getDefaultUri(4);
         return defaultUri != null ? defaultUri.toString() : null;
      }
   }

   public String getNotificationSoundUri() {
      ContentResolver resolver = ((Context)this.context).getContentResolver();
      String setting = Settings.System.getString(resolver, "notification_sound");
      if (setting != null && !j_2.K(setting)) {
         return setting;
      }

      // The fallback order is notification, then alarm, then ringtone (RingtoneManager types 2, 4,
      // 1).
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
    * The message depends on Build.FINGERPRINT, which is null when running on a plain JVM rather
    * than a device or Robolectric.
    */
   public k openAssetSource() throws IOException {
      AssetManager assets = null;
      e_2 platform = e_2.a;
      platform = e_2.a;
      d_2 contextPlatform;
      if (platform != null) {
         contextPlatform = (d_2)platform;
      } else {
         contextPlatform = null;
      }

      Context appContext;
      if (contextPlatform != null) {
         appContext = contextPlatform.b();
      } else {
         appContext = null;
      }

      if (appContext != null) {
         assets = appContext.getAssets();
      }

      if (assets == null) {
         if (Build.FINGERPRINT == null) {
            throw new IOException(
               "Platform applicationContext not initialized. Possibly running Android unit test without Robolectric. Android tests should run with Robolectric and call OkHttp.initialize before test"
            );
         } else {
            throw new IOException("Platform applicationContext not initialized. Startup Initializer possibly disabled, call OkHttp.initialize before test.");
         }
      } else {
         InputStream stream = assets.open((String)this.receiver);
         i_2.d(stream, "open(...)");
         return new k(stream, new w_2());
      }
   }

   /**
    * Types are listed as notification, alarm, then ringtone. The 120 cap is checked between calls,
    * so later types are skipped once it is reached.
    */
   public ArrayList getRingtoneEntries() {
      LinkedHashMap entries = new LinkedHashMap();
      Set languages = LocaleResolver.SUPPORTED_LANGUAGES;
      Context appContext = (Context)this.context;
      this.addRingtones(entries, 2, LocaleResolver.getString(appContext, 2131820755));
      if (entries.size() < 120) {
         this.addRingtones(entries, 4, LocaleResolver.getString(appContext, 2131820744));
      }

      if (entries.size() < 120) {
         this.addRingtones(entries, 1, LocaleResolver.getString(appContext, 2131820757));
      }

      // Fall back to the system default sounds when nothing could be listed
      if (entries.isEmpty()) {
         putNonEmpty(entries, this.getNotificationSoundUri(), LocaleResolver.getString(appContext, 2131820746), LocaleResolver.getString(appContext, 2131820746));
         putNonEmpty(entries, this.getAlarmSoundUri(), LocaleResolver.getString(appContext, 2131820745), LocaleResolver.getString(appContext, 2131820745));
         ContentResolver resolver = appContext.getContentResolver();
         String ringtoneSetting = Settings.System.getString(resolver, "ringtone");
         if (ringtoneSetting == null || j_2.K(ringtoneSetting)) {
            Uri defaultUri = RingtoneManager.getDefaultUri(1);
            if (defaultUri != null) {
               ringtoneSetting = defaultUri.toString();
            } else {
               ringtoneSetting = null;
            }
         }

         putNonEmpty(entries, ringtoneSetting, LocaleResolver.getString(appContext, 2131820747), LocaleResolver.getString(appContext, 2131820747));
      }

      Set entrySet = entries.entrySet();
      i_2.d(entrySet, "<get-entries>(...)");
      Iterable sorted = J5.l_2.N(entrySet, new SortComparator(1));
      ArrayList result = new ArrayList(n_2.z(sorted));
      Iterator iterator = sorted.iterator();

      // Each result element is a map with "uri" and "title" keys, in sorted order.
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         I5.e_2[] pairs = new I5.e_2[]{new I5.e_2("uri", entry.getKey()), new I5.e_2("title", entry.getValue())};
         result.add(v_2.j0(pairs));
      }

      return result;
   }

   /**
    * Returns false for a missing string, a parse failure, no Ringtone, or any exception while
    * starting. The ringtone field is set only after play() succeeds.
    */
   public boolean playPreview(String uriString, AudioAttributes attributes) {
      if (uriString != null && !j_2.K(uriString)) {
         Object parsed;
         try {
            parsed = Uri.parse(uriString);
         } catch (Throwable error) {
            parsed = s2.a_2.e(error);
         }

         Uri uri = (Uri)(parsed instanceof f_2 ? null : parsed);
         if (uri != null) {
            Object loaded;
            try {
               loaded = RingtoneManager.getRingtone((Context)this.context, uri);
            } catch (Throwable error) {
               loaded = s2.a_2.e(error);
            }

            Ringtone preview = (Ringtone)(loaded instanceof f_2 ? null : loaded);
            if (preview != null) {
               Object outcome;
               try {
                  // Stopping first keeps only one preview playing at a time.
                  this.stopRingtone();
                  if (attributes != null) {
                     preview.setAudioAttributes(attributes);
                  }

                  // This step runs only on API 28 and above.
                  if (Build.VERSION.SDK_INT >= 28) {
                     NotificationAudio.prepare(preview);
                  }

                  preview.play();
                  this.ringtone = preview;
                  outcome = Boolean.TRUE;
               } catch (Throwable error) {
                  outcome = s2.a_2.e(error);
               }

               return (Boolean)(g_2.a(outcome) != null ? Boolean.FALSE : outcome);
            }
         }
      }

      return false;
   }

   /**
    * Two blocks are read in order, each preceded by its int length. Both are published inside
    * synchronized (this), so a reader locking on this sees either both or neither.
    */
   public void loadPublicSuffixData() throws IOException {
      try {
         o_2 source = u2.b_2.d(this.openAssetSource());
         I6.g_2 first;
         I6.g_2 second;
         try {
            first = source.f(source.readInt());
            second = source.f(source.readInt());
         } catch (Throwable error) {
            X2.a_2.g(source, error);
            throw error;
         }

         source.close();
         synchronized (this) {
            i_2.b(first);
            this.ringtone = first;
            i_2.b(second);
            this.alternate = second;
         }
      } finally {
         // Waiting readers are released whether or not loading succeeded
         ((CountDownLatch)this.handler).countDown();
      }
   }

   @Override
   public void onSuccess(Object result) {
      AssertUtils.check(result);
      MigrationState state = (MigrationState)this.receiver;

      try {
         Log.d("FlutterSecureStorage", "Step 2/8: Decrypting all data from _BACKUP with saved biometric cipher...");
         KeyStoreHelper helper = state.keyStoreHelper;
         Context appContext = state.context;
         // The Cipher in context is the one saved from the first authentication. It decrypts the
         // _BACKUP entries held in the SharedPreferences stored in handler.
         DecryptedData data = helper.createDecryptedData(appContext, (Cipher)this.context);
         HashMap items = state.decryptAll((SharedPreferences)this.handler, data);
         if (!items.isEmpty()) {
            Log.i("FlutterSecureStorage", "Found " + items.size() + " items to migrate from _BACKUP keys");
         } else {
            Log.i("FlutterSecureStorage", "No data found in _BACKUP keys to migrate");
         }

         Log.d("FlutterSecureStorage", "Step 3/8: Getting current biometric cipher...");
         Cipher cipher = state.keyStoreHelper.getCipherSource(appContext).getCipher(appContext);
         if (cipher == null) {
            throw new Exception("Failed to get current biometric cipher");
         }

         Log.i("FlutterSecureStorage", "Authenticating with NEW biometric cipher to encrypt data...");
         // Encryption continues only after the new cipher authenticates. The ErrorHandler in
         // mediaPlayer receives any failure from this step.
         state.authenticate(cipher, new ErrorHandler(this, cipher, items, data, 4));
      } catch (Exception error) {
         Log.e("FlutterSecureStorage", "Failed after first authentication", error);
         ((ErrorHandler)this.mediaPlayer).onError(error);
      }
   }

   /**
    * Pending callbacks for the stored runnable are removed before the player stops. stop and
    * release are tried separately, so a failed stop still releases, and the field is cleared in
    * every case.
    */
   public void stopPlayback() {
      ((Handler)this.handler).removeCallbacks((ActionRunnable)this.receiver);
      MediaPlayer player = (MediaPlayer)this.mediaPlayer;
      if (player != null) {
         try {
            player.stop();
         } catch (Throwable error) {
            s2.a_2.e(error);
         }

         try {
            player.release();
         } catch (Throwable error) {
            s2.a_2.e(error);
         }
      }

      this.mediaPlayer = null;
   }

   /**
    * This also calls stopPlayback, so a ringtone and the media player are both stopped together.
    */
   public void stopRingtone() {
      ((Handler)this.handler).removeCallbacks((ActionRunnable)this.alternate);

      try {
         Ringtone current = (Ringtone)this.ringtone;
         if (current != null) {
            current.stop();
         }
      } catch (Throwable error) {
         s2.a_2.e(error);
      }

      this.ringtone = null;
      this.stopPlayback();
   }
}
