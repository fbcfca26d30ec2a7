/*
 * Handles results delivered to three credential callbacks. Kind 2 passes an error to an error
 * callback through the captured executor. Kind 3 and the default branch take a sign-in result or a
 * pending intent. Unless CredentialFlowUtils reports the captured signal cancelled, they start
 * HiddenActivity with the flow's result receiver, a request-type string and that pending intent.
 * If the launch throws and the signal is still not cancelled, a ConnectionDisconnector runs on the
 * flow's executor. Every branch returns Unit, and throwables leave invoke unwrapped.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import app.callback.CallbackIntents;
import app.callback.ErrorCallbackTask;
import app.credential.ErrorCallback;
import app.dispatch.ConnectionDisconnector;
import app.gis.GisFlow;
import app.identity.SignInResult;
import app.session.RangeFactory;
import app.signin.SignInFlow;

import credential.flow.CredentialFlowUtils;

import io.flutter.plugin.common.MethodCall;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Function1 for several callbacks: kind selects the body, and the captured objects must have
 * the types that branch casts them to.
 */
public final class WidgetCallHandler implements Function1 {
    /**
     * Values 2 and 3 pick their own branches, and every other value runs the default branch.
     */
    public final int kind;
    /**
     * Holds the Executor for kind 2, and the CancellationSignal for every other kind.
     */
    public final Object firstCaptured;
    /**
     * Holds the ErrorCallback for kind 2, a GisFlow for kind 3 and a SignInFlow for the default
     * branch.
     */
    public final Object secondCaptured;

    public WidgetCallHandler(
            final Object firstCaptured,
            final Object secondCaptured,
            final int kind) {
        super();
        this.kind = kind;
        this.firstCaptured = firstCaptured;
        this.secondCaptured = secondCaptured;
    }

    @Override
    public final Object invoke(Object arg0) {
        try {
            switch (this.kind) {
                case 2: {
                    Executor executor = (Executor) this.firstCaptured;
                    ErrorCallback callback = (ErrorCallback) this.secondCaptured;
                    // The cast is unchecked, so a null argument gets past it and is rejected by
                    // the parameter check on the next line.
                    P.g_2 error = (P.g_2) arg0;
                    Intrinsics.checkNotNullParameter(error, "e");
                    // The callback always runs on the supplied executor, never on the calling
                    // thread.
                    executor.execute(new ErrorCallbackTask(callback, error, 0));
                    return Unit.INSTANCE;
                }
                case 3: {
                    CancellationSignal cancellationSignal = (CancellationSignal) this.firstCaptured;
                    GisFlow flow = (GisFlow) this.secondCaptured;
                    Context context = flow.context;
                    SignInResult result = (SignInResult) arg0;
                    // Cancellation is checked before launching and again after a failed launch, so
                    // a cancelled flow starts nothing and is not disconnected.
                    if (!CredentialFlowUtils.isCancelled(cancellationSignal)) {
                        Intent intent = new Intent(context, HiddenActivity.class);
                        // This branch passes BEGIN_SIGN_IN and the default branch passes
                        // SIGN_IN_INTENT, but both build the same intent otherwise.
                        CallbackIntents.prepare(flow.resultReceiver, intent, "BEGIN_SIGN_IN");
                        intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result.pendingIntent);
                        try {
                            // Only Exception is caught here. An Error thrown by the launch reaches
                            // the outer catch and is rethrown.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            if (!CredentialFlowUtils.isCancelled(cancellationSignal)) {
                                // ConnectionDisconnector gets 15 here and 19 in the default
                                // branch, so keep each value with its own branch.
                                flow.getExecutor().execute(new ConnectionDisconnector(flow, 15));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    CancellationSignal cancellationSignal = (CancellationSignal) this.firstCaptured;
                    SignInFlow flow = (SignInFlow) this.secondCaptured;
                    Context context = flow.context;
                    // Unlike kind 3, the argument here is the pending intent itself rather than a
                    // result object holding one, and it is null-checked before use.
                    PendingIntent pendingIntent = (PendingIntent) arg0;
                    // The pending intent is handed to the hidden activity, which launches it. The
                    // result receiver is attached under the SIGN_IN_INTENT request type.
                    Intrinsics.checkNotNullParameter(pendingIntent, "result");
                    if (!CredentialFlowUtils.isCancelled(cancellationSignal)) {
                        Intent intent = new Intent(context, HiddenActivity.class);
                        CallbackIntents.prepare(flow.resultReceiver, intent, "SIGN_IN_INTENT");
                        intent.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingIntent);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            if (!CredentialFlowUtils.isCancelled(cancellationSignal)) {
                                flow.getExecutor().execute(new ConnectionDisconnector(flow, 19));
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // rethrow never returns normally, so this throw only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the throwable is thrown as
        // it is.
        throw (T) thrown;
    }
}
