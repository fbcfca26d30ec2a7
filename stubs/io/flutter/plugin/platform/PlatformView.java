// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: a native view in the Flutter layout.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
