// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: the standard codec (null, numbers,
// strings, lists, maps), which messages of this stand-in already are.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
