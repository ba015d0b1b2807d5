/*
 * Extends FloatingHintButton so that the button text is derived from a DateComponents value passed
 * through a caller-supplied DateFormatter. Setting either the components or the formatter
 * recomputes the text, which stays blank until both are set. Saved state wraps the parent's state
 * in a SavedState that also parcels the components. On restore, the date is reformatted after the
 * parent has put back its own text.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.date.DateComponents;

/**
 * A {@link FloatingHintButton} that manages a {@link DateComponents}.
 */
public class FloatingHintDateButton extends FloatingHintButton {

    public interface DateFormatter {
        CharSequence format(DateComponents components);
    }

    private DateComponents dateComponents;
    private DateFormatter formatter;

    public FloatingHintDateButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintDateButtonStyle);
    }

    public FloatingHintDateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateText() {
        // Both values must be non-null; a formatter with null components, or components with no
        // formatter, shows an empty string.
        if (formatter != null && dateComponents != null) {
            setText(formatter.format(dateComponents));
        } else {
            setText("");
        }
    }

    public DateComponents getDateComponents() {
        return dateComponents;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This expects the SavedState built by onSaveInstanceState. The parent restores first from
        // the wrapped state, then setDateComponents replaces the text it restored with a freshly
        // formatted one.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setDateComponents(ss.dateComponents);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState rv = new SavedState(superState);
        rv.dateComponents = dateComponents;
        return rv;
    }

    public void setDateComponents(DateComponents dateComponents) {
        this.dateComponents = dateComponents;
        updateText();
    }

    public void setFormatter(DateFormatter formatter) {
        this.formatter = formatter;
        updateText();
    }

    private static class SavedState extends View.BaseSavedState {

        @SuppressWarnings("UnusedDeclaration")
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        DateComponents dateComponents;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The parent's fields are written first and the components after them; the Parcel
            // constructor below reads them back in that same order, and the two must stay aligned.
            super.writeToParcel(out, flags);
            out.writeParcelable(dateComponents, flags);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // The loader handed over by CREATOR is used here so the DateComponents parcelable can
            // be rebuilt.
            dateComponents = in.readParcelable(loader);
        }
    }
}
