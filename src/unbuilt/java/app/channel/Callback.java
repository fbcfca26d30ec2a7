/*
 * Declares separate paths for reporting a failure or a success value.
 */
package app.channel;

public interface Callback {
    void onError(Exception e);

    void onSuccess(Object obj);
}
