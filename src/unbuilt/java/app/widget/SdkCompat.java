package app.widget;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Direct calls to newer platform APIs used by this package.
 */
public abstract class SdkCompat {

    /**
     * Returns the version of the SDK extension for API level 30.
     */
    public static int getExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }

    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    /**
     * Sets one inset type on a window-insets builder; the type argument is
     * one of the WindowInsets.Type flags.
     */
    public static void setInsets(
            WindowInsets.Builder builder,
            int insetType,
            Insets insets
    ) {
        builder.setInsets(insetType, insets);
    }

    public static AccessibilityNodeInfo.CollectionInfo columnCollectionInfo(int columnCount) {
        return new AccessibilityNodeInfo.CollectionInfo(1, columnCount, false);
    }

    public static AccessibilityNodeInfo.CollectionInfo rowCollectionInfo(int rowCount) {
        return new AccessibilityNodeInfo.CollectionInfo(rowCount, 1, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo columnItemInfo(int columnIndex, boolean selected) {
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, columnIndex, 1, false, selected);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo rowItemInfo(int rowIndex, boolean selected) {
        return new AccessibilityNodeInfo.CollectionItemInfo(rowIndex, 1, 0, 1, false, selected);
    }
}
