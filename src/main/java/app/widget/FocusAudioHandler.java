/*
 * Routes the Flutter method-channel calls of the focus background audio feature, reading arguments
 * from the MethodCall and answering through MethodChannel.Result. A start request goes straight to
 * the running FocusBackgroundAudioService instance when one is set, and otherwise launches the
 * service with an intent carrying the same trimmed values. Pause, resume and stop go through the
 * plugin's FocusAudioController.sendAction. Volume changes and status reads use the static service
 * instance directly. Every branch answers the result once, and invoke always returns
 * Unit.INSTANCE.
 */
package app.widget;

import androidx.core.content.ContextCompat;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import audio.FocusAudioController;
import com.calrevan.reminder_app.FocusBackgroundAudioService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;
import java.util.Map;

/**
 * Method channel handler for focus background audio: start, pause, resume,
 * stop, setVolume and status. Playback itself runs in
 * {@link FocusBackgroundAudioService}.
 */
public final class FocusAudioHandler extends FunctionReferenceImpl implements Function2 {
    /**
     * The receiver stored by the superclass is what invoke casts to ReminderPlugin on every call,
     * so it must be one.
     */
    public FocusAudioHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        MethodCall call = (MethodCall) callArg;
        MethodChannel.Result result = (MethodChannel.Result) resultArg;
        ReminderPlugin plugin = (ReminderPlugin) this.receiver;
        String method = call.method;
        // A null method name must be handled before the switch, because switching on a null String
        // throws NullPointerException.
        if (method == null) {
            result.notImplemented();
            return Unit.INSTANCE;
        }
        switch (method) {
            case "start": {
                FocusAudioController focusAudio = plugin.focusAudio;
                String filePath = (String) call.argument("filePath");
                String title = (String) call.argument("title");
                Object volumeArg = call.argument("volume");
                // The volume must arrive as a Double. A missing value falls back to full volume,
                // 1.0.
                Double volume = (Double) volumeArg;
                if (volume == null) {
                    volume = Double.valueOf(1.0);
                }
                Object deadlineArg = call.argument("deadline");
                // The deadline is read as a Number so that any integer width sent over the channel
                // is accepted. For example, an Integer 5000 becomes Long 5000, and a missing value
                // stays null.
                Number deadlineNumber = (Number) deadlineArg;
                Long deadline = deadlineNumber != null ? Long.valueOf(deadlineNumber.longValue()) : null;

                // Both strings are trimmed, so " a.mp3 " becomes "a.mp3". A path that is empty
                // after trimming is rejected below.
                String trimmedPath = filePath != null ? StringsKt.trim(filePath).toString() : null;
                String trimmedTitle = title != null ? StringsKt.trim(title).toString() : null;
                boolean valid;

                // An absent or whitespace-only path answers false and neither touches nor starts
                // the service.
                if (trimmedPath == null || trimmedPath.length() == 0) {
                    valid = false;
                } else {
                    // When a service instance already exists, playback is handed to it directly.
                    // Otherwise the service is started with the arguments packed into the intent.
                    FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                    if (service == null) {
                        Intent intent = new Intent(focusAudio.context, FocusBackgroundAudioService.class);
                        intent.setAction("com.calrevan.reminder_app.focus_background_audio.START");
                        intent.putExtra("filePath", trimmedPath);
                        intent.putExtra("title", trimmedTitle);
                        intent.putExtra("volume", (float) volume.doubleValue());
                        // A missing deadline travels as 0L in the intent, whereas the direct call
                        // in the other branch passes null.
                        intent.putExtra("deadline", deadline != null ? deadline.longValue() : 0L);
                        Object startResult;
                        try {
                            Context ctx = focusAudio.context;
                            // From API 26 on, the service is started as a foreground service.
                            // Older versions use plain startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextCompat.startForegroundService(ctx, intent);
                            } else {
                                ctx.startService(intent);
                            }
                            startResult = Unit.INSTANCE;
                        } catch (Throwable t) {
                            // Any exception from starting the service is captured as a Kotlin
                            // Result failure instead of escaping invoke. It is then logged and
                            // turned into a false reply.
                            startResult = ResultKt.createFailure(t);
                        }
                        Throwable failure = (startResult instanceof Result.Failure ? ((Result.Failure) startResult).exception : null);
                        if (failure != null) {
                            Log.w("FocusBackgroundAudio", "start focus background audio failed: " + failure.getMessage(), failure);
                        }
                        // True here only means the start request did not throw, not that playback
                        // has begun.
                        valid = failure == null;
                    } else {
                        service.startPlayback(trimmedPath, trimmedTitle, (float) volume.doubleValue(), deadline);
                        valid = true;
                    }
                }
                result.success(valid);
                break;
            }
            case "pause": {
                FocusAudioController focusAudio = plugin.focusAudio;
                // The reply is whatever sendAction returns for the pause action. The resume and
                // stop branches below follow the same pattern.
                result.success(focusAudio.sendAction("com.calrevan.reminder_app.focus_background_audio.PAUSE"));
                break;
            }
            case "resume": {
                FocusAudioController focusAudio = plugin.focusAudio;
                result.success(focusAudio.sendAction("com.calrevan.reminder_app.focus_background_audio.RESUME"));
                break;
            }
            case "stop": {
                FocusAudioController focusAudio = plugin.focusAudio;
                result.success(focusAudio.sendAction("com.calrevan.reminder_app.focus_background_audio.STOP"));
                break;
            }
            case "setVolume": {
                // Volume uses the same Double cast and 1.0 default as start. Without a running
                // service nothing changes, yet the call still succeeds with null.
                Object volumeArg = call.argument("volume");
                Double vol = (Double) volumeArg;
                if (vol == null) {
                    vol = Double.valueOf(1.0);
                }
                FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                if (service != null) {
                    service.fadeVolume((float) vol.doubleValue());
                }
                result.success(null);
                break;
            }
            case "status": {
                FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                Map statusMap;
                if (service != null) {
                    ExoPlayer svcPlayer = service.player;
                    String path = service.currentPath;
                    File file;
                    // fileReady needs a current path that names a regular file longer than zero
                    // bytes. The File is only created when the path is non-null.
                    boolean fileExists = path != null && (file = new File(path)).isFile() && file.length() > 0L;
                    boolean isPlaying = svcPlayer != null && svcPlayer.isPlaying();
                    boolean playWhenReady = svcPlayer != null && svcPlayer.getPlayWhenReady();
                    boolean repeatOne;
                    if (svcPlayer != null) {
                        // Repeat mode 1 is reported as repeatOne. Any other mode, or a missing
                        // player, gives false.
                        repeatOne = svcPlayer.getRepeatMode() == 1;
                    } else {
                        repeatOne = false;
                    }
                    // A missing player leaves the state null, and null or any value outside 1 to 4
                    // is reported as "unavailable".
                    Integer state = svcPlayer != null ? Integer.valueOf(svcPlayer.getPlaybackState()) : null;
                    String playbackState = "unavailable";
                    if (state != null && state.intValue() == 1) {
                        playbackState = "idle";
                    } else if (state != null && state.intValue() == 2) {
                        playbackState = "buffering";
                    } else if (state != null && state.intValue() == 3) {
                        playbackState = "ready";
                    } else if (state != null && state.intValue() == 4) {
                        playbackState = "ended";
                    }
                    // The map for a running service has the same seven keys as the fallback map
                    // below, so the caller gets the same shape in both cases.
                    statusMap = MapsKt.mapOf(new Pair[] {
                            new Pair("serviceRunning", Boolean.TRUE),
                            new Pair("hasPlayer", svcPlayer != null),
                            new Pair("isPlaying", isPlaying),
                            new Pair("playWhenReady", playWhenReady),
                            new Pair("fileReady", fileExists),
                            new Pair("repeatOne", repeatOne),
                            new Pair("playbackState", playbackState)
                    });
                } else {
                    // With no service instance, every flag is false and the playback state is
                    // "unavailable".
                    statusMap = MapsKt.mapOf(new Pair[] {
                            new Pair("serviceRunning", Boolean.FALSE),
                            new Pair("hasPlayer", Boolean.FALSE),
                            new Pair("isPlaying", Boolean.FALSE),
                            new Pair("playWhenReady", Boolean.FALSE),
                            new Pair("fileReady", Boolean.FALSE),
                            new Pair("repeatOne", Boolean.FALSE),
                            new Pair("playbackState", "unavailable")
                    });
                }
                result.success(statusMap);
                break;
            }
            // Any other method name is answered as not implemented.
            default:
                result.notImplemented();
                break;
        }
        return Unit.INSTANCE;
    }
}
