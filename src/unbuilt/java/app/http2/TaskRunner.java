/*
 * Runs one deferred action chosen by an int kind, with an owner and an argument cast to the types
 * that kind expects. The creator must therefore pair kind, owner and argument correctly, or the
 * casts fail. Kinds 0 to 2 serve an HTTP/2 connection: 0 hands a new stream to the listener, 1
 * merges peer settings and adjusts stream windows, and 2 reports the merged settings. Kind 1
 * queues a kind 2 call. Kind 7 feeds a held value to a callback, kinds 8 to 10 post runnables to
 * executors, and every other kind runs a regex search. Any throwable escapes invoke unchecked.
 */
package app.http2;

import auth.Callback;
import auth.Payload;
import collections.CollectionUtils;
import kotlin.collections.EmptyList;
import collections.MapUtils;
import credential.flow.CredentialRunnable;
import gis.AudioLoadTask;
import gis.GisFlow;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import platform.PlatformContextHolder;
import readers.ReaderUtils;
import app.widget.CalendarPermissionHandler;
import app.widget.LocaleResolver;
import app.widget.ReminderPlugin;
import app.widget.SwitchFunction;
import app.widget.TodoWidgetUtil;
import results.CryptoResults;
import app.device.DeviceIdRingtoneManager;
import signin.SignInFlow;
import app.auth.Closeables;
import strings.StringUtils;
import tasks.TaskQueue;
import text.Charsets;
import text.MatchResultImpl;
import text.SoundNamePattern;
import text.TextChecks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;

import io.flutter.plugin.common.MethodCall;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;

import org.json.JSONObject;

// Deferred action whose behaviour is chosen by its kind.
public final class TaskRunner implements Function0 {
    public final Object owner;
    public final Object argument;
    public final int kind;

    /**
     * The parameter order differs from the field order: the first argument becomes owner, the
     * second becomes argument and the third becomes kind.
     */
    public DeferredCall(Object argument, Object argument2, int argument3) {
        this.kind = argument3;
        this.owner = argument;
        this.argument = argument2;
    }

