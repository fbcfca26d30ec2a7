/*
 * Answers the saveImageToGallery channel call by checking the path argument and passing path, file
 * name, album name and the pending result to the plugin's runOnThread as a CredentialStoreTask
 * labelled "save-image-to-gallery". On that path this method does not answer the result itself.
 * Other method names get notImplemented.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

/**
 * Method channel handler for saveImageToGallery. Validates the path and
 * runs the save as a background task of the plugin.
 */
public final class GalleryChannelHandler extends FunctionReferenceImpl implements Function2 {
    public GalleryChannelHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        MethodCall call = (MethodCall) callArg;
        MethodChannel.Result result = (MethodChannel.Result) resultArg;
        // The receiver must be a ReminderPlugin, since it is cast on every call.
        ReminderPlugin plugin = (ReminderPlugin) this.receiver;
        if (Objects.equals(call.method, "saveImageToGallery")) {
            Object pathArg = call.argument("path");
            String path = (String) pathArg;
            // A missing or blank path is answered with INVALID_ARGUMENT, and
            // no task starts.
            if (path == null || StringsKt.isBlank(path)) {
                result.error("INVALID_ARGUMENT", "path is required", null);
            } else {
                Object fileNameArg = call.argument("fileName");
                // Unlike path, fileName and albumName are not checked, so null values reach the
                // task unchanged.
                String fileName = (String) fileNameArg;
                Object albumNameArg = call.argument("albumName");
                String albumName = (String) albumNameArg;
                plugin.runOnThread(result, "save-image-to-gallery", new CredentialStoreTask(plugin, path, fileName, albumName, 0));
            }
        } else {
            result.notImplemented();
        }
        return Unit.INSTANCE;
    }
}
