/*
 * Collects static helpers for runtime permissions plus a few general utilities. The permission
 * path maps a group constant to the permissions this app declares in its manifest:
 * getRequiredPermissions calls hasPermission, and getLocationPermission for the Bluetooth groups.
 * A denial is then classified with a per-permission SharedPreferences flag, so a later denial
 * without a rationale reads as never-ask-again. Shared static state is requestState, which
 * isRequestActive reads, and audioManager. The other methods stand alone: byte-range checks,
 * recursive equality, fixed-order selection, hex formatting, exception mapping and client
 * creation.
 */
package app.permissions;

import K.a0_2;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.calrevan.reminder_app.LocalAlarmRingReceiver;
import com.calrevan.reminder_app.LocalAlarmRingService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import alarmring.LocalReminderTest;

/**
 * Subclasses provide the four lookups declared abstract below; every other member is static and
 * needs no instance.
 */
public abstract class PermissionHelper implements a0_2 {
    /**
     * checkPermissionDenied returns only 0 or 4, while resolveDeniedStatus returns 1 for any
     * result that is not a denial.
     */
    protected static final int PERMISSION_NOT_DETERMINED = 0;
    private static final int PERMISSION_DENIED_NEVER_ASK = 4;
    private static final String PERMISSIONS_HANDLER = "permissions_handler";
    /**
     * Key of a boolean flag kept in a SharedPreferences file named after each permission; it is
     * set the first time a denial with a rationale is seen.
     */
    private static final String ASK_PERMISSION = "sp_permission_handler_permission_was_denied_before";
    public static AudioManager audioManager = null;
    /**
     * Values of the public requestState field; 2 and 3 both count as an active request.
     */
    private static final int REQUEST_NONE = 1;
    private static final int REQUEST_ONGOING = 2;
    private static final int REQUEST_ONGOING_DENIED_RETRY = 3;
    public static int requestState = REQUEST_NONE;

    public static int resolveDeniedStatus(Activity activity, String permission, int result) {
        // -1 is PackageManager.PERMISSION_DENIED; any other result counts as granted.
        if (result == -1) {
            // This branch may write the per-permission flag as a side effect.
            return checkPermissionDenied(activity, permission);
        }
        return 1;
    }

