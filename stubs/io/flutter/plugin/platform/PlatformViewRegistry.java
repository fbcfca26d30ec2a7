// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the view types plugins offer.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
