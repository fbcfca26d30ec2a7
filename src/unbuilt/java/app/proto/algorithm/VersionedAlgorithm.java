/*
 * A protobuf-lite message with two int fields: version (field 1) and algorithm (field 2, kept as a
 * raw enum number). Every parse overload and builder factory works from the shared
 * DEFAULT_INSTANCE. The protobuf runtime calls dynamicMethod to get new instances, builders, the
 * field layout and the parser. Builder setters reach the message's mutators through its public
 * static helpers. DEFAULT_INSTANCE is created and registered in the static block, so that block
 * must run before any parse or builder call.
 */
package app.proto.algorithm;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import parsing.MessageParser;

public final class VersionedAlgorithm extends GeneratedMessageLite<VersionedAlgorithm, VersionedAlgorithm.VersionedAlgorithmBuilder>
        implements VersionedAlgorithmOrBuilder {
    /**
     * Wire field numbers; they line up with the field order in the BUILD_MESSAGE_INFO array, where
     * version_ comes before algorithm_.
     */
    public static final int ALGORITHM_FIELD_NUMBER = 2;
    /**
     * Volatile so that a parser built inside the synchronized block in dynamicMethod is fully
     * visible to threads that read it without taking the lock.
     */
    private static volatile MessageParser<VersionedAlgorithm> PARSER;

    public static final int VERSION_FIELD_NUMBER = 1;
    private static final VersionedAlgorithm DEFAULT_INSTANCE;
    /**
     * Holds any int, not only numbers that have an Algorithm constant; 0 is the unset default.
     */
    private int algorithm_;
    private int version_;

    /**
     * Returns the same lazily built parser that the GET_PARSER branch of dynamicMethod creates.
     */
    public static MessageParser<VersionedAlgorithm> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Private, so builder code reaches it only through setVersionOf.
     */
    private void setVersion(int value) {
        this.version_ = value;
    }

    public static VersionedAlgorithm getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Static accessors the builder uses to mutate its message.
    public static void setVersionOf(VersionedAlgorithm msg, int value) {
        msg.setVersion(value);
    }

    public static void clearVersionOf(VersionedAlgorithm msg) {
        msg.clearVersion();
    }

    public static void setAlgorithmValueOf(VersionedAlgorithm msg, int value) {
        msg.setAlgorithmValue(value);
    }

    public static void setAlgorithmOf(VersionedAlgorithm msg, Algorithm value) {
        msg.setAlgorithm(value);
    }

    public static void clearAlgorithmOf(VersionedAlgorithm msg) {
        msg.clearAlgorithm();
    }

    /**
     * Resets to 0, the proto3 default, which is serialized the same as a field that was never set.
     */
    private void clearVersion() {
        this.version_ = 0;
    }

    /**
     * Returns the same object as getDefaultInstance.
     */
    public static VersionedAlgorithm defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static VersionedAlgorithmBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * The new builder starts from msg's field values instead of the defaults.
     */
    public static VersionedAlgorithmBuilder newBuilder(VersionedAlgorithm msg) {
        return DEFAULT_INSTANCE.createBuilder(msg);
    }

    /**
     * Each parseFrom overload hands DEFAULT_INSTANCE to the runtime as the prototype for the
     * result; malformed input surfaces as the declared exception.
     */
    public static VersionedAlgorithm parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.I2(DEFAULT_INSTANCE, input);
    }

    public static VersionedAlgorithm parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.J2(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VersionedAlgorithm parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.K2(DEFAULT_INSTANCE, data);
    }

    public static VersionedAlgorithm parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.L2(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VersionedAlgorithm parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.M2(DEFAULT_INSTANCE, input);
    }

    public static VersionedAlgorithm parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.N2(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, so several messages can be read one after another from
     * one stream.
     */
    public static VersionedAlgorithm parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.O2(DEFAULT_INSTANCE, input);
    }

    public static VersionedAlgorithm parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.P2(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VersionedAlgorithm parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.Q2(DEFAULT_INSTANCE, data);
    }

    public static VersionedAlgorithm parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.R2(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VersionedAlgorithm parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.S2(DEFAULT_INSTANCE, data);
    }

    public static VersionedAlgorithm parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.T2(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Stores only the enum's number; a null value fails when getNumber is called.
     */
    public final void setAlgorithm(Algorithm value) {
        this.algorithm_ = value.getNumber();
    }

    /**
     * Accepts numbers outside Algorithm, e.g. 99: getAlgorithmValue then returns 99 while
     * getAlgorithm returns UNRECOGNIZED.
     */
    public final void setAlgorithmValue(int value) {
        this.algorithm_ = value;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        MessageParser<VersionedAlgorithm> parser;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VersionedAlgorithm();
            case NEW_BUILDER:
                return new VersionedAlgorithmBuilder();
            case BUILD_MESSAGE_INFO:
                // The runtime finds fields by these name strings, so renaming version_ or
                // algorithm_ without updating this array breaks parsing and serialization.
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "algorithm_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the parser once, guarded by double-checked locking.
                parser = PARSER;
                if (parser == null) {
                    synchronized (VersionedAlgorithm.class) {
                        // Re-read under the lock, so if two threads race only the first one
                        // creates and publishes a parser.
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Always initialized, because both fields are plain scalars with no required
                // fields to check.
                return (byte) 1;
            default:
                throw null;
        }
    }

    @Override
    public int getAlgorithmValue() {
        return this.algorithm_;
    }

    @Override
    public Algorithm getAlgorithm() {
        // forNumber gives null for numbers with no constant, which is mapped to UNRECOGNIZED
        // rather than returned as null.
        Algorithm result = Algorithm.forNumber(this.algorithm_);
        return result == null ? Algorithm.UNRECOGNIZED : result;
    }

    @Override
    public int getVersion() {
        return this.version_;
    }

    /**
     * Sets the raw number back to 0, so getAlgorithm then maps whatever constant number 0 resolves
     * to.
     */
    public final void clearAlgorithm() {
        this.algorithm_ = 0;
    }

    static {
        DEFAULT_INSTANCE = new VersionedAlgorithm();
        // Registration lets the runtime look up this default by class, for example when this
        // message is nested inside another message.
        GeneratedMessageLite.registerDefaultInstance(VersionedAlgorithm.class, DEFAULT_INSTANCE);
    }

    /**
     * Each mutator calls h2() first, then one static helper on the message, and returns this so
     * calls can chain.
     */
    public static final class VersionedAlgorithmBuilder extends GeneratedMessageLite.Builder<VersionedAlgorithm, VersionedAlgorithmBuilder> implements VersionedAlgorithmOrBuilder {
        public VersionedAlgorithmBuilder() {
            // A fresh builder starts from the default instance, with both fields 0.
            super(VersionedAlgorithm.getDefaultInstance());
        }

        @Override
        public int getAlgorithmValue() {
            return b.getAlgorithmValue();
        }

        @Override
        public Algorithm getAlgorithm() {
            return b.getAlgorithm();
        }

        @Override
        public int getVersion() {
            return b.getVersion();
        }

        public VersionedAlgorithmBuilder clearAlgorithm() {
            h2();
            VersionedAlgorithm.clearAlgorithmOf(b);
            return this;
        }

        public VersionedAlgorithmBuilder clearVersion() {
            h2();
            VersionedAlgorithm.clearVersionOf(b);
            return this;
        }

        public VersionedAlgorithmBuilder setAlgorithm(Algorithm value) {
            h2();
            VersionedAlgorithm.setAlgorithmOf(b, value);
            return this;
        }

        /**
         * Raw-number variant; values without a matching constant are kept and later read back as
         * UNRECOGNIZED.
         */
        public VersionedAlgorithmBuilder setAlgorithmValue(int value) {
            h2();
            VersionedAlgorithm.setAlgorithmValueOf(b, value);
            return this;
        }

        public VersionedAlgorithmBuilder setVersion(int value) {
            h2();
            VersionedAlgorithm.setVersionOf(b, value);
            return this;
        }
    }
}
