/*
 * Callback that receives each touch MotionEvent.
 */
package com.raldatra.android.widget;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent ev);
}