    @Override
    public final Object invoke() {
        try {
            int kind$1 = this.kind;
            Http2Stream[] streamsToNotify = null;
            switch (kind$1) {
                case 0:
                {
                    Http2Connection http2Connection = (Http2Connection)owner;
                    Http2Stream newStream = (Http2Stream)argument;
                    try {
                        // If the listener throws IOException, the failure is logged at level 4 and
                        // the stream is closed with PROTOCOL_ERROR. An IOException from that close
                        // is dropped, so invoke still returns Unit.
                        http2Connection.listener.onStream(newStream);
                    } catch (IOException e) {
                        PlatformContextHolder.INSTANCE.log(4, "Http2Connection.Listener failure for " + http2Connection.connectionName, e);
                        try {
                            newStream.close(ErrorCode.PROTOCOL_ERROR, e);
                        } catch (IOException ignored) {}
                    }
                    return Unit.INSTANCE;
                }
                case 1:
                {
                    ReaderLoop readerLoopLambda = (ReaderLoop)owner;
                    EventComparator peerSettingsBuilder = (EventComparator)argument;
                    // The ref carries the merged settings to the queued kind 2 call, which reads
                    // them through the same ref.
                    Ref.ObjectRef mergedSettingsRef = new Ref.ObjectRef();
                    Http2Connection connection = readerLoopLambda.connection;
                    long delta;
                    {
                        // The writer lock is held across both the settings swap and applySettings,
                        // so code that also locks the writer sees the two as one step. The
                        // connection lock covers only the swap.
                        synchronized (connection.writer) {
                            synchronized (connection) {
                                EventComparator oldSettings = connection.peerSettings;
                                EventComparator newSettings = new EventComparator();
                                // Copies the old settings first and then overlays the peer's
                                // frame, so values present in the frame win.
                                newSettings.merge(oldSettings);
                                newSettings.merge(peerSettingsBuilder);
                                mergedSettingsRef.element = newSettings;
                                // Computed in long so the difference cannot overflow. For example,
                                // an old initial window of 65535 and a new one of 131070 give a
                                // delta of 65535; a smaller new window gives a negative delta.
                                delta = (long)newSettings.getInitialWindowSize() - (long)oldSettings.getInitialWindowSize();
                                // Streams are copied out only when the window actually changed, so
                                // they can be adjusted after the connection lock is released.
                                if (delta != 0L && !connection.streams.isEmpty()) {
                                    Collection values = connection.streams.values();
                                    Http2Stream[] array = new Http2Stream[0];
                                    streamsToNotify = (Http2Stream[])values.toArray(array);
                                }
                                EventComparator updatedSettings = (EventComparator)mergedSettingsRef.element;
                                // Throws if the merged settings are null, before peerSettings is
                                // replaced.
                                Intrinsics.checkNotNullParameter(updatedSettings, "<set-?>");
                                connection.peerSettings = updatedSettings;
                                String string = connection.connectionName + " onSettings";
                                // Queues kind 2 on the connection's executor under the name
                                // "<connectionName> onSettings", so the listener hears of the
                                // change off this thread.
                                TaskQueue.execute(connection.executor, string, new DeferredCall(connection, mergedSettingsRef, 2));
                            }
                            try {
                                connection.writer.applySettings((EventComparator)mergedSettingsRef.element);
                            } catch (IOException e) {
                                // If the settings cannot be applied to the writer, the whole
                                // connection is closed with PROTOCOL_ERROR.
                                ErrorCode prot = ErrorCode.PROTOCOL_ERROR;
                                connection.close(prot, prot, e);
                            }
                        }
                    }
                    if (streamsToNotify != null) {
                        Object[] arr = (Object[])streamsToNotify;
                        for (int i = 0; i < arr.length; ++i) {
                            Http2Stream stream = (Http2Stream)streamsToNotify[i];
                            synchronized (stream) {
                                // Each stream's window changes under that stream's own lock. For
                                // example, a window of 1000 with a delta of -500 becomes 500.
                                stream.windowSize += delta;
                                // Waiters are woken only when the window grew, since a shrink
                                // frees nothing to send.
                                if (delta > 0L) {
                                    stream.notifyAll();
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2:
                {
                    Http2Connection http2Connection = (Http2Connection)owner;
                    Ref.ObjectRef ref = (Ref.ObjectRef)argument;
                    http2Connection.listener.onSettings(http2Connection, (EventComparator)ref.element);
                    return Unit.INSTANCE;
                }
                case 7:
                {
                    Function1 callback = (Function1)owner;
                    Ref.ObjectRef payloadRef = (Ref.ObjectRef)argument;
                    // The callback receives the ref's element as it is when invoke runs, not as it
                    // was when the call was created.
                    callback.invoke(payloadRef.element);
                    return (Unit)Unit.INSTANCE;
                }
                case 8:
                {
                    Executor mainExecutor = (Executor)owner;
                    Callback callback = (Callback)argument;
                    // The callback is wrapped in a CredentialRunnable of kind 7 and handed to the
                    // given executor rather than called here.
                    CredentialRunnable runnable = new CredentialRunnable(callback, 7);
                    mainExecutor.execute((Runnable)runnable);
                    return (Unit)Unit.INSTANCE;
                }
                case 9:
                {
                    GisFlow gisFlow = (GisFlow)owner;
                    Payload p = (Payload)argument;
                    // Builds an AudioLoadTask of kind 1 and runs it on the flow's own executor.
                    AudioLoadTask audioLoadTask = new AudioLoadTask(gisFlow, p, 1);
                    gisFlow.executor().execute((Runnable)audioLoadTask);
                    return (Unit)Unit.INSTANCE;
                }
                case 10:
                {
                    SignInFlow signInFlow = (SignInFlow)owner;
                    Payload p = (Payload)argument;
                    // The same as kind 9, but with kind 10 and the sign-in flow's executor.
                    AudioLoadTask audioLoadTask = new AudioLoadTask(signInFlow, p, 10);
                    signInFlow.executor().execute((Runnable)audioLoadTask);
                    return (Unit)Unit.INSTANCE;
                }
                default:
                {
                    SoundNamePattern p = (SoundNamePattern)owner;
                    CharSequence input = (CharSequence)argument;
                    Matcher matcher = p.pattern.matcher(input);
                    Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    // The search starts at index 0 and returns a match result, or null when the
                    // pattern occurs nowhere in the input.
                    return matcher.find(0) ? new MatchResultImpl(matcher, input) : null;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked exceptions pass through without being
        // declared or wrapped.
        throw (T) thrown;
    }
}
