// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
