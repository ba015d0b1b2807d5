/*
 * Compound view of a label and a progress indicator, inflated from the layout returned by
 * getLayoutId so subclasses can change it. The constructor reads style attributes to set the
 * label's appearance, text, color and size, then adds a spacer divider between the children. Child
 * view state is kept inside this view's own SavedState instead of the window-wide container. This
 * way several instances whose children share ids do not overwrite one another's saved state.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.os.DefaultLoaderCreator;

public class ProgressLabel extends LinearLayout {

    private TextView labelView;
    private View progressBar;

    public ProgressLabel(Context context, AttributeSet attrs) {
        // Uses ctProgressLabelStyle from the theme as the default style when the XML sets none.
        this(context, attrs, R.attr.ctProgressLabelStyle);
    }

    public ProgressLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // getLayoutId is a virtual call made during construction, so an override runs before its
        // own class's fields are initialized.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        labelView = findViewById(R.id.progress_label);
        progressBar = findViewById(R.id.progress_bar);

        TypedArray a = null;
        try {
            // The indices below are positions in the StyleableAttrIds.PROGRESS_LABEL array: 0 text
            // appearance, 1 text size, 2 text color, 3 text.
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.PROGRESS_LABEL, defStyleAttr, 0);
            if (a != null) {
                int textAppearance = a.getResourceId(0, 0);
                // The appearance is applied first, so an explicit color or size read afterwards
                // overrides the one it sets.
                if (textAppearance != 0) {
                    setTextAppearance(textAppearance);
                }

                CharSequence text = a.getString(3);
                // Called even when the attribute is absent, so a null text also goes through
                // setTextOrHide.
                setText(text);

                ColorStateList textColor = a.getColorStateList(2);
                if (textColor != null) {
                    setTextColor(textColor);
                }

                // A size of 0 means "not set" and leaves the appearance's size alone. Any other
                // value is already in pixels, which matches the unit setTextSize uses.
                float textSize = a.getDimension(1, 0);
                if (textSize != 0) {
                    setTextSize(textSize);
                }
            } else {
                // Returning here skips the divider setup below; the finally block still runs.
                return;
            }
        } finally {
            if (a != null) {
                // The TypedArray is recycled in finally so it is released even if applying an
                // attribute throws.
                a.recycle();
            }
        }

        // Puts the spacer drawable only between children, giving a gap between label and progress
        // indicator but none at the edges.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.spacer_medium));
    }

    /**
     * Saves only this view's own state; the children's states travel inside SavedState from
     * onSaveInstanceState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Counterpart of the save override: children are restored from SavedState in
     * onRestoreInstanceState, not from the shared container.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState of this class.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // Each child looks up its own entry by view id in the private childStates array, which
            // holds only this view's children.
            child.restoreHierarchyState(ss.childStates);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState ss = new SavedState(state);
        // A fresh array per save holds only this view's children, keyed by their ids.
        ss.childStates = new SparseArray<>();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.saveHierarchyState(ss.childStates);
        }

        return ss;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The progress indicator follows the enabled state along with the label.
        labelView.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }

    /**
     * Subclasses override this to inflate a different layout. That layout must still contain the
     * progress_label and progress_bar ids that init looks up.
     */
    protected int getLayoutId() {
        return R.layout.progress_label_merge;
    }

    /**
     * Shows the progress indicator while loading; otherwise it is GONE, so it takes no space.
     */
    public void setIsLoading(boolean value) {
        progressBar.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * A resource id of 0 means "no text" and is turned into null instead of being looked up.
     */
    public void setText(@StringRes int text) {
        setText(text != 0 ? getContext().getString(text) : null);
    }

    public void setText(CharSequence value) {
        TextViewHelper.setTextOrHide(labelView, value);
    }

    public void setTextAppearance(int value) {
        TextAppearanceHelper.setTextAppearanceCompat(labelView, value);
    }

    public void setTextColor(@ColorInt int value) {
        labelView.setTextColor(value);
    }

    public void setTextColor(ColorStateList value) {
        labelView.setTextColor(value);
    }

    /**
     * The value is in pixels, the same unit init reads from the style.
     */
    public void setTextSize(float value) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    public void setWebLinkIconVisibility(boolean visible) {
        // Sets or clears only the start-side compound drawable; 0 means no drawable, so the other
        // three sides are always cleared.
        labelView.setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.ic_web_link : 0, 0, 0, 0);
    }

    /**
     * Holds the superclass state plus a sparse array of the children's states, written and read in
     * the same order by the parcel constructor and writeToParcel.
     */
    private static class SavedState extends BaseSavedState {

        SparseArray childStates;

        /* package */ SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // Uses the given class loader so that the children's Parcelable states can be
            // recreated.
            childStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSparseArray(childStates);
        }

        /**
         * A DefaultLoaderCreator hands the class loader to createFromParcel, which the parcel
         * constructor needs to read childStates.
         */
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source, final ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
