package com.raldatra.android.util.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.DefaultLoaderCreator;

/**
 * TrackingContext is a simple tuple of ({@link com.raldatra.android.util.tracking.TrackingPath}, {@link String} label).
 */
public final class TrackingContext implements Parcelable {

    private final TrackingPath path;

    private final String label;

    /**
     * Initialize this TrackingContext with a null label
     *
     * @param path a TrackingPath, or null for the empty path.
     * @see #TrackingContext(TrackingPath, String)
     */
    public TrackingContext(TrackingPath path) {
        this(path, null);
    }

    /**
     * Get the label.
     *
     * @return the label set at construction time or null.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the {@link com.raldatra.android.util.tracking.TrackingPath}.
     *
     * @return the {@link com.raldatra.android.util.tracking.TrackingPath} that represents this context, never null.
     */
    public TrackingPath getPath() {
        return path == null ? TrackingPath.EMPTY : path;
    }

    public TrackingContext(TrackingPath path, String label) {
        // A null path is stored as the empty path, so getPath and writeToParcel never see null.
        // The label may stay null.
        this.path = path == null ? TrackingPath.EMPTY : path;
        this.label = label;
    }

    /* ------------
     * Parcelable.
     * ------------ */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is written before the label, and CREATOR reads them back in that same order;
        // swapping either side breaks unparceling.
        dest.writeParcelable(path, flags);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final DefaultLoaderCreator<TrackingContext> CREATOR = new DefaultLoaderCreator<TrackingContext>() {

        @Override
        public TrackingContext createFromParcel(Parcel in, ClassLoader classLoader) {
            // Argument order matters here because the path must be read from the parcel before the
            // label string.
            return new TrackingContext((TrackingPath) in.readParcelable(classLoader), in.readString());
        }

        @Override
        public TrackingContext[] newArray(int size) {
            return new TrackingContext[size];
        }
    };
}
