/*
 * Builds an s0 from five suppliers: get reads one value from each, in field order a to e, and
 * hands them to the static c, which passes them unchanged to the s0 constructor.
 */
package com.google.firebase.sessions;

import com.google.firebase.g;

public final class t0 implements com.google.firebase.sessions.dagger.internal.b<s0> {
    private final javax.inject.a<g> a;
    private final javax.inject.a<com.google.firebase.installations.h> b;
    private final javax.inject.a<com.google.firebase.sessions.settings.j> c;
    private final javax.inject.a<i> d;
    private final javax.inject.a<kotlin.coroutines.g> e;

    public t0(javax.inject.a<g> a, javax.inject.a<com.google.firebase.installations.h> b, javax.inject.a<com.google.firebase.sessions.settings.j> c, javax.inject.a<i> d, javax.inject.a<kotlin.coroutines.g> e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /**
     * Static factory equal to the constructor; it stores the suppliers and reads none of them yet.
     */
    public static t0 a(javax.inject.a<g> a, javax.inject.a<com.google.firebase.installations.h> b, javax.inject.a<com.google.firebase.sessions.settings.j> c, javax.inject.a<i> d, javax.inject.a<kotlin.coroutines.g> e) {
        return new t0(a, b, c, d, e);
    }

    public static s0 c(g a, com.google.firebase.installations.h b, com.google.firebase.sessions.settings.j c, i d, kotlin.coroutines.g e) {
        return new s0(a, b, c, d, e);
    }

    @Override
    public s0 get() {
        // Every call reads all five suppliers again and builds a new s0, with no caching here.
        return c(this.a.get(), this.b.get(), this.c.get(), this.d.get(), this.e.get());
    }
}
