package com.raldatra.android.util.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.ListUtils;

import java.util.LinkedList;

/**
 * TrackingPath is an immutable linked list of string segments.
 *
 * Given that this object is immutable, using {@link #equals(Object)} is fine.
 */
public final class TrackingPath implements Parcelable {

    public static final TrackingPath EMPTY = new TrackingPath(new LinkedList<String>());

    private final LinkedList<String> segments;

    /**
     * Copies the base segments into a fresh list so the receiver's list is never modified, which
     * keeps every TrackingPath immutable and shareable.
     */
    private static TrackingPath build(LinkedList<String> segments, String segment1, String... segments2) {
        final LinkedList<String> list = new LinkedList<String>();
        if (segments != null) {
            list.addAll(segments);
        }
        // A null or empty first segment is rejected; with no segments added, a path would collapse
        // into something like EMPTY.
        if (TextUtils.isEmpty(segment1)) {
            throw new IllegalArgumentException("segment is empty");
        }
        list.add(segment1);
        // A null varargs array is treated as no extra segments. Any empty entry fails the whole
        // call, and nothing is returned.
        if (segments2 != null) {
            for (final String s : segments2) {
                if (TextUtils.isEmpty(s)) {
                    throw new IllegalArgumentException("otherSegments contains at least one empty segment");
                }
                list.add(s);
            }
        }
        return new TrackingPath(list);
    }

    /**
     * @param segment1 a not null or empty String.
     * @param segments2 an optional array of non-null or empty Strings.
     * @return a new TrackingPath of size 1 if otherSegments is null or empty, or size > 1.
     */
    public static TrackingPath of(String segment1, String... segments2) {
        return build(null, segment1, segments2);
    }

    /**
     * Append segments to current TrackingPath.
     *
     * @param segment1 a not null or empty String.
     * @param segments2 an optional array of non-null or empty Strings.
     * @return a new TrackingPath which represents the addition of passed in segments to the current TrackingPath
     *         (same segments order).
     */
    public TrackingPath append(String segment1, String... segments2) {
        // Example: of("a").append("b", "c") gives a new path "a/b/c" while the original stays "a".
        return build(segments, segment1, segments2);
    }

    /**
     * Compare 2 TrackingPath, using their segments.
     *
     * @param other any object.
     * @return true if other is of the same class and has all the same segments, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The class is compared exactly rather than with instanceof; the class is final, so no
        // subclass can exist anyway.
        if (other == null || other.getClass() != TrackingPath.class) {
            return false;
        } else {
            return this.segments.equals(((TrackingPath) other).segments);
        }
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        // Segments are joined with "/", so "a","b" prints as "a/b" and EMPTY prints as "".
        return TextUtils.join("/", segments);
    }

    /* ------------
     * Parcelable.
     * ------------ */

    private TrackingPath(LinkedList<String> segments) {
        this.segments = segments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(segments);
    }

    public static final DefaultLoaderCreator<TrackingPath> CREATOR = new DefaultLoaderCreator<TrackingPath>() {

        @Override
        public TrackingPath createFromParcel(Parcel in, ClassLoader classLoader) {
            // Rebuilds the list from the parcel without the non-empty checks that build applies.
            return new TrackingPath(ListUtils.toLinkedList(in.createStringArrayList()));
        }

        @Override
        public TrackingPath[] newArray(int size) {
            return new TrackingPath[size];
        }
    };
}
