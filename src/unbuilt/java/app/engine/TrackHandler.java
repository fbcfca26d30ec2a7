/*
 * Subclasses supply dispatch and start; the shared listener and format fields begin as null.
 */
package app.engine;

import A0.a0_2;

import T0.j_2;

public abstract class TrackHandler {

    public U0.d_2 listener = null;
    public a0_2 format = null;

    public abstract void dispatch(final j_2 state);
    public abstract void start();
}
