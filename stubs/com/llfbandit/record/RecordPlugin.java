// Stand-in for the Flutter "record" plugin's RecordPlugin (audio recording), which no registry here serves: a plain
// plugin that registers nothing.
package com.llfbandit.record;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class RecordPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
