/*
 * Static helpers and an abstract audio encoder factory that subclasses complete. Shared
 * preferences are stored through saveEncryptedPreference and read back through
 * readEncryptedPreference, both with a key from getEncryptionKey that is cached in the static
 * cachedEncryptionKey. createEncoder asks the subclass for a format, MIME type and encoder choice,
 * then either wraps an ExternalEncoder or scans the platform codecs, where supportsFormat clamps
 * the format through findNearestSupportedValue, setSampleRate and setChannelMask. The other
 * statics cover back-gesture events, system properties, error lists, argument checks, undispatched
 * coroutine starts, reflection guards, Google ID request bundles and content-type parsing.
 */
package app.auth;

import ComparatorHolder.CharUtils;
import ComparatorHolder.StatusMapper;
import ComparatorHolder.WidgetStateSanitizer;

import audio.AudioConfig;

import callbacks.BinaryCallback;
import callbacks.Callback;

import checks.Checks;

import collections.CollectionCopier;
import collections.CollectionUtils;
import kotlin.collections.EmptyList;
import collections.ListUtils;

import coroutines.CoroutineAbort;
import coroutines.Failure;
import coroutines.ResultUtils;

import douyin.DouyinOpenSdkPlugin;

import encoders.CodecEncoder;
import encoders.ExternalEncoder;

import intrinsics.SuspendMarkers;

import jobs.CoroutineState;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.window.BackEvent;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import media.TimedEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pairs.KeyValuePair;

import ranges.NumberRange;
import ranges.RangeIterator;
import ranges.SteppedRange;

import app.session.RangeFactory;

import app.widget.ScheduleDay;
import app.widget.ScheduleItem;

import text.GroupCollection;
import text.GroupList;
import text.GroupValue;
import text.PatternMatch;
import text.StringUtils;
import text.StringUtils2;

public abstract class SdkHelper {

    /**
     * Set by the first getEncryptionKey call and then reused by both preference methods for the
     * life of the process.
     */
    public static String cachedEncryptionKey;

    /**
     * Copies the gesture fields into a BackEventInfo, whose constructor takes the swipe edge
     * first.
     */
    public static final backnav.BackEventInfo toBackEventInfo(BackEvent backEvent) {
        float touchX = backEvent.getTouchX();
        float touchY = backEvent.getTouchY();
        float progress = backEvent.getProgress();
        int swipeEdge = backEvent.getSwipeEdge();
        long frameTimeMillis = 0;
        // The frame time is read only on SDK level 36 and above; on older levels it stays 0.
        if (Build.VERSION.SDK_INT >= 36) {
            frameTimeMillis = backEvent.getFrameTimeMillis();
        }
        return new backnav.BackEventInfo(swipeEdge, progress, touchX, touchY, frameTimeMillis);
    }

    /**
     * Synchronized on the class together with saveEncryptedPreference. Returns null when the
     * stored string is empty or the byte transform throws; a non-empty defaultValue is passed
     * through the same transform, so it is never returned as given.
     */
    public static synchronized String readEncryptedPreference(reporting.ReportSession session, Context context, String key, String defaultValue) {
        String decryptedValue = null;
        try {
            String string = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
            if (!TextUtils.isEmpty(string)) {
                String encryptionKey = getEncryptionKey(context);
                try {
                    // The stored string is Base64-decoded and transformed with the cached key and
                    // the preference name, and the bytes become a String in the platform charset,
                    // as saveEncryptedPreference used to encode them.
                    byte[] decrypted = android.support.v4.media.session.b_2.b(encryptionKey, key, base64.Base64Codec.decode(string));
                    decryptedValue = new String(decrypted);
                } catch (Exception unused) {
                }
            }
            // A report is sent only when something was stored but nothing usable came back, and it
            // carries the key and the stored text.
            if (!TextUtils.isEmpty(string) && TextUtils.isEmpty(decryptedValue)) {
                WidgetStateSanitizer.report(session, "cp", "TriDesEncryptError", key + "," + string);
            }
        } catch (Exception e) {
            // Any other failure is handed to StatusMapper and the method returns whatever value it
            // had reached, usually null.
            StatusMapper.handle(e);
        }
        return decryptedValue;
    }

    // The key is the package name padded with zeros to 24 characters.
    public static String getEncryptionKey(Context context) {
        if (TextUtils.isEmpty(cachedEncryptionKey)) {
            String packageName;
            try {
                packageName = context.getApplicationContext().getPackageName();
            } catch (Throwable th) {
                StatusMapper.handle(th);
                packageName = "";
            }
            // Names longer than 24 characters are cut; "com.example.app" (15 characters) becomes
            // "com.example.app000000000". The result always has 24 characters, so later calls
            // return the cache.
            cachedEncryptionKey = (packageName + "0000000000000000000000000000").substring(0, 24);
        }
        return cachedEncryptionKey;
    }

