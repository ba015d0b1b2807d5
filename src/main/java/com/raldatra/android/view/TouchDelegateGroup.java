package com.raldatra.android.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.raldatra.android.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link TouchDelegateGroup} can be used to add several {@link TouchDelegate}s. When a touch
 * event happens, each registered {@link TouchDelegate} delegate receives the event as they are
 * inserted. Once a {@link TouchDelegate} has been found to match the event, it is the only
 * delegate that handles the event until a touch up or a cancel.
 * <p/>
 * To use it, just <pre>
 *     TouchDelegateGroup tdg = new TouchDelegateGroup(view);
 *     tdg.addDelegate(new TouchDelegate(bounds, delegate1));
 *     tdg.addDelegate(new TouchDelegate(bounds, delegate2));
 *
 *     view.setTouchDelegate(tdg);
 * </pre>
 */
public class TouchDelegateGroup extends TouchDelegate {
    private static final Rect emptyBounds = new Rect();
    private final List<TouchDelegate> delegates = new ArrayList<>();
    private TouchDelegate activeDelegate;

    public TouchDelegateGroup(View fake) {
        // The empty bounds keep the superclass from ever matching on its own; all hit testing goes
        // through the registered delegates.
        super(emptyBounds, fake);
    }

    /**
     * Adds a new {@link TouchDelegate} to the delegate.
     */
    public void addDelegate(TouchDelegate delegate) {
        delegates.add(ObjectUtils.checkNotNullObject(delegate));
    }

    /**
     * Removes a {@link TouchDelegate} from the delegate.
     */
    public void removeDelegate(TouchDelegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchDelegate delegate;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // search the best delegate.
                for (int i = 0, size = delegates.size(); i < size; i++) {
                    delegate = delegates.get(i);
                    if (delegate.onTouchEvent(event)) {
                        // The first delegate in insertion order that accepts the down event owns
                        // the whole gesture until up or cancel.
                        activeDelegate = delegate;
                        return true;
                    }
                }

                // No delegate claimed the down, so later move, up and cancel events are ignored as
                // well.
                return false;

            case MotionEvent.ACTION_UP:
                // The active delegate is cleared before forwarding so the next gesture starts from
                // a fresh search, even if this call throws.
                delegate = activeDelegate;
                activeDelegate = null;
                break;

            case MotionEvent.ACTION_CANCEL:
                delegate = activeDelegate;
                activeDelegate = null;
                break;

            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;

            // Pointer and other actions are not forwarded to any delegate.
            default:
                delegate = null;
        }

        return delegate != null && delegate.onTouchEvent(event);
    }
}
