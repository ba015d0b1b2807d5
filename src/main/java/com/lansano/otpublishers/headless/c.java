/*
 * Holds three int constants, a to c, each set once in the static block.
 */
package com.lansano.otpublishers.headless;

// Resource ids.
public final class c {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131165456;
        b = 2131165709;
        c = 2131165874;
    }
}
