package app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import audio.FocusAudioController;
import com.calrevan.reminder_app.FocusBackgroundAudioService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.Map;

/**
 * Method channel handler for focus background audio: start, pause, resume,
 * stop, setVolume and status. Playback itself runs in
 * {@link FocusBackgroundAudioService}.
 */
public final class FocusAudioHandler extends Y5.h_2 implements X5.p_2 {
    public FocusAudioHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags, variant);
    }

    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        MethodCall call = (MethodCall) callArg;
        MethodChannel.Result result = (MethodChannel.Result) resultArg;
        AlarmPlugin plugin = (AlarmPlugin) this.b;
        String method = call.method;
        // A null method name is answered here because a Java switch on a null String throws
        // NullPointerException.
        if (method == null) {
            result.notImplemented();
            return I5.j_2.a;
        }
        switch (method) {
            case "start": {
                FocusAudioController focusAudio = plugin.focusAudio;
                String filePath = (String) call.argument("filePath");
                String title = (String) call.argument("title");
                Object volumeArg = call.argument("volume");
                Double volume = (Double) volumeArg;
                // A missing volume means full volume, 1.0.
                if (volume == null) {
                    volume = Double.valueOf(1.0);
                }
                Object deadlineArg = call.argument("deadline");
                // The deadline is read as a Number so that both Integer and Long channel values
                // are accepted. An absent deadline stays null.
                Number deadlineNumber = (Number) deadlineArg;
                Long deadline = deadlineNumber != null ? Long.valueOf(deadlineNumber.longValue()) : null;

                String trimmedPath = filePath != null ? h6.j_2.W(filePath).toString() : null;
                String trimmedTitle = title != null ? h6.j_2.W(title).toString() : null;
                boolean valid;

                // A null or empty path answers false and never touches the service.
                if (trimmedPath == null || trimmedPath.length() == 0) {
                    valid = false;
                } else {
                    // If a service instance already exists, playback goes to it directly.
                    // Otherwise the service is started with the same values as intent extras.
                    FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                    if (service == null) {
                        Intent intent = new Intent(focusAudio.context, FocusBackgroundAudioService.class);
                        intent.setAction("com.calrevan.reminder_app.focus_background_audio.START");
                        intent.putExtra("filePath", trimmedPath);
                        intent.putExtra("title", trimmedTitle);
                        intent.putExtra("volume", (float) volume.doubleValue());
                        // With no deadline, the intent carries 0L, while the direct call passes
                        // null. The service has to treat both as "no deadline".
                        intent.putExtra("deadline", deadline != null ? deadline.longValue() : 0L);
                        Object startResult;
                        try {
                            Context ctx = focusAudio.context;
                            // API 26 and later take a separate start call; older releases use
                            // startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                A.b_2.v(ctx, intent);
                            } else {
                                ctx.startService(intent);
                            }
                            startResult = I5.j_2.a;
                        } catch (Throwable t) {
                            startResult = s2.a_2.e(t);
                        }
                        // Any start failure is logged and answered as false. True only means the
                        // start request went out, not that audio is playing.
                        Throwable failure = I5.g_2.a(startResult);
                        if (failure != null) {
                            Log.w("FocusBackgroundAudio", "start focus background audio failed: " + failure.getMessage(), failure);
                        }
                        valid = failure == null;
                    } else {
                        service.startPlayback(trimmedPath, trimmedTitle, (float) volume.doubleValue(), deadline);
                        // The direct path always answers true; startPlayback gives no result to
                        // check.
                        valid = true;
                    }
                }
                result.success(valid);
                break;
            }
            case "pause": {
                FocusAudioController focusAudio = plugin.focusAudio;
                // pause, resume and stop answer with whatever sendAction returns.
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
                Object volumeArg = call.argument("volume");
                Double vol = (Double) volumeArg;
                if (vol == null) {
                    vol = Double.valueOf(1.0);
                }
                // Without a running service the volume is dropped, not stored for later. The reply
                // is null either way.
                FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                if (service != null) {
                    service.setVolume((float) vol.doubleValue());
                }
                result.success(null);
                break;
            }
            case "status": {
                FocusBackgroundAudioService service = FocusBackgroundAudioService.instance;
                Map statusMap;
                if (service != null) {
                    A0.Q_2 svcPlayer = service.player;
                    String path = service.currentPath;
                    File file;
                    // fileReady needs a regular file with at least one byte. A directory or an
                    // empty file counts as not ready.
                    boolean fileExists = path != null && (file = new File(path)).isFile() && file.length() > 0L;
                    boolean isPlaying = svcPlayer != null && svcPlayer.g();
                    boolean playWhenReady = svcPlayer != null && svcPlayer.y();
                    boolean repeatOne;
                    if (svcPlayer != null) {
                        svcPlayer.Z();
                        repeatOne = svcPlayer.I == 1;
                    } else {
                        repeatOne = false;
                    }
                    Integer state = svcPlayer != null ? Integer.valueOf(svcPlayer.z()) : null;
                    // Only state codes 1 to 4 have names. Any other code, or no player, reports
                    // "unavailable".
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
                    statusMap = J5.v_2.j0(new I5.e_2[] {
                            new I5.e_2("serviceRunning", Boolean.TRUE),
                            new I5.e_2("hasPlayer", svcPlayer != null),
                            new I5.e_2("isPlaying", isPlaying),
                            new I5.e_2("playWhenReady", playWhenReady),
                            new I5.e_2("fileReady", fileExists),
                            new I5.e_2("repeatOne", repeatOne),
                            new I5.e_2("playbackState", playbackState)
                    });
                } else {
                    // With no service every flag is false, and the keys match the running case, so
                    // callers always see the same map shape.
                    statusMap = J5.v_2.j0(new I5.e_2[] {
                            new I5.e_2("serviceRunning", Boolean.FALSE),
                            new I5.e_2("hasPlayer", Boolean.FALSE),
                            new I5.e_2("isPlaying", Boolean.FALSE),
                            new I5.e_2("playWhenReady", Boolean.FALSE),
                            new I5.e_2("fileReady", Boolean.FALSE),
                            new I5.e_2("repeatOne", Boolean.FALSE),
                            new I5.e_2("playbackState", "unavailable")
                    });
                }
                result.success(statusMap);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
        return I5.j_2.a;
    }
}
