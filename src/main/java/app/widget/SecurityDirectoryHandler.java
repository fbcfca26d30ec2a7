/*
 * Serves getSecurityDirectory by taking the Context from the ContextHolder receiver and making
 * sure the named subdirectory of the no-backup files directory exists. It returns the absolute
 * path, or an INSTALLATION_SECURITY_DIRECTORY_FAILED error when the directory cannot be provided.
 * Files under the no-backup directory are left out of Android's automatic backup.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Objects;

/**
 * Method channel handler for getSecurityDirectory. Creates the
 * "reminder_installation_security" directory in {@code noBackupFilesDir}
 * on demand and returns its absolute path.
 */
public final class SecurityDirectoryHandler extends FunctionReferenceImpl implements Function2 {
    public SecurityDirectoryHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        MethodCall call = (MethodCall) callArg;
        MethodChannel.Result result = (MethodChannel.Result) resultArg;
        // The receiver must be a ContextHolder, since it is cast on every call.
        ContextHolder holder = (ContextHolder) this.receiver;
        if (!Objects.equals(call.method, "getSecurityDirectory")) {
            result.notImplemented();
        } else {
            try {
                Context context = holder.context;
                File directory = new File(context.getNoBackupFilesDir(), "reminder_installation_security");
                // An existing directory is reused. If mkdirs returns false, for example because a
                // plain file has that name, the thrown exception is turned into the error reply
                // below.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IllegalStateException("Check failed.");
                }
                result.success(directory.getAbsolutePath());
            } catch (Exception error) {
                // The caught exception's message is not passed on, so the caller only sees the
                // fixed code and text.
                result.error(
                        "INSTALLATION_SECURITY_DIRECTORY_FAILED",
                        "Installation security directory is unavailable",
                        null
                );
            }
        }
        return Unit.INSTANCE;
    }
}
