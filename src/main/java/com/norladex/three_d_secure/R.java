package com.norladex.three_d_secure;

/**
 * This SDK's resources, which are built into the app's resource table: the classes look the
 * fields up in the app's R.
 */
public final class R {
    public static final class id extends com.raldatra.android.R.id {}
    public static final class layout extends com.raldatra.android.R.layout {}
}
