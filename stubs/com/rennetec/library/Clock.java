// Stand-in for the proximity SDK's own Clock (missing from the tree): a wall-clock time read once per refresh.
package com.rennetec.library;

public class Clock {
    private long time = System.currentTimeMillis();

    public void refresh() {
        time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
