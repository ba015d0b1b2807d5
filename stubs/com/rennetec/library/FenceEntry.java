// Stand-in for the proximity SDK's own FenceEntry (missing from the tree): a monitored geofence as listed for
// the region log.
package com.rennetec.library;

public class FenceEntry {
    private final Fence fence;

    public FenceEntry(Fence fence) {
        this.fence = fence;
    }

    public Fence getFence() {
        return fence;
    }

    public String getName() {
        return fence.getName();
    }

    public int getState() {
        return fence.getState();
    }

    public double getLatitude() {
        return fence.getLatitude();
    }

    public double getLongitude() {
        return fence.getLongitude();
    }

    public int getRadius() {
        return fence.getRadius();
    }
}
