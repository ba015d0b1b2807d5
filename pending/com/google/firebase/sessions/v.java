/*
 * Exposes one shared v, created when holder class a first loads; get calls c, which takes the d1
 * from n.b.a_4.o() via d.d.
 */
package com.google.firebase.sessions;

public final class v implements com.google.firebase.sessions.dagger.internal.b<d1> {

    // Holds the lazily created shared instance.
    private static final class a {
        private static final v a = new v();
    }

    public static v a() {
        return a.a;
    }

    public static d1 c() {
        return com.google.firebase.sessions.dagger.internal.d.d(n.b.a_4.o());
    }

    @Override
    public d1 get() {
        return c();
    }
}
