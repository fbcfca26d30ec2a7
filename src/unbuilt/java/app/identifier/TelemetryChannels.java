/*
 * Holds one z3.c_2 named "CLIENT_TELEMETRY" and an array containing it.
 */
package app.identifier;

public abstract class TelemetryChannels {
    public static final z3.c_2 clientTelemetry = new z3.c_2("CLIENT_TELEMETRY", 1L);
    public static final z3.c_2[] channels = {clientTelemetry};
}
