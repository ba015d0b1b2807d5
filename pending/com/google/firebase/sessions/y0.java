/*
 * Builds an x0 from a single z0 supplier, which get reads on each call before passing the value to
 * the static c.
 */
package com.google.firebase.sessions;

public final class y0 implements com.google.firebase.sessions.dagger.internal.b<x0> {
    private final javax.inject.a<z0> a;

    public y0(javax.inject.a<z0> a) {
        this.a = a;
    }

    public static y0 a(javax.inject.a<z0> a) {
        return new y0(a);
    }

    public static x0 c(z0 a) {
        return new x0(a);
    }

    @Override
    public x0 get() {
        return c(this.a.get());
    }
}
