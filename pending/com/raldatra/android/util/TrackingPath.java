/*
 * Models an ordered path of non-empty string segments that can cross process boundaries as a
 * Parcelable. Paths are built only through of and append, which both route through withSegments:
 * it copies any parent segments into a new list and then validates and adds the new ones. Because
 * each call makes a fresh list and the list is never exposed, appending leaves the receiver
 * unchanged. Equality and hashing follow the segment list, toString joins segments with slashes,
 * and CREATOR rebuilds a path from the string list written by writeToParcel.
 */
package com.raldatra.android.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raldatra.android.os.DefaultLoaderCreator;

import java.util.LinkedList;

public final class TrackingPath implements Parcelable {

    public static final DefaultLoaderCreator<TrackingPath> CREATOR = new DefaultLoaderCreator<TrackingPath>() {
        @Override
        public TrackingPath createFromParcel(Parcel source, ClassLoader loader) {
            // The segments come back in the same order writeToParcel wrote them, so a parceled
            // path equals the original.
            LinkedList<String> segments = ListUtils.toLinkedList(source.createStringArrayList());
            return new TrackingPath(segments);
        }

        @Override
        public TrackingPath[] newArray(int size) {
            return new TrackingPath[size];
        }
    };

    private final LinkedList<String> segments;

    private TrackingPath(LinkedList<String> segments) {
        this.segments = segments;
    }

    public static TrackingPath of(String segment, String... otherSegments) {
        return withSegments(null, segment, otherSegments);
    }

    /**
     * A null or empty segment in either argument throws IllegalArgumentException, and the partly
     * filled list is discarded. For example, of("a", "b").append("c") copies [a, b] and yields [a,
     * b, c], while the first path stays [a, b].
     */
    private static TrackingPath withSegments(LinkedList<String> parent, String segment, String... otherSegments) {
        LinkedList<String> segments = new LinkedList<>();

        if (parent != null) {
            segments.addAll(parent);
        }

        if (TextUtils.isEmpty(segment)) {
            throw new IllegalArgumentException("segment is empty");
        }

        segments.add(segment);

        // The varargs array is null only when a caller passes an explicit null, which adds no
        // extra segments.
        if (otherSegments != null) {
            for (String s : otherSegments) {
                if (TextUtils.isEmpty(s)) {
                    throw new IllegalArgumentException("otherSegments contains at least one empty segment");
                }

                segments.add(s);
            }
        }

        return new TrackingPath(segments);
    }

    public TrackingPath append(String segment, String... otherSegments) {
        return withSegments(segments, segment, otherSegments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrackingPath that = (TrackingPath) o;
        // The comparison depends on order, so a/b and b/a are different paths.
        return segments.equals(that.segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        // For example, the segments [home, list] become "home/list".
        return TextUtils.join("/", segments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(segments);
    }

}
