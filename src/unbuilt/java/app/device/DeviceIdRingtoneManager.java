/*
 * Further members of DeviceIdRingtoneManager, which reuse the same six untyped fields for
 * unrelated jobs depending on how the object was built. The int constructor prepares either a
 * loader for a public-suffix asset (mode 5) or the Record fields and CachedBoolean used by
 * isOpenIdSupported, and getInstance shares one mode-0 instance. buildEvent reads the fields as
 * event properties, while onSuccess and onError treat them as migration state, a cipher,
 * preferences and an ErrorHandler. Each method assumes the fields already hold the types it casts
 * them to.
 */
package app.device;

import migration.ErrorHandler;

import app.model.ChangeReceiver;
import app.model.Record;
import app.model.ValueData;

import D6.d_2;
import D6.e_2;

import app.channel.Callback;
import app.channel.MigrationState;


import I6.k;
import I6.o_2;
import I6.w_2;


import compat.NotificationAudio;

import app.widget.ActionRunnable;
import app.widget.LocaleResolver;
import app.widget.SortComparator;

import kotlin.jvm.internal.Intrinsics;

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

public final class DeviceIdRingtoneManager implements Callback {
   /**
    * Volatile, so the double-checked locking in getInstance publishes a fully constructed object.
    */
   public static volatile DeviceIdRingtoneManager instance;

   /**
    * Mode 5 prepares loadPublicSuffixData: context is a flag, handler is a latch that readers wait
    * on, and receiver names the asset to open. Any other mode, including the 0 used by
    * getInstance, fills four Record fields and the CachedBoolean read by isOpenIdSupported.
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

   /**
    * context gets a read-only view of set, or an empty set when set is null; ringtone and
    * alternate are stored as given, and mediaPlayer starts as DefaultSettings.DEFAULT.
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
      // handler gets a read-only snapshot, so later changes to the caller's set show through
      // context but not through handler.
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
    * Reads the first row into a ValueData. The defaults are a null value, code 0 and an expiry one
    * day ahead (86400000 ms), and each column is read only when present. A closed cursor returns
    * those defaults unchanged.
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
    * The first check avoids locking once the instance exists; the second check, under the lock,
    * stops two threads from both constructing it.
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
    * Reports whether the provider exists and says it is supported, and caches the answer together
    * with the provider's versionName. Even with forceRefresh, a cached value is reused when the
    * installed version name is non-empty and unchanged. Otherwise the provider is queried and its
    * answer stored; any query error gives false.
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

      if (cache.hasValue() && !TextUtils.isEmpty(versionName) && TextUtils.equals((String)cache.version, versionName)) {
         "use same version cache, safeVersion : ".concat(String.valueOf(versionName));
         Boolean cached = (Boolean)cache.value;
         return cached != null ? cached : supported;
      }

      // The version is recorded before querying, so a later call with the same version reuses
      // whatever result this query stores.
      cache.version = versionName;
      Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
      Cursor cursor = null;
      try {
         // "supported" is passed in the selectionArgs position with no selection.
         cursor = context.getContentResolver().query(uri, null, null, new String[]{"supported"}, null);
         if (cursor != null) {
            ValueData data = parseCursor(cursor);
            // Support is true when code differs from 1000 or value is "0". For example, code 1000
            // with value "1" gives false, and a cursor lacking the code column keeps code 0 and so
            // gives true.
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
      // A false caused by a query error is cached too; it is only replaced by a forced call whose
      // version name is empty or has changed.
      cache.value = supported;
      return supported;
   }

   /**
    * receiver must already hold the HashMap that buildEvent reads as autoMetadata; otherwise
    * IllegalStateException is thrown.
    */
   public void putMetadata(String key, String value) {
      HashMap metadata = (HashMap)this.receiver;
      if (metadata != null) {
         metadata.put(key, value);
      } else {
         throw new IllegalStateException("Property \"autoMetadata\" has not been set");
      }
   }

   /**
    * The null check runs under the lock, so each object creates and registers its receiver at most
    * once; only senders holding the named permission can deliver the change broadcast.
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
    * Appends the name of each missing required field, in order, to one message; for example, a
    * null ringtone and receiver give "Missing required properties: encodedPayload autoMetadata".
    * handler is not checked, so the Integer passed on may be null.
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

   /**
    * Gets the application Context through e_2.a cast to d_2 and opens the asset named by receiver,
    * returning a k built from that stream and a new w_2. Throws IOException when no AssetManager
    * is reachable, and picks the message by whether Build.FINGERPRINT is null.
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
         Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
         return new k(stream, new w_2());
      }
   }

   /**
    * Each readInt result is passed to f, giving two values that are stored only after both reads
    * succeed: the first in ringtone, the second in alternate.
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
            // On a read error, the source and the error go to X2.a_2.g and the error is rethrown,
            // so neither field changes.
            X2.a_2.g(source, error);
            throw error;
         }

         source.close();
         // Both fields are assigned in one synchronized block, so readers that lock on this see
         // both values or neither.
         synchronized (this) {
            Intrinsics.checkNotNull(first);
            this.ringtone = first;
            Intrinsics.checkNotNull(second);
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
         state.authenticate(cipher, new ErrorHandler(this, cipher, items, data, 4));
      } catch (Exception error) {
         Log.e("FlutterSecureStorage", "Failed after first authentication", error);
         ((ErrorHandler)this.mediaPlayer).onError(error);
      }
   }

}