    /**
     * All entries go through one editor and one synchronous commit, so they are written together.
     * A null value removes its key.
     */
    public static void putAllStrings(Context context, String prefsName, HashMap<String, String> values) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor != null) {
            for (String s : values.keySet()) {
                prefsEditor.putString(s, values.get(s));
            }

            prefsEditor.commit();
        }
    }

    /**
     * Rebuilds the exception by kind. An R.a_2 gets the message and a type formed from the fixed
     * prefix plus credentialRequest.a. An R.b_2 is rebuilt from the request and message. Any other
     * exception throws S.a_2 instead of returning.
     */
    public static final Exception toCredentialException(Q.a_2 credentialRequest, String message, Exception exception) throws S.a_2 {
        if (exception instanceof R.a_2) {
            String type = "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/".concat(credentialRequest.a);
            Intrinsics.checkNotNullParameter(type, "type");
            R.a_2 domException = new R.a_2(message, type);
            if (type.length() <= 0) {
                throw new IllegalArgumentException("type must not be empty");
            }
            return domException;
        }
        if (!(exception instanceof R.b_2)) {
            throw new S.a_2();
        }
        return new R.b_2(credentialRequest, message);
    }

    /**
     * Compares byteCount bytes from aOffset in a and bOffset in b, stopping at the first mismatch;
     * a byteCount of zero or less returns true. Example: a={1,2,3}, b={9,2,3}, both offsets 1,
     * count 2 gives true. A range past either array's end throws ArrayIndexOutOfBoundsException
     * when reached.
     */
    public static final boolean rangeEquals(int aOffset, int bOffset, int byteCount, byte[] a, byte[] b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        for (int index = 0; index < byteCount; index++) {
            if (a[index + aOffset] != b[index + bOffset]) {
                return false;
            }
        }
        return true;
    }

    /**
     * (offset | byteCount) < 0 catches either value being negative, since OR keeps any set sign
     * bit. offset > size is tested before size - offset, so the subtraction is never negative, and
     * no sum is formed that could overflow. Example: size 10, offset 4, byteCount 7 gives 6 < 7
     * and throws; byteCount 6 passes.
     */
    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(g7.b_2.p(size, "size=", " offset=").append(offset).append(" byteCount=").append(byteCount).toString());
        }
    }

    /**
     * Byte, int, long and double arrays compare by content. Object arrays and lists compare by
     * length, then element by element through recursion. Maps compare by size, then each key's
     * presence and its recursively compared value. Anything else, including mixed kinds such as
     * byte[] against int[], uses a null-safe equals. Nested lists [[1,2]] and [[1,2]] are equal
     * even when the inner lists are different instances.
     */
    public static boolean deepEquals(Object a, Object b) {
        if ((a instanceof byte[]) && (b instanceof byte[])) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if ((a instanceof int[]) && (b instanceof int[])) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if ((a instanceof long[]) && (b instanceof long[])) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if ((a instanceof double[]) && (b instanceof double[])) {
            return Arrays.equals((double[]) a, (double[]) b);
        }
        else if ((a instanceof Object[]) && (b instanceof Object[])) {
            Object[] objArr = (Object[]) a;
            if (objArr.length != ((Object[]) b).length) {
                return false;
            }
            e6.a_2 indices = J5.k.D(objArr);
            if ((indices instanceof Collection) && ((Collection) indices).isEmpty()) {
                return true;
            }
            e6.b_2 it = (e6.b_2) indices.iterator();
            while (it.c) {
                int index = it.nextInt();
                if (!deepEquals(objArr[index], ((Object[]) b)[index])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof List) && (b instanceof List)) {
            List list = (List) a;
            if (list.size() != ((List) b).size()) {
                return false;
            }
            e6.a_2 listIndices = J5.m_2.u((Collection) a);
            if ((listIndices instanceof Collection) && ((Collection) listIndices).isEmpty()) {
                return true;
            }
            e6.b_2 it2 = (e6.b_2) listIndices.iterator();
            while (it2.c) {
                int listIndex = it2.nextInt();
                if (!deepEquals(list.get(listIndex), ((List) b).get(listIndex))) {
                    return false;
                }
            }
            return true;
        } else {
            if (!(a instanceof Map) || !(b instanceof Map)) {
                return Intrinsics.areEqual(a, b);
            }
            Map map = (Map) a;
            // Equal sizes plus every key of a being present in b means the key sets match, so
            // checking one direction suffices.
            if (map.size() != ((Map) b).size()) {
                return false;
            }
            if (!map.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (!((Map) b).containsKey(entry.getKey())) {
                        return false;
                    }
                    // containsKey is tested first because get returns null both for an absent key
                    // and for a key mapped to null.
                    if (!deepEquals(entry.getValue(), ((Map) b).get(entry.getKey()))) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Used by the Bluetooth groups below. From API 31, the given permission is returned if
     * declared; otherwise fine location is used when declared. Below API 29 only, coarse location
     * is the last fallback. Example: with only ACCESS_COARSE_LOCATION declared, API 28 gives
     * coarse location and API 30 gives null.
     */
    public static String getLocationPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 31 && hasPermission(context, null, permission)) {
            return permission;
        }
        if (Build.VERSION.SDK_INT < 29) {
            if (!hasPermission(context, null, "android.permission.ACCESS_FINE_LOCATION")) {
                if (hasPermission(context, null, "android.permission.ACCESS_COARSE_LOCATION")) {
                    return "android.permission.ACCESS_COARSE_LOCATION";
                }
                return null;
            }
        } else if (!hasPermission(context, null, "android.permission.ACCESS_FINE_LOCATION")) {
            return null;
        }
        return "android.permission.ACCESS_FINE_LOCATION";
    }

    /**
     * A null activity gives PERMISSION_NOT_DETERMINED without reading or writing preferences.
     */
    public static int checkPermissionDenied(Activity activity, String permission) {
        if (activity == null) {
            return PERMISSION_NOT_DETERMINED;
        }
        boolean deniedState = false;

        // Android API sayes: If it's called the firs time then
        // shouldShowRequestPermissionRationale will return false.
        // This method returns true if the permission has been denied
        // once in the application's lifecycle.
        SharedPreferences settings = activity.getSharedPreferences(permission, Context.MODE_PRIVATE);

        boolean permissionWasDeniedBefore = settings.getBoolean(ASK_PERMISSION, false);

        boolean shouldShowRationale = I3.a_2.C(activity, permission);

        // Once denied before, a missing rationale means the user chose "never ask again".
        if (permissionWasDeniedBefore) {
            deniedState = !shouldShowRationale;
        } else {
            deniedState = shouldShowRationale;
        }

        // Trace: a first denial with shouldShowRationale true stores the flag and still returns 0.
        // A later call with the flag set and shouldShowRationale false returns 4. A flag set with
        // shouldShowRationale true returns 0, and so does a first call with it false, which stores
        // nothing.
        if (!permissionWasDeniedBefore && deniedState) {
            settings.edit().putBoolean(ASK_PERMISSION, true).apply();
        }

        if (permissionWasDeniedBefore && deniedState) {
            return PERMISSION_DENIED_NEVER_ASK;
        }

        return PERMISSION_NOT_DETERMINED;
    }

    /**
     * Synchronized on the class, so concurrent callers run one at a time over the shared static
     * field. On the main thread, or on a thread without a Looper, the service is fetched directly
     * from the application context.
     */
    public static synchronized AudioManager getAudioManager(Context context) {
        Context applicationContext = context.getApplicationContext();

        if (applicationContext != null) {
            audioManager = null;
        }

        if (audioManager != null) {
            return audioManager;
        }

        Looper currentLooper = Looper.myLooper();
        if (currentLooper == null || currentLooper == Looper.getMainLooper()) {
            audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
            // getClass() throws NullPointerException when no manager was obtained, so null is
            // never returned.
            audioManager.getClass();
            return audioManager;
        }

        // Off the main thread the manager is loaded by a background task; wait for it.
        w0.e_2 result = new w0.e_2();
        w0.a_2.g().execute(new V.a_2(applicationContext, result, 26));
        result.a();

        audioManager.getClass();

        return audioManager;
    }

    /**
     * Empty implementations of the interface methods; calling them has no effect.
     */
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    /**
     * Any requestState other than 2 or 3, including REQUEST_NONE, gives false.
     */
    public static boolean isRequestActive() {
        return requestState == REQUEST_ONGOING || requestState == REQUEST_ONGOING_DENIED_RETRY;
    }

    public static ArrayList getRequiredPermissions(Context context, int permissionConstant) {
        /*
          This method returns a List filled with the permissions required by the
          permissionConstant passed, or null for groups that don't apply on this
          device or SDK version.
          The method will check if the permission is declared in the AndroidManifest.xml
          file AND the SDK_INT version.
         */
        ArrayList permissions = new ArrayList<>();

        // Each case adds only permissions this app declares, so an empty list means none of the
        // group is declared. Null comes back for constants 6, 11 and 20, and for 18 and 19 below
        // API 29. Constants with no case, such as 10 or 25, leave the switch and return an empty
        // list.
        switch (permissionConstant) {
            case 0:
            case 37:
                if (hasPermission(context, permissions, Manifest.permission.WRITE_CALENDAR)) {
                    permissions.add(Manifest.permission.WRITE_CALENDAR);
                }
                if (hasPermission(context, permissions, Manifest.permission.READ_CALENDAR)) {
                    permissions.add(Manifest.permission.READ_CALENDAR);
                }
                break;
            case 1:
                if (hasPermission(context, permissions, Manifest.permission.CAMERA)) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                break;
            case 2:
                if (hasPermission(context, permissions, Manifest.permission.READ_CONTACTS)) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                }
                if (hasPermission(context, permissions, Manifest.permission.WRITE_CONTACTS)) {
                    permissions.add(Manifest.permission.WRITE_CONTACTS);
                }
                if (hasPermission(context, permissions, Manifest.permission.GET_ACCOUNTS)) {
                    permissions.add(Manifest.permission.GET_ACCOUNTS);
                }
                break;
            case 3:
            case 4:
            case 5:
                // On API 29 and later, constant 4 asks only for background location. Otherwise it,
                // like 3 and 5, asks for coarse then fine location.
                if (permissionConstant == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (hasPermission(context, permissions, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                    break;
                }
                if (hasPermission(context, permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (hasPermission(context, permissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            case 6:
            case 11:
            case 20:
                return null;
            case 7:
            case 14:
                if (hasPermission(context, permissions, Manifest.permission.RECORD_AUDIO)) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
                break;
            case 8:
                if (hasPermission(context, permissions, Manifest.permission.READ_PHONE_STATE)) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
                // READ_PHONE_NUMBERS is added only above API 29, and ANSWER_PHONE_CALLS only from
                // API 26.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && hasPermission(context, permissions, Manifest.permission.READ_PHONE_NUMBERS)) {
                    permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
                if (hasPermission(context, permissions, Manifest.permission.CALL_PHONE)) {
                    permissions.add(Manifest.permission.CALL_PHONE);
                }
                if (hasPermission(context, permissions, Manifest.permission.READ_CALL_LOG)) {
                    permissions.add(Manifest.permission.READ_CALL_LOG);
                }
                if (hasPermission(context, permissions, Manifest.permission.WRITE_CALL_LOG)) {
                    permissions.add(Manifest.permission.WRITE_CALL_LOG);
                }
                if (hasPermission(context, permissions, Manifest.permission.ADD_VOICEMAIL)) {
                    permissions.add(Manifest.permission.ADD_VOICEMAIL);
                }
                if (hasPermission(context, permissions, Manifest.permission.USE_SIP)) {
                    permissions.add(Manifest.permission.USE_SIP);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && hasPermission(context, permissions, Manifest.permission.ANSWER_PHONE_CALLS)) {
                    permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
                }
                break;
            case 9:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.READ_MEDIA_IMAGES)) {
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                    }
                }
                break;
            case 12:
                if (hasPermission(context, permissions, Manifest.permission.BODY_SENSORS)) {
                    permissions.add(Manifest.permission.BODY_SENSORS);
                }
                break;
            case 13:
                if (hasPermission(context, permissions, Manifest.permission.SEND_SMS)) {
                    permissions.add(Manifest.permission.SEND_SMS);
                }
                if (hasPermission(context, permissions, Manifest.permission.RECEIVE_SMS)) {
                    permissions.add(Manifest.permission.RECEIVE_SMS);
                }
                if (hasPermission(context, permissions, Manifest.permission.READ_SMS)) {
                    permissions.add(Manifest.permission.READ_SMS);
                }
                if (hasPermission(context, permissions, Manifest.permission.RECEIVE_WAP_PUSH)) {
                    permissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
                }
                if (hasPermission(context, permissions, Manifest.permission.RECEIVE_MMS)) {
                    permissions.add(Manifest.permission.RECEIVE_MMS);
                }
                break;
            case 15:
                if (hasPermission(context, permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // Write access is added below API 29, or on API 29 only while the app runs with
                // legacy external storage.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                        && Environment.isExternalStorageLegacy())) {
                    if (hasPermission(context, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case 16:
                if (hasPermission(
                        context,
                        permissions,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                    permissions.add(
                            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                }
                break;
            case 17:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.POST_NOTIFICATIONS)) {
                        permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
                break;
            case 18:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return null;
                }
                if (hasPermission(context, permissions, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                    permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
                }
                break;
            case 19:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return null;
                }
                if (hasPermission(context, permissions, Manifest.permission.ACTIVITY_RECOGNITION)) {
                    permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
                }
                break;
            case 21:
                if (hasPermission(context, permissions, Manifest.permission.BLUETOOTH)) {
                    permissions.add(Manifest.permission.BLUETOOTH);
                }
                break;
            case 22:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (hasPermission(context, permissions, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    }
                }
                break;
            case 23:
                if (hasPermission(context, permissions, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                }
                break;
            case 24:
                if (hasPermission(context, permissions, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                }
                break;
            case 27:
                if (hasPermission(context, permissions, Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                    permissions.add(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
                }
                break;
            case 28:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // With BLUETOOTH_SCAN undeclared but ACCESS_FINE_LOCATION declared,
                    // getLocationPermission makes this add fine location instead.
                    String preferredPermission = getLocationPermission(context, Manifest.permission.BLUETOOTH_SCAN);
                    if (preferredPermission != null) {
                        permissions.add(preferredPermission);
                    }
                }
                break;
            case 29:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    String preferredPermission = getLocationPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE);
                    if (preferredPermission != null) {
                        permissions.add(preferredPermission);
                    }
                }
                break;
            case 30:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    String preferredPermission = getLocationPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
                    if (preferredPermission != null) {
                        permissions.add(preferredPermission);
                    }
                }
                break;
            case 31:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                        permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
                    }
                }
                break;
            case 32:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.READ_MEDIA_VIDEO)) {
                        permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                    }
                }
                break;
            case 33:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.READ_MEDIA_AUDIO)) {
                        permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                    }
                }
                break;
            case 34:
                if (hasPermission(context, permissions, Manifest.permission.SCHEDULE_EXACT_ALARM)) {
                    permissions.add(Manifest.permission.SCHEDULE_EXACT_ALARM);
                }
                break;
            case 35:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermission(context, permissions, Manifest.permission.BODY_SENSORS_BACKGROUND)) {
                        permissions.add(Manifest.permission.BODY_SENSORS_BACKGROUND);
                    }
                }
                break;
            case 36:
                // Unlike 0 and 37, constant 36 asks only for WRITE_CALENDAR.
                if (hasPermission(context, permissions, Manifest.permission.WRITE_CALENDAR)) {
                    permissions.add(Manifest.permission.WRITE_CALENDAR);
                }
                break;
        }

        return permissions;
    }

    /**
     * True when permission is already in the given list or among the manifest's requested
     * permissions; a null list skips the first check. A null context, null package info or any
     * exception gives false. An app that requests no permissions also lands in the catch, because
     * Arrays.asList rejects the null array.
     */
    public static boolean hasPermission(
            Context context,
            ArrayList permissions,
            String permission) {
        try {
            if (permissions != null) {
                for (Object testedPermission : permissions) {
                    if (((String) testedPermission).equals(permission)) {
                        return true;
                    }
                }
            }

            if (context == null) {
                Log.d(PERMISSIONS_HANDLER, "Unable to detect current Activity or App Context.");
                return false;
            }

            PackageManager packageManager = context.getPackageManager();
            PackageInfo info;
            // From API 33 the flags argument comes from C0.b_2.g(); earlier versions pass
            // GET_PERMISSIONS, which fills requestedPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                info = packageManager.getPackageInfo(context.getPackageName(),
                                                     C0.b_2.g());

            } else {
                info = packageManager.getPackageInfo(context.getPackageName(),
                                                     PackageManager.GET_PERMISSIONS);
            }
            if (info == null) {
                Log.d(PERMISSIONS_HANDLER, "Unable to get Package info, will not be able to " + "determine permissions to request.");
                return false;
            }

            ArrayList<String> requestedPermissions =
                    new ArrayList<String>(Arrays.asList(info.requestedPermissions));

            for (Object requestedPermissionObject : requestedPermissions) {
                String pix = (String) requestedPermissionObject;
                if (pix.equals(permission)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(PERMISSIONS_HANDLER,
                  "Unable to check manifest for permission: ",
                  e);
            return false;
        }
        return false;
    }

    /**
     * Builds a new O3.b_2 with a new v3.n_2 on each call; nothing is cached.
     */
    public static O3.b_2 newSessionClient(Context context) {
        Object companion = O3.b_2.l;
        C3.r.f(context);
        v3.n_2 options = new v3.n_2();
        return new O3.b_2(context, options);
    }

    /**
     * Lookups left to subclasses; no member of this class calls them.
     */
    public abstract boolean isSupportedClass(Class cls);

    public abstract Method findMethod(Class clazz, Field field);

    public abstract Constructor findConstructor(Class clazz);

    public abstract String[] getFieldNames(Class clazz);

    /**
     * Picks in a fixed order: 4 first, then 2, 0 and 3, with 1 when none is present, including for
     * an empty set. Example: {0, 3, 1} gives 0 and {1, 5} gives 1.
     */
    public static Integer selectPreferredValue(HashSet<Integer> hashSet) {
        return hashSet.contains(4) ? 4 : hashSet.contains(2) ? 2 : hashSet.contains(0) ? 0 : hashSet.contains(3) ? 3 : 1;
    }

    /**
     * Each of the eight slots takes one nibble, most significant first. For i = 0x1F the shifts
     * give nibbles 0,0,0,0,0,0,1,15. The loop then drops leading '0' characters and the rest
     * becomes the string.
     */
    public static final String toHexString(int i) {
        // Zero is handled first; for any other i, at least one of the eight nibbles is non-zero.
        if (i == 0) {
            return "0";
        }
        char[] digits = J6.b_2.a;
        char[] chars = new char[]{digits[(i >> 28) & 15], digits[(i >> 24) & 15], digits[(i >> 20) & 15], digits[(i >> 16) & 15], digits[(i >> 12) & 15], digits[(i >> 8) & 15], digits[(i >> 4) & 15], digits[i & 15]};
        // Skip leading zero digits.
        int start = 0;
        while (start < 8 && chars[start] == '0') {
            start++;
        }
        if (start < 0) {
            throw new IndexOutOfBoundsException(A.a_2.j(start, "startIndex: ", ", endIndex: 8, size: 8"));
        }
        if (start > 8) {
            throw new IllegalArgumentException(A.a_2.j(start, "startIndex: ", " > endIndex: 8"));
        }
        return new String(chars, start, 8 - start);
    }
}
