/*
 * Supplies an androidx.datastore.core.i of l0: get reads the Context, g and m0 suppliers in that
 * order and passes the values to the static c.
 */
package com.google.firebase.sessions;

import android.content.Context;

import kotlin.coroutines.g;

public final class u implements com.google.firebase.sessions.dagger.internal.b<androidx.datastore.core.i<l0>> {
    private final javax.inject.a<Context> a;
    private final javax.inject.a<g> b_4;
    private final javax.inject.a<m0> c;

    public u(javax.inject.a<Context> a, javax.inject.a<g> b, javax.inject.a<m0> c) {
        this.a = a;
        this.b_4 = b;
        this.c = c;
    }

    public static u a(javax.inject.a<Context> a, javax.inject.a<g> b, javax.inject.a<m0> c) {
        return new u(a, b, c);
    }

    public static androidx.datastore.core.i<l0> c(Context context, g b, m0 c) {
        // The value comes from l on n.b.a_4 and is passed through dagger.internal.d.d before being
        // returned.
        return com.google.firebase.sessions.dagger.internal.d.d(n.b.a_4.l(context, b, c));
    }

    @Override
    public androidx.datastore.core.i<l0> get() {
        return c(this.a.get(), this.b_4.get(), this.c.get());
    }
}