    /**
     * Reads an Android system property through reflection, with "" as the fallback for a missing
     * property or any reflection failure.
     */
    public static String getSystemProperty(String name) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the target passed to invoke is not used.
            return (String) method.invoke(cls, name, "");
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Always returns three items: code, message and details from a DetailedException, otherwise
     * the simple class name, toString() and the cause with the stack trace.
     */
    public static final List describeError(Throwable error) {
        return error instanceof errors.DetailedException ? ListUtils.toList(((errors.DetailedException) error).code, ((errors.DetailedException) error).message, ((errors.DetailedException) error).data) : ListUtils.toList(error.getClass().getSimpleName(), error.toString(), "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    }

    /**
     * Writes the transformed value, or null when the transform fails; a null value throws inside
     * the inner try, so null is stored and no report is sent because the value is empty.
     */
    public static synchronized void saveEncryptedPreference(reporting.ReportSession session, Context context, String key, String value) {

        try {

            String encryptionKey = getEncryptionKey(context);

            String encrypted;

            try {

                // The value's bytes use the platform charset, matching new String(...) in
                // readEncryptedPreference.
                byte[] data =
                        android.support.v4.media.session.b_2.d(encryptionKey, key, value.getBytes());

                encrypted =
                        base64.Base64Codec.encode(data);

            } catch (Exception e) {

                encrypted = null;

            }

            // A report is sent only when there was a value to store but no encoded result.
            if (!TextUtils.isEmpty(value)
                    && TextUtils.isEmpty(encrypted)) {

                WidgetStateSanitizer.report(
                        session,
                        "cp",
                        "TriDesDecryptError",
                        key);

            }

            // apply() writes the preference asynchronously, so the write may still be pending when
            // this method returns.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putString(key, encrypted)
                    .apply();

        } catch (Throwable e) {

            // Failures from the preferences or the key lookup are handed to StatusMapper and never
            // reach the caller.
            StatusMapper.handle(e);

        }

    }
    public static void checkNonNegative(long value, String name) {
        if (value < 0) {
            // For value -1 and name "count" the message is "count (-1) must be >= 0".
            throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
        }
    }

    public static void checkRoundingUnnecessary(boolean exact) {
        if (!exact) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }

    /**
     * Runs the block directly in the caller's thread with receiver and coroutine state. A
     * CoroutineAbort finishes the state with its cause and rethrows that cause; any other
     * throwable becomes a Failure result. The suspension marker is returned unless the state
     * completes here, in which case a Failure's cause is thrown and any other value is unwrapped
     * and returned.
     */
    public static final Object invokeCoroutine(CoroutineState coroutineState, CoroutineState receiver, BinaryCallback binaryCallback) {
        Object result;
        try {
            result = binaryCallback.invoke(receiver, coroutineState);
        } catch (Throwable th) {
            if (th instanceof CoroutineAbort) {
                Throwable cause = ((CoroutineAbort) th).cause;
                coroutineState.finishWithFailure(new Failure(cause, false));
                throw sneakyThrow(cause);
            }
            result = new Failure(th, false);
        }
        // The suspension marker is the default answer, both for a suspended block and for a
        // completion that returns UNDECIDED.
        Object outcome = SuspendMarkers.COROUTINE_SUSPENDED;
        if (result != outcome) {
            Object state = coroutineState.completeWith(result);
            if (state != ResultUtils.UNDECIDED) {
                coroutineState.afterUndispatchedCompletion();
                if (state instanceof Failure) {
                    throw sneakyThrow(((Failure) state).cause);
                }
                outcome = ResultUtils.unwrap(state);
            }
        }
        return outcome;
    }

    /**
     * Returns the check's answer and logs the message when it is false. ClassNotFoundException and
     * NoSuchMethodException are logged with their prefix and count as false; any other exception,
     * including a null result failing the unboxing, is rethrown unchecked.
     */
    public static final boolean guardReflection(String message, Callback check) {
        try {
            boolean passed = ((Boolean) check.invoke()).booleanValue();
            if (!passed && message != null) {
                Log.e("ReflectionGuard", message);
            }
            return passed;
        } catch (Exception e) {
            if (message == null) {
                message = "";
            }
            if (e instanceof ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ".concat(message));
                return false;
            }
            if (e instanceof NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ".concat(message));
                return false;
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Only the four arguments vary; linked service id, token deposition scopes and hosted domain
     * filter are always null and verified phone number is always false.
     */
    public static final Bundle buildGoogleIdBundle(String serverClientId, String nonce, boolean filterByAuthorizedAccounts, boolean autoSelectEnabled) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
        bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", filterByAuthorizedAccounts);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_LINKED_SERVICE_ID", null);
        bundle.putStringArrayList("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES", null);
        bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER", false);
        bundle.putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED", autoSelectEnabled);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", null);
        return bundle;
    }

    // Clamps bitrate, sample rate and channels to the codec's limits when the format is not supported as is.
    public boolean supportsFormat(MediaCodecInfo.CodecCapabilities codecCapabilities, AudioConfig audioConfig, MediaFormat mediaFormat) {
        // When the format is accepted unchanged it is not modified at all.
        if (codecCapabilities.isFormatSupported(mediaFormat)) {
            return true;
        }
        // From here the caller's format is changed in place, and the changes remain even when the
        // second check still fails.
        MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
        if (audioCapabilities != null) {
            Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
            int bitrate = audioConfig.bitrate;
            int adjustedBitrate = bitrate;
            // Bitrate is clamped into the codec's range: with 8000 to 320000 a request of 500000
            // becomes 320000.
            if (bitrateRange.getLower().intValue() > bitrate) {
                adjustedBitrate = bitrateRange.getLower().intValue();
            } else if (bitrateRange.getUpper().intValue() < bitrate) {
                adjustedBitrate = bitrateRange.getUpper().intValue();
            }
            mediaFormat.setInteger("bitrate", adjustedBitrate);
            if (audioCapabilities.getSupportedSampleRates() != null) {
                int[] supportedSampleRates = audioCapabilities.getSupportedSampleRates();
                // The sample rate is replaced by the nearest one in the codec's list, only when
                // the codec lists discrete rates.
                setSampleRate(mediaFormat, findNearestSupportedValue(supportedSampleRates, audioConfig.sampleRate));
            }
            // Only 1 and the maximum input count are candidates: with a maximum of 6 a request of
            // 3 becomes 1, since 1 is nearer than 6.
            setChannelMask(mediaFormat, findNearestSupportedValue(new int[]{1, audioCapabilities.getMaxInputChannelCount()}, audioConfig.channelCount));
        }
        return codecCapabilities.isFormatSupported(mediaFormat);
    }

    public abstract sources.DataSource openDataSource(String path) throws IOException, IllegalAccessException;

    public void setChannelMask(MediaFormat format, int channelCount) {
        format.setInteger("channel-mask", channelCount);
    }

    public void setSampleRate(MediaFormat format, int sampleRate) {
        format.setInteger("sample-rate", sampleRate);
    }

    public abstract MediaFormat createMediaFormat(AudioConfig config);

    public abstract String getMimeType();

    public abstract boolean usesExternalEncoder();

    /**
     * Returns the encoder paired with the media format it was built with.
     */
    public KeyValuePair createEncoder(AudioConfig config, listeners.EncoderCallback callback) throws Exception {
        String name;
        MediaFormat audioFormat =
                createMediaFormat(config);
        // With an external encoder no platform codec is searched, and the format is used exactly
        // as createMediaFormat built it.
        if (usesExternalEncoder()) {

            ExternalEncoder encoder =
                    new ExternalEncoder(
                            config,
                            this,
                            audioFormat,
                            callback);

            return new KeyValuePair(
                    encoder,
                    audioFormat);

        }
        String codecName = null;
        // Flag 0 is MediaCodecList.REGULAR_CODECS, the list for normal use.
        MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
        int length = codecInfos.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            MediaCodecInfo info = codecInfos[index];
            // Decoders are skipped, and getCapabilitiesForType throws IllegalArgumentException for
            // a codec that lacks the MIME type, which moves the scan on.
            if (info.isEncoder()) {
                try {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(
                            getMimeType());
                    if (capabilities != null) {
                        // The first encoder in list order that accepts the format wins, and since
                        // supportsFormat adjusts the format in place, the encoder receives the
                        // adjusted format.
                        if (supportsFormat(capabilities, config, audioFormat)) {
                            name = info.getName();
                            codecName = name;
                            break;
                        }
                    }
                } catch (IllegalArgumentException unused) {
                }
            }
            index++;
        }
        // Reached when every encoder was skipped or refused the format.
        if (codecName == null) {
            throw new Exception("No codec found for given config " + audioFormat + ". You should try with other values.");
        }
        CodecEncoder encoder = new CodecEncoder(config, this, audioFormat, callback, codecName);
        return new KeyValuePair(encoder, audioFormat);
    }
    /**
     * Needs a non-empty array, as values[0] is read first. Ties keep the earlier value because
     * only a strictly smaller difference replaces it; for {8000, 16000, 44100, 48000} and target
     * 22050 the differences are 14050, 6050, 22050 and 25950, so 16000 is returned.
     */
    public static int findNearestSupportedValue(
            int[] values,
            int target) {

        int bestDiff = Math.abs(values[0] - target);
        int bestIndex = 0;

        for (int i = 1;
             i < values.length;
             i++) {

            int diff =
                    Math.abs(values[i] - target);

            if (diff < bestDiff) {

                bestIndex = i;

                bestDiff = diff;

            }

        }

        // Only logging happens here; the choice is already fixed.
        if (target != values[bestIndex]) {

            // The index range 0 to length-1 with step 1 copies every value into the list that is
            // logged.
            NumberRange indices =
                    new SteppedRange(0, values.length - 1, 1);

            ArrayList list =
                    new ArrayList<>(CollectionCopier.sizeOf(indices));

            Iterator iterator =
                    indices.iterator();

            while (((RangeIterator) iterator).hasMore) {

                list.add(
                        Integer.valueOf(values[((RangeIterator) iterator).nextInt()])
                );

            }

            Log.d(
                    "g",
                    "Available values: " + list
            );

            Log.d(
                    "g",
                    "Adjusted to: " + values[bestIndex]
            );

        }

        return values[bestIndex];

    }

    /**
     * Lower-cases type and subtype, then reads parameters one match at a time until the text is
     * used up, collecting them flat as attribute, value, attribute, value. Throws
     * IllegalArgumentException when no type and subtype are found or when the remaining text does
     * not match a parameter.
     */
    public static TimedEntry parseContentType(String contentType) {

        // The search starts at index 0 of the whole string.
        PatternMatch subtypeMatch =
                TimedEntry.tokenPattern.find(0, contentType);

        if (subtypeMatch == null) {

            throw new IllegalArgumentException(
                    "No subtype found for: \"" +
                            contentType + "\""
            );

        }

        GroupList subtypeGroups =
                (GroupList) subtypeMatch.groupValues();

        // Group 1 of the match is the type and group 2 the subtype.
        String type =
                ((String) subtypeGroups.get(1))
                        .toLowerCase(Locale.ROOT);

        String subtype =
                ((String) subtypeGroups.get(2))
                        .toLowerCase(Locale.ROOT);

        List<String> parameters =
                new ArrayList<>();

        // index marks the last character consumed, so each search starts right after it.
        int index =
                subtypeMatch.range().last;

        // The loop stops once no characters remain after index.
        while (index + 1 < contentType.length()) {

            PatternMatch parameterMatch =
                    TimedEntry.parameterPattern.find(index + 1, contentType);

            // Leftover text that is not a parameter fails the whole parse instead of being
            // skipped.
            if (parameterMatch == null) {

                String invalidText =
                        contentType.substring(index + 1);

                String message =
                        "Parameter is not formatted correctly: \"" +
                                invalidText +
                                "\" for: \"" +
                                contentType +
                                "\"";

                throw new IllegalArgumentException(message.toString());

            }

            GroupCollection groups =
                    parameterMatch.groups;

            String attribute = null;

            // A match without group 1 contributes no parameter, but index still moves past it.
            GroupValue attributeGroup = groups.get(1);

            if (attributeGroup != null) {

                attribute = attributeGroup.value;

            }

            if (attribute != null) {

                String value = null;

                GroupValue valueGroupQuoted = groups.get(2);

                if (valueGroupQuoted != null) {

                    value = valueGroupQuoted.value;

                }

                // Group 3 is used when group 2 is empty.
                if (value == null) {

                    GroupValue valueGroupUnquoted = groups.get(3);

                    value = valueGroupUnquoted.value;

                } else if (value.length() > 0
                        && CharUtils.charEquals(
                        value.charAt(0),
                        '\'',
                        false
                )
                        && value.length() > 0
                        && CharUtils.charEquals(
                        value.charAt(
                                StringUtils.lastIndex(value)
                        ),
                        '\'',
                        false
                )
                        && value.length() > "''".length()) {

                    // Single quotes are stripped only when there is something between them:
                    // "'abc'" becomes "abc", while "''" is kept as it is.
                    value =
                            value.substring(
                                    1,
                                    value.length() - 1
                            );

                }

                parameters.add(attribute);

                parameters.add(value);

                index =
                        parameterMatch.range().last;

            } else {

                index =
                        parameterMatch.range().last;

            }

        }

        // The original string is kept with the parsed parts.
        return new TimedEntry(
                contentType,
                type,
                subtype,
                parameters.toArray(
                        new String[parameters.size()]
                )
        );

    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any throwable leaves here unchecked; the
        // RuntimeException return type lets callers write throw sneakyThrow(...), and that outer
        // throw is never reached.
        throw (T) thrown;
    }
}
