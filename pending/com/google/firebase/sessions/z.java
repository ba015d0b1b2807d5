/*
 * Builds an m from four suppliers: get reads a, b, c and d in that order and forwards the values
 * to the static c, which passes them straight to the m constructor.
 */
package com.google.firebase.sessions;

import com.google.firebase.g;

public final class z implements com.google.firebase.sessions.dagger.internal.b<m> {
    private final javax.inject.a<g> a;
    private final javax.inject.a<com.google.firebase.sessions.settings.j> b;
    private final javax.inject.a<kotlin.coroutines.g> c;
    private final javax.inject.a<x0> d;

    public z(javax.inject.a<g> a, javax.inject.a<com.google.firebase.sessions.settings.j> b, javax.inject.a<kotlin.coroutines.g> c, javax.inject.a<x0> d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * Static factory matching the constructor; no supplier is read until get is called.
     */
    public static z a(javax.inject.a<g> a, javax.inject.a<com.google.firebase.sessions.settings.j> b, javax.inject.a<kotlin.coroutines.g> c, javax.inject.a<x0> d) {
        return new z(a, b, c, d);
    }

    public static m c(g a, com.google.firebase.sessions.settings.j b, kotlin.coroutines.g c, x0 d) {
        return new m(a, b, c, d);
    }

    @Override
    public m get() {
        return c(this.a.get(), this.b.get(), this.c.get(), this.d.get());
    }
}
