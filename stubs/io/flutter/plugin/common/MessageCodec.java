// Stand-in for the Flutter embedding (io.flutter), which no registry here serves: a codec of channel messages. In
// this stand-in messages pass as Java objects, so a codec is only named.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
