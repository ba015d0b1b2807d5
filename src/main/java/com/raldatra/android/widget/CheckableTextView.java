/*
 * A text view with a checked flag that toggles on click, presents itself as a CheckBox to
 * accessibility services, and survives instance state save and restore. setChecked is the only
 * place the flag changes; it refreshes the drawable state so onCreateDrawableState can add the
 * checked state for state-list drawables.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.ViewStateSets;

public class CheckableTextView extends AppCompatTextView implements Checkable {
    public interface OnCheckedChangeListener {
    }

    private boolean checked = false;

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, ViewStateSets.CHECKED);
        }
        return drawableState;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting CheckBox as the class name lets accessibility services announce the view as a
        // checkbox rather than plain text.
        event.setClassName(CheckBox.class.getName());
        event.setChecked(checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CheckBox.class.getName());
        info.setCheckable(true);
        info.setChecked(checked);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState produced by onSaveInstanceState; another Parcelable type throws
        // ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked == 1);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.checked = isChecked() ? 1 : 0;
        return ss;
    }

    @Override
    public boolean performClick() {
        // The flag flips before super.performClick, so any click listener observes the new value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Repeated calls with the same value do nothing, avoiding redundant accessibility events
        // and drawable refreshes.
        if (this.checked != checked) {
            this.checked = checked;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    // ------------------------------------------------------ Saved state

    static class SavedState extends BaseSavedState {

        public static final DefaultLoaderCreator<SavedState> CREATOR =
                new DefaultLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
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
            // Must stay in step with the read in the Parcel constructor: superclass data first,
            // then this int.
            dest.writeInt(checked);
        }

        private SavedState(Parcel in) {
            super(in);
            this.checked = in.readInt();
        }
    }
}
