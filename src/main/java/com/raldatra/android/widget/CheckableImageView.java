/*
 * An image view that holds a checked flag, flips it on each click, and reflects it in its drawable
 * state, accessibility reports and saved instance state. setChecked is the single path that
 * changes the flag: it refreshes the drawable state, which re-enters onCreateDrawableState, and
 * notifies the optional listener. Because the scale type is pinned to CENTER, the image is drawn
 * at its intrinsic size in the middle of the padded area, and onDraw places the background's touch
 * hotspot over that same rectangle on API 21 and later.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.raldatra.android.R;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ViewStateSets;

public class CheckableImageView extends AppCompatImageView implements Checkable {

    /**
     * Scratch rectangle for the padded content area, allocated once and reused on every draw.
     */
    private final Rect drawingBounds;

    /**
     * Receives the centered image rectangle computed from drawingBounds on each draw.
     */
    private final Rect hotspotBounds;

    private boolean checked;

    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        // Falls back to the library's theme attribute for default styling.
        this(context, attrs, R.attr.ctCheckableImageViewStyle);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawingBounds = new Rect();
        hotspotBounds = new Rect();
        // Applies CENTER even when the layout gives no scale type attribute.
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add the checked state
        // without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, ViewStateSets.CHECKED);
        }
        return drawableState;
    }

    @Override
    @TargetApi(21)
    protected void onDraw(Canvas canvas) {
        // Hotspot bounds exist only from API 21; older versions go straight to normal drawing.
        if (BuildVersion.isLollipopOrLater()) {
            final Drawable background = getBackground();
            final Drawable imageDrawable = getDrawable();

            if (background != null && imageDrawable != null) {
                final int imageWidth = imageDrawable.getIntrinsicWidth();
                final int imageHeight = imageDrawable.getIntrinsicHeight();

                // A drawable with no intrinsic size, such as one reporting -1, leaves the hotspot
                // where it was.
                if (imageWidth > 0 && imageHeight > 0) {

                    // Compute drawing bounds: the view's area inside its padding.
                    drawingBounds.left = getPaddingLeft();
                    drawingBounds.top = getPaddingTop();
                    drawingBounds.right = getWidth() - getPaddingRight();
                    drawingBounds.bottom = getHeight() - getPaddingBottom();

                    // Compute bounds for the Drawable, centered in the drawing bounds
                    Gravity.apply(Gravity.CENTER, imageWidth, imageHeight, drawingBounds, hotspotBounds);

                    background.setHotspotBounds(
                            hotspotBounds.left,
                            hotspotBounds.top,
                            hotspotBounds.right,
                            hotspotBounds.bottom
                    );
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services receive this class name together with the current checked flag.
        event.setClassName(CheckableImageView.class.getName());
        event.setChecked(checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CheckableImageView.class.getName());
        // Marks the node checkable so the checked flag set next is presented.
        info.setCheckable(true);
        info.setChecked(checked);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState built by onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Going through setChecked fires the listener and accessibility event only if the restored
        // value differs from the current one.
        setChecked(ss.checked == 1);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Stored as an int, 1 for checked and 0 otherwise; restore treats only 1 as checked.
        ss.checked = isChecked() ? 1 : 0;
        return ss;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means a registered click listener already sees the
        // new checked state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener fires only on real changes.
        if (this.checked != checked) {
            this.checked = checked;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            // Re-runs onCreateDrawableState so state-list drawables switch to or from the checked
            // state.
            refreshDrawableState();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    /**
     * Sets a listener that will be notified when the checked state of this view changes.
     *
     * @param onCheckedChangeListener A listener or null.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // This view only supports the CENTER scale type
        super.setScaleType(ScaleType.CENTER);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Callback invoked when the checked state of a {@link CheckableImageView} changes.
     */
    public interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a button has changed.
         *
         * @param view The button view whose state has changed.
         * @param isChecked The new checked state of buttonView.
         */
        void onCheckedChanged(CheckableImageView view, boolean isChecked);
    }

    // ------------------------------------------------------ Saved state

    static class SavedState extends BaseSavedState {

        public static final DefaultLoaderCreator<SavedState> CREATOR =
                new DefaultLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        // The class loader argument is not used.
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        int checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the superclass data; the Parcel constructor reads in the same order,
            // so the two must change together.
            dest.writeInt(checked);
        }

        private SavedState(Parcel in) {
            super(in);
            this.checked = in.readInt();
        }
    }
}
