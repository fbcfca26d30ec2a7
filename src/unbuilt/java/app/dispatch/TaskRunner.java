/*
 * Runs one deferred action chosen by an integer type, using two captured objects that each case
 * casts to the types it needs. The constructors only store values, and run() does the work in a
 * single switch, so the type must match the objects or run() throws ClassCastException. The cases
 * cover several kinds of work: applying a batched playback update, forwarding media metric events,
 * tracking audio routing, handling RTSP replies and server requests, writing bytes, completing
 * Flutter method-channel and credential callbacks, and a default stream case. Two cases create or
 * run further TaskRunner instances: case 9 posts a case-10 task to a Handler, and case 15 runs a
 * nested task while holding a lock. Apart from the objects passed in, instances share no state,
 * and each field is final.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import A0.B0_2;
import A0.K_2;
import A0.M_2;
import A0.Q_2;
import A0.X_2;
import A0.d_2;
import A0.e_2;
import A0.v0_2;

import alarmring.LocalReminderTest;
import app.channel.MainThreadResult;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.embedder.ExternalEmbedder;
import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred actions, selected by {@link #type},
 * on the two captured values {@link #target} and {@link #argument}.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run(). Any value without its own case, negative values included, falls
     * to the default branch, which expects an InputStream target and an OutputStream argument.
     */
    public final int type;
    /**
     * Receiver of the action; each case casts it to a different type.
     */
    public final Object target;
    /**
     * Payload of the action; its expected type depends on type, and it may be a nested TaskRunner
     * or a Throwable.
     */
    public final Object argument;

    /**
     * Always sets type 18, so run() writes the byte array through the sender's field a.
     */
    public TaskRunner(M0.y_2 sender, byte[] bytes, List list) {
        this.type = 18;
        this.target = sender;
        this.argument = bytes;
    }

    /**
     * Does not check that type and the two objects fit together; a mismatch shows up only when
     * run() casts them.
     */
    public TaskRunner(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                Q_2 owner = (Q_2) target;
                X_2 update = (X_2) argument;
                // Batched updates are counted down. Example: with K = 3 and update.a = 1, K
                // becomes 2 and nothing is applied; a later update with a = 2 brings K to 0 and
                // applies that update.
                int pending = owner.K -= update.a;
                boolean changed;
                // Only an update with c set records its d into owner.L and raises owner.M, which
                // selects the position branch below once the count reaches zero.
                if (update.c) {
                    owner.L = update.d;
                    changed = true;
                    owner.M = true;
                } else {
                    changed = true;
                }
                if (pending == 0) {
                    t0.Q_2 current = ((v0_2) update.e).a;
                    // When the stored j0.a was non-empty and the new one is empty, k0 falls back
                    // to -1 and l0 to 0.
                    if (!owner.j0.a.p() && current.p()) {
                        owner.k0 = -1;
                        owner.l0 = 0L;
                    }
                    if (!current.p()) {
                        // The array must hold one entry per element of owner.q, because the loop
                        // assigns element i to entry i by index; the size comparison is passed to
                        // h7.h_2.t before the loop.
                        List list = Arrays.asList(((B0_2) current).i);
                        h7.h_2.t(list.size() == owner.q.size());
                        for (int index = 0; index < list.size(); index++) {
                            ((M_2) owner.q.get(index)).b = (t0.Q_2) list.get(index);
                        }
                    }
                    long position;
                    int index;
                    // M may have been raised by this update or by an earlier one whose count had
                    // not yet reached zero.
                    if (owner.M) {
                        boolean bothEmpty = ((v0_2) update.e).a.p() && owner.j0.a.p();
                        boolean sameId = ((v0_2) update.e).b.equals(owner.j0.b);
                        boolean samePosition = ((v0_2) update.e).d == owner.j0.s;
                        // The change flag is cleared when both old and new are empty, or when the
                        // id and the start position both match. Example: an equal b and d == s
                        // gives changed = false.
                        if (bothEmpty || sameId && samePosition) {
                            changed = false;
                        }
                        if (changed) {
                            index = owner.q();
                            // For a non-empty update whose id.b() is false, current.g fills
                            // owner.p for the id's key, and the position is the update's d plus
                            // that period's e.
                            if (!current.p() && !((v0_2) update.e).b.b()) {
                                v0_2 info = (v0_2) update.e;
                                Q0.I_2 id = info.b;
                                long startPosition = info.d;
                                Object key = id.a;
                                t0.O_2 period = owner.p;
                                current.g(key, period);
                                position = startPosition + period.e;
                            } else {
                                position = ((v0_2) update.e).d;
                            }
                        } else {
                            // With no change, the position is one above Long.MIN_VALUE and the
                            // index is -1.
                            position = -9223372036854775807L;
                            index = -1;
                        }
                    } else {
                        position = -9223372036854775807L;
                        index = -1;
                        changed = false;
                    }
                    // M is cleared before X is called, so the next batch starts without a pending
                    // change.
                    owner.M = false;
                    owner.X((v0_2) update.e, 1, changed, owner.L, position, index, false);
                }
                break;
            }
            case 1: {
                o.V_2 view = (o.V_2) target;
                Typeface typeface = (Typeface) argument;
                view.d(typeface);
                break;
            }
            case 2: {
                ((B0.l_2) target).d.reportTrackChangeEvent((TrackChangeEvent) argument);
                break;
            }
            case 3: {
                ((B0.l_2) target).d.reportNetworkEvent((NetworkEvent) argument);
                break;
            }
            case 4: {
                ((B0.l_2) target).d.reportPlaybackErrorEvent((PlaybackErrorEvent) argument);
                break;
            }
            case 5: {
                ((B0.l_2) target).d.reportPlaybackMetrics((PlaybackMetrics) argument);
                break;
            }
            case 6: {
                ((B0.l_2) target).d.reportPlaybackStateEvent((PlaybackStateEvent) argument);
                break;
            }
            case 7: {
                C0.u_2 owner = (C0.u_2) target;
                synchronized ((e_2) argument) {}
                // The result of collector.h for collector.d.f, the code 1013 and a new B0.c_2(5)
                // are passed to collector.l.
                K_2 listener = owner.b;
                String ignored = w0.C_2.a_4;
                B0.e_2 collector = listener.a.t;
                collector.l(collector.h((Q0.I_2) collector.d.f), 1013, new B0.c_2(5));
                break;
            }
            case 8: {
                C0.u_2 owner = (C0.u_2) target;
                d_2 capabilities = (d_2) argument;
                K_2 listener = owner.b;
                String ignored = w0.C_2.a_4;
                A5.a_2.C(listener.a.G, capabilities);
                break;
            }
            case 9: {
                C0.C_2 router = (C0.C_2) target;
                // getRoutedDevice may return null; only a non-null device is passed on, as a
                // case-10 task posted to router.d, so the update runs on that Handler's thread.
                AudioDeviceInfo routedDevice = ((AudioRouting) argument).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) router.d).post(new TaskRunner(router, routedDevice, 10));
                    break;
                }
                break;
            }
            case 10: {
                C0.C_2 router = (C0.C_2) target;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) argument;
                // The receiver is updated only when router.e is set, a receiver exists, and the
                // device differs from the one stored in receiver.h, so a repeated device does not
                // trigger the call a second time.
                if ((C0.B_2) router.e != null) {
                    C0.h_2 receiver = ((C0.G_2) ((B0.m_2) router.c).a).h;
                    if (receiver != null && !audioDeviceInfo.equals(receiver.h)) {
                        receiver.h = audioDeviceInfo;
                        // The new device is stored first and then used to build the value passed
                        // to receiver.a.
                        receiver.a(C0.d_2.c(receiver.a, receiver.i, audioDeviceInfo));
                        break;
                    }
                }
                break;
            }
            case 11: {
                ((ActivityPluginBinding) target).removeRequestPermissionsResultListener((D5.b_2) argument);
                break;
            }
            case 12: {
                G0.r owner = (G0.r) target;
                G0.k item = (G0.k) argument;
                B0.m_2 holder = owner.c;
                Uri uri = item.m;
                ((H0.b_2) ((G0.l_2) holder.a).b.d.get(uri)).c(true);
                break;
            }
            case 13: {
                H0.b_2 loader = (H0.b_2) target;
                Uri uri = (Uri) argument;
                // The flag i is cleared before d(uri) runs.
                loader.i = false;
                loader.d(uri);
                break;
            }
            case 14: {
                ((MainThreadResult) target).delegate.success(argument);
                break;
            }
            case 15: {
                J0.c_2 owner = (J0.c_2) target;
                TaskRunner task = (TaskRunner) argument;
                // owner.c.n() runs outside the lock; guard.b() and the nested task then run while
                // guard.a is held.
                owner.c.n();
                J0.g_2 guard = owner.b;
                synchronized (guard.a) {
                    guard.b();
                    task.run();
                }
                break;
            }
            case 16: {
                J0.s_2 owner = (J0.s_2) target;
                w2.a_2 value = (w2.a_2) argument;
                // Stores the result of Q for the value, owner.x and 0 into D.
                owner.D.set(owner.Q(value, owner.x, 0));
                break;
            }
            case 17: {
                A5.a_2 listener = (A5.a_2) target;
                Z3.I_2 lines = (Z3.I_2) argument;
                M0.n_2 client = (M0.n_2) listener.c;
                client.getClass();
                B0.k sender = client.g;
                SparseArray pendingRequests = client.f;
                Pattern statusPattern = M0.A_2.b;
                // A first line that matches the status pattern is a reply to a request sent
                // earlier; any other first line is handled as a request from the server.
                if (statusPattern.matcher((CharSequence) lines.get(0)).matches()) {
                    // Incoming response to one of our requests.
                    Matcher matcher = statusPattern.matcher((CharSequence) lines.get(0));
                    h7.h_2.i(matcher.matches());
                    // Group 1 is the status code. A non-numeric value throws NumberFormatException
                    // here, before the try block that reports errors.
                    String status = matcher.group(1);
                    status.getClass();
                    int statusCode = Integer.parseInt(status);
                    // The first empty line ends the headers. Example: for "RTSP/1.0 200 OK",
                    // "CSeq: 2", "", "v=0" the blank is at 2, the header lines are the single line
                    // at 1, and the body starts at 3.
                    int blankIndex = lines.indexOf("");
                    h7.h_2.i(blankIndex > 0);
                    List headerLines = lines.subList(1, blankIndex);
                    x3.i_2 headerBuilder = new x3.i_2(13);
                    headerBuilder.v(headerLines);
                    M0.o_2 headers = new M0.o_2(headerBuilder);
                    String separator = M0.A_2.h;
                    Y3.e_2 joiner = new Y3.e_2(separator);
                    blankIndex++;
                    // The body lines are joined with M0.A_2.h as the separator.
                    String body = joiner.b(lines.subList(blankIndex, lines.size()));
                    // CSeq pairs the reply with its request; getClass() throws
                    // NullPointerException when the header is absent.
                    String cseqValue = headers.b("CSeq");
                    cseqValue.getClass();
                    int cseq = Integer.parseInt(cseqValue);
                    D0.j_2 errorListener = client.a;
                    // A reply whose CSeq has no pending request is ignored. A matched request is
                    // removed at once, so a repeated reply with the same CSeq is also ignored.
                    M0.B_2 request = (M0.B_2) pendingRequests.get(cseq);
                    if (request != null) {
                        pendingRequests.remove(cseq);
                        int method = request.b;
                        Exception error;
                        try {
                            if (statusCode != 200) {
                                if (statusCode != 401) {
                                    if (statusCode != 461) {
                                        // Any status other than 200, 401, 461, 301 and 302 is
                                        // reported as an error built from the method's name and
                                        // the code.
                                        if (statusCode != 301 && statusCode != 302) {
                                            M0.n_2.a(client, new D0.b_2(M0.A_2.g(method) + " " + statusCode));
                                            return;
                                        }
                                        // A redirect resets client.o to 0 unless it is -1.
                                        if (client.o != -1) {
                                            client.o = 0;
                                        }
                                        String location = headers.b("Location");
                                        if (location == null) {
                                            errorListener.e("Redirection without new location.", null);
                                            return;
                                        }
                                        // The Location value becomes the new client.h; credentials
                                        // found in it replace the stored ones, and without any the
                                        // old ones stay.
                                        w2.a_2 credentials = M0.A_2.d(client.h = Uri.parse(location));
                                        if (credentials != null) {
                                            client.j = credentials;
                                        }
                                        Uri uri = client.h;
                                        String session = client.k;
                                        sender.getClass();
                                        // The request is sent again as method 2 to the new URI,
                                        // with the current session and an Accept header for
                                        // application/sdp.
                                        sender.m(sender.h(2, session,
                                                Z3.f0_2.c(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                        return;
                                    }
                                    String message = M0.A_2.g(method) + " " + statusCode;
                                    String transport = request.c.b("Transport");
                                    transport.getClass();
                                    // For 461, a method-10 request whose Transport lacks "TCP"
                                    // yields M0.u_2; anything else yields D0.b_2.
                                    M0.n_2.a(client, method == 10 && !transport.contains("TCP")
                                            ? new M0.u_2(message) : new D0.b_2(message));
                                    return;
                                }
                                // A 401 is retried only once: it needs stored credentials and q
                                // still false. Setting q afterwards sends a second 401 to the
                                // error call below.
                                if (client.j != null && !client.q) {
                                    Z3.I_2 challenges = headers.a_4.g(M0.o_2.a("WWW-Authenticate"));
                                    if (challenges.isEmpty()) {
                                        throw t0.E.b("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // Parse challenges until one of kind 2 is found; the last parsed one is kept.
                                    for (int i = 0; i < challenges.size() && (client.n = M0.A_2.e((String) challenges.get(i))).a != 2; i++) {}
                                    sender.l();
                                    client.q = true;
                                    return;
                                }
                                M0.n_2.a(client, new D0.b_2(M0.A_2.g(method) + " " + statusCode));
                                return;
                            }
                            // After a 200, methods 1, 3, 7, 8, 9, 11 and 12 need no further step.
                            switch (method) {
                                case 1:
                                case 3:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    return;
                                case 2:
                                    // Method 2's body is parsed by M0.G_2.a and handed with the
                                    // headers to the listener.
                                    listener.O(new w2.a_2(headers, M0.G_2.a(body), 10, false));
                                    return;
                                case 4: {
                                    // The Public header lists supported methods. Nothing is done
                                    // when client.m already exists; an empty list still lets the
                                    // method-2 request go out, and only a non-empty list without 2
                                    // fails.
                                    Z3.I_2 methods = Z3.I_2.m(M0.A_2.b(headers.b("Public")));
                                    if (client.m != null) {
                                        return;
                                    }
                                    if (!methods.isEmpty() && !methods.contains(2)) {
                                        errorListener.e("DESCRIBE not supported.", null);
                                        return;
                                    }
                                    Uri uri = client.h;
                                    String session = client.k;
                                    sender.getClass();
                                    sender.m(sender.h(2, session,
                                            Z3.f0_2.c(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                    return;
                                }
                                case 5:
                                    listener.P();
                                    return;
                                case 6: {
                                    String rangeValue = headers.b("Range");
                                    // A missing Range header uses M0.C_2.c.
                                    M0.C_2 range = rangeValue == null ? M0.C_2.c : M0.C_2.a(rangeValue);
                                    Z3.a0_2 trackInfos;
                                    try {
                                        // A missing RTP-Info header, or one that throws t0.E while
                                        // parsing, gives an empty track list instead of an error.
                                        String rtpInfo = headers.b("RTP-Info");
                                        if (rtpInfo == null) {
                                            Z3.G_2 unused = Z3.I_2.b;
                                            trackInfos = Z3.a0_2.e;
                                        } else {
                                            trackInfos = M0.D_2.a(client.h, rtpInfo);
                                        }
                                    } catch (t0.E e) {
                                        Z3.G_2 unused = Z3.I_2.b;
                                        trackInfos = Z3.a0_2.e;
                                    }
                                    Z3.I_2 trackList = Z3.I_2.m(trackInfos);
                                    int state = client.o;
                                    // The state must be 1 or 2 here, and it becomes 2.
                                    h7.h_2.t(state == 1 || state == 2);
                                    client.o = 2;
                                    if (client.m == null) {
                                        long delay;
                                        // The keep-alive task is created only once, with a delay
                                        // of half of client.l, for example 30 when l is 60. It is
                                        // posted only if its flag c is not already set.
                                        M0.m_2 keepAlive = new M0.m_2(client, delay = client.l / 2L);
                                        client.m = keepAlive;
                                        if (!keepAlive.c) {
                                            keepAlive.c = true;
                                            keepAlive.a.postDelayed(keepAlive, delay);
                                        }
                                    }
                                    client.s = -9223372036854775807L;
                                    // client.b.d receives the converted start of the range and the
                                    // track list.
                                    client.b.d(w0.C_2.N(range.a), trackList);
                                    return;
                                }
                                case 10: {
                                    String sessionValue = headers.b("Session");
                                    String transport = headers.b("Transport");
                                    // Both Session and Transport are required, so a reply missing
                                    // either is reported through the catch below.
                                    if (sessionValue == null || transport == null) {
                                        throw t0.E.b("Missing mandatory session or transport header", null);
                                    }
                                    D0.m_2 session = M0.A_2.c(sessionValue);
                                    // client.o must not be -1, and it becomes 1.
                                    h7.h_2.t(client.o != -1);
                                    client.o = 1;
                                    // The session id and the value l taken from the Session header
                                    // are stored before client.b() runs.
                                    client.k = (String) session.c;
                                    client.l = session.b;
                                    client.b();
                                    return;
                                }
                                default:
                                    // An unknown method throws IllegalStateException, which the
                                    // catches below do not handle, so it leaves run().
                                    throw new IllegalStateException();
                            }
                        } catch (t0.E e) {
                            // Only t0.E and IllegalArgumentException are caught; each is wrapped
                            // in D0.b_2 and reported through M0.n_2.a. The returns inside the try
                            // skip this step.
                            error = e;
                        } catch (IllegalArgumentException e) {
                            error = e;
                        }
                        M0.n_2.a(client, new D0.b_2(error));
                    }
                } else {
                    // Incoming request from the server: answer with 405.
                    Matcher matcher = M0.A_2.a.matcher((CharSequence) lines.get(0));
                    // The method name and URI are passed through M0.A_2.a and Uri.parse but not
                    // kept; the reply is 405 whatever the request was.
                    h7.h_2.i(matcher.matches());
                    String methodName = matcher.group(1);
                    methodName.getClass();
                    M0.A_2.a(methodName);
                    String uriValue = matcher.group(2);
                    uriValue.getClass();
                    Uri.parse(uriValue);
                    int blankIndex = lines.indexOf("");
                    h7.h_2.i(blankIndex > 0);
                    List headerLines = lines.subList(1, blankIndex);
                    x3.i_2 headerBuilder = new x3.i_2(13);
                    headerBuilder.v(headerLines);
                    M0.o_2 headers = new M0.o_2(headerBuilder);
                    String separator = M0.A_2.h;
                    new Y3.e_2(separator).b(lines.subList(blankIndex + 1, lines.size()));
                    String cseqValue = headers.b("CSeq");
                    cseqValue.getClass();
                    int cseq = Integer.parseInt(cseqValue);
                    M0.n_2 owner;
                    // The reply reuses the request's CSeq, the value owner.c and the current
                    // session owner.k.
                    x3.i_2 responseBuilder = new x3.i_2(cseq, (owner = (M0.n_2) sender.d).c, owner.k);
                    B0.k response = new B0.k(405, new M0.o_2(responseBuilder), "");
                    M0.o_2 responseHeaders = (M0.o_2) response.c;
                    int code = response.b;
                    h7.h_2.i(responseHeaders.b("CSeq") != null);
                    Z3.F_2 output = new Z3.F_2(4);
                    String reason;
                    // Maps the code to its reason phrase. Any code not listed throws
                    // IllegalArgumentException, and 405 gives "Method Not Allowed".
                    if (code != 200) {
                        if (code != 461) {
                            if (code != 500) {
                                if (code != 505) {
                                    if (code != 301) {
                                        if (code != 302) {
                                            if (code != 400) {
                                                if (code != 401) {
                                                    if (code != 404) {
                                                        if (code != 405) {
                                                            switch (code) {
                                                                case 454:
                                                                    reason = "Session Not Found";
                                                                    break;
                                                                case 455:
                                                                    reason = "Method Not Valid In This State";
                                                                    break;
                                                                case 456:
                                                                    reason = "Header Field Not Valid";
                                                                    break;
                                                                case 457:
                                                                    reason = "Invalid Range";
                                                                    break;
                                                                default:
                                                                    throw new IllegalArgumentException();
                                                            }
                                                        } else {
                                                            reason = "Method Not Allowed";
                                                        }
                                                    } else {
                                                        reason = "Not Found";
                                                    }
                                                } else {
                                                    reason = "Unauthorized";
                                                }
                                            } else {
                                                reason = "Bad Request";
                                            }
                                        } else {
                                            reason = "Move Temporarily";
                                        }
                                    } else {
                                        reason = "Move Permanently";
                                    }
                                } else {
                                    reason = "RTSP Version Not Supported";
                                }
                            } else {
                                reason = "Internal Server Error";
                            }
                        } else {
                            reason = "Unsupported Transport";
                        }
                    } else {
                        reason = "OK";
                    }
                    String ignored = w0.C_2.a_4;
                    Locale locale = Locale.US;
                    // The message is the status line, one "name: value" line for each value of
                    // each header, a blank line and then the body.
                    output.b("RTSP/1.0 " + code + " " + reason);
                    Z3.J_2 headerMap = responseHeaders.a_4;
                    Iterator iterator = headerMap.d.keySet().j_4();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        Z3.I_2 values = headerMap.g(name);
                        for (int i = 0; i < values.size(); i++) {
                            Object[] formatArgs = {name, values.get(i)};
                            output.b(String.format(Locale.US, "%s: %s", formatArgs));
                        }
                    }
                    output.b("");
                    output.b((String) response.d);
                    Z3.a0_2 message = output.f();
                    // The finished lines are passed to owner.i.b.
                    owner.i.b(message);
                    int lastCseq = sender.b;
                    cseq++;
                    // sender.b becomes the larger of its current value and the request's CSeq plus
                    // one. Example: with sender.b = 3 and an incoming CSeq of 5, it becomes 6.
                    sender.b = Math.max(lastCseq, cseq);
                }
                break;
            }
            case 18: {
                M0.y_2 sender = (M0.y_2) target;
                byte[] bytes = (byte[]) argument;
                sender.getClass();
                try {
                    sender.a.write(bytes);
                } catch (Exception e) {
                    // Write failures are ignored.
                }
                break;
            }
            case 20: {
                ((w0.f_2) target).accept(argument);
                break;
            }
            case 21: {
                ((Q0.c0_2) target).D((Y0.C_2) argument);
                break;
            }
            case 23: {
                CredentialProviderPlayServicesImpl.$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I((O.e_2) target, (Exception) argument);
                break;
            }
            case 24: {
                CredentialProviderPlayServicesImpl.$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o((O.e_2) target, (Y5.p_2) argument);
                break;
            }
            case 25: {
                ((MethodChannel.Result) target).success((Map) argument);
                break;
            }
            case 26: {
                // The throwable's message is used when present; otherwise a fixed fallback message
                // goes with the error code.
                String message = ((Throwable) argument).getMessage();
                ((MethodChannel.Result) target).error("ALIPAY_SDK_ERROR", message != null ? message : "支付宝支付调用失败", (Object) null);
                break;
            }
            case 27: {
                ((O.e_2) target).onError(argument);
                break;
            }
            case 28: {
                ((O.e_2) target).onResult((O.m_2) argument);
                break;
            }
            default: {
                // Passes the target as an InputStream and the argument as an OutputStream to
                // ExternalEmbedder.a.
                ExternalEmbedder.a((InputStream) target, (OutputStream) argument);
                break;
            }
        }
    }
}
