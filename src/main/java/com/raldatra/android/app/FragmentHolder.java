/*
 * Pairs a FragmentCallbacks with the same object seen as a Fragment, so helpers reach both the
 * callback methods and the fragment API through one value.
 */
package com.raldatra.android.app;

import androidx.fragment.app.Fragment;

public final class FragmentHolder {

    private final FragmentCallbacks callbacks;
    private final Fragment fragment;

    private FragmentHolder(Fragment fragment, FragmentCallbacks callbacks) {
        this.fragment = fragment;
        this.callbacks = callbacks;
    }

    /**
     * Returns a helper that requires the given FragmentCallbacks to be a {@link Fragment}.
     */
    public static FragmentHolder fromCallbacks(FragmentCallbacks callbacks) {
        if (!(callbacks instanceof Fragment)) {
            throw new IllegalArgumentException("The given CaptainFragment must be a " + Fragment.class.getName());
        }

        // Both fields reference one object, viewed through two types.
        return new FragmentHolder((Fragment) callbacks, callbacks);
    }

    public FragmentCallbacks getCallbacks() {
        return callbacks;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
