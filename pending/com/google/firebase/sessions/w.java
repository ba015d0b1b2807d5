/*
 * Exposes one shared w, created when holder class a first loads; get calls c, which takes the f1
 * from n.b.a_4.p() via d.d.
 */
package com.google.firebase.sessions;

public final class w implements com.google.firebase.sessions.dagger.internal.b<f1> {

    // Holds the lazily created shared instance.
    private static final class a {
        private static final w a = new w();
    }

    public static w a() {
        return a.a;
    }

    public static f1 c() {
        return com.google.firebase.sessions.dagger.internal.d.d(n.b.a_4.p());
    }

    @Override
    public f1 get() {
        return c();
    }
}
