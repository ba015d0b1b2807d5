/*
 * Declares three int constants whose values are fixed by the static initializer below.
 */
package com.lansano.otpublishers.headless;

// Resource ids.
public final class b {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131100163;
        b = 2131100188;
        c = 2131100189;
    }
}
