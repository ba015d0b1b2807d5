/*
 * Builds a u0 from a d1 supplier and an f1 supplier; get reads both on every call and passes them
 * to the static c in that order.
 */
package com.google.firebase.sessions;

public final class v0 implements com.google.firebase.sessions.dagger.internal.b<u0> {
    private final javax.inject.a<d1> a;
    private final javax.inject.a<f1> b;

    public v0(javax.inject.a<d1> a, javax.inject.a<f1> b) {
        this.a = a;
        this.b = b;
    }

    public static v0 a(javax.inject.a<d1> a, javax.inject.a<f1> b) {
        return new v0(a, b);
    }

    public static u0 c(d1 a, f1 b) {
        return new u0(a, b);
    }

    @Override
    public u0 get() {
        return c(this.a.get(), this.b.get());
    }
}
