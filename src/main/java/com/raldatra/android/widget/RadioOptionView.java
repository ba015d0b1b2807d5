/*
 * A compound vertical layout that shows a header row holding a radio button, a title and an image,
 * with a container below it. The container holds at most one child supplied by the caller and is
 * shown only while the option is checked. The constructor inflates the merge layout and copies
 * styled attributes onto the title, image and header. It then attaches a checked listener to the
 * radio button that toggles the container and forwards the change to an external listener. Measure
 * and layout narrow the container and shift it right so it lines up under the title. The checked
 * flag survives state saving through SavedState, and accessibility reports the whole view as a
 * radio button.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.os.ParcelUtils;

public class RadioOptionView extends LinearLayout {
    private View headerView;
    private RadioButton radioButton;
    private TextView titleView;
    private ImageView imageView;
    private FrameLayout containerView;

    private OnCheckedChangeListener checkedChangeListener;

    /**
     * Runs on each checked change of the inner radio button. Setting GONE when unchecked means an
     * unselected option's child takes no space. The event is forwarded with this outer view as the
     * source, not the inner button.
     */
    private CheckableImageView.OnCheckedChangeListener checkableListener = new CheckableImageView.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CheckableImageView view, final boolean checked) {
            containerView.setVisibility(checked ? View.VISIBLE : View.GONE);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(RadioOptionView.this, checked);
            }
        }
    };

    public RadioOptionView(final Context context, final AttributeSet attrs) {
        // The default style attribute lets a theme supply defaults for every option without
        // per-view XML attributes.
        this(context, attrs, R.attr.ctRadioOptionStyle);
    }

    public RadioOptionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // Inflating with this as root attaches the merge children directly. containerView is still
        // null at this point, so addView passes them to LinearLayout itself instead of the
        // container.
        LayoutInflater.from(context).inflate(R.layout.radio_option_merge, this);

        headerView = findViewById(R.id.header);
        radioButton = (RadioButton) findViewById(R.id.radio);
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.image);
        containerView = (FrameLayout) findViewById(R.id.container);

        TypedArray a = null;
        try {
            // Attributes are read by index into StyleableAttrIds.RadioOptionView. Each index's use
            // is shown by the setter it feeds below.
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.RadioOptionView, defStyle, 0);
            if (a == null) {
                return;
            }
            // A default of -1 together with the > 0 test means that a missing or zero value leaves
            // the header's layout-defined minimum height untouched.
            int value = a.getDimensionPixelSize(5, -1);
            if (value > 0) {
                headerView.setMinimumHeight(value);
            }

            // A resource id of 0 means the attribute is absent. The appearance is applied before
            // the explicit color and size, so those attributes override what the appearance sets.
            value = a.getResourceId(0, 0);
            if (value != 0) {
                setTextAppearance(value);
            }

            // If the attribute is missing, getString yields null and the title is cleared.
            setText(a.getString(4));

            ColorStateList colorStateList = a.getColorStateList(2);
            if (colorStateList != null) {
                setTextColor(colorStateList);
            }

            // getDimension returns pixels, and setTextSize passes them on as COMPLEX_UNIT_PX, so
            // the size is not scaled a second time. A value of 0 keeps the size from the text
            // appearance.
            float textSize = a.getDimension(1, 0);
            if (textSize != 0) {
                setTextSize(textSize);
            }

            Drawable drawable = a.getDrawable(3);
            // A null drawable clears the image, so an option without the attribute shows no icon.
            setImageDrawable(drawable);

            setImageContentDescription(a.getString(6));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Making the row focusable lets the whole option be focused and announced as one radio
        // button; the accessibility overrides below rely on this.
        setFocusable(true);

        // Until this listener is attached, the container's visibility comes from the inflated
        // layout rather than from the checked state.
        radioButton.setOnCheckedChangeListener(checkableListener);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // Children are routed by phase. During inflation containerView is null, so they go to this
        // layout. After that, the first child goes into the container and a second one throws. The
        // caller's index and params pass through unchanged; for example, an XML child added with
        // index -1 is appended to the container.
        if (containerView == null) {
            super.addView(child, index, params);
        } else if (containerView.getChildCount() < 1) {
            containerView.addView(child, index, params);
        } else {
            throw new IllegalArgumentException("Only one child allowed.");
        }
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Setting the RadioButton class name makes accessibility services treat this layout as a
        // radio button, and the checked flag mirrors the inner button.
        event.setClassName(android.widget.RadioButton.class.getName());
        event.setChecked(radioButton.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(android.widget.RadioButton.class.getName());
        info.setCheckable(true);
        info.setChecked(radioButton.isChecked());
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // Moves the container right by the title's left offset while keeping its top and bottom.
        // For example, with the title at x=48 and the container at x=0, the container is laid out
        // from 48 to 48 plus its measured width.
        final int containerViewLeft = containerView.getLeft() + titleView.getLeft();
        containerView.layout(containerViewLeft, containerView.getTop(), containerViewLeft + containerView.getMeasuredWidth(), containerView.getBottom());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // After the normal pass, the container is measured again. Its width is reduced by the
        // radio button's width and keeps the parent's width mode. For example, 400 px minus a 48
        // px button gives 352. This view's own measured size stays as super set it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // handle the container size
        final int containerViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(containerView.getMeasuredWidth() - radioButton.getMeasuredWidth(), MeasureSpec
                .getMode(widthMeasureSpec));
        containerView.measure(containerViewWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // The cast only holds for state produced by onSaveInstanceState below.
        final SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // The checked state is restored through setChecked, the same path a user change takes.
        setChecked(ss.checked);

        // Skips state-change animations so the restored check mark appears at once instead of
        // animating in.
        jumpDrawablesToCurrentState();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        ss.checked = isChecked();

        return ss;
    }

    public void setChecked(final boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Each child is enabled or disabled explicitly, because ViewGroup.setEnabled does not
        // cascade to children.
        headerView.setEnabled(enabled);
        radioButton.setEnabled(enabled);
        titleView.setEnabled(enabled);
        imageView.setEnabled(enabled);
        containerView.setEnabled(enabled);
    }

    public void setImageContentDescription(final String contentDescription) {
        imageView.setContentDescription(contentDescription);
    }

    public void setImageDrawable(final Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setText(@StringRes final int textId) {
        CharSequence text = null;
        // Id 0 means no resource, so the null text clears the title instead of failing on a
        // lookup.
        if (textId != 0) {
            text = getContext().getString(textId);
        }

        setText(text);
    }

    public void setText(final CharSequence text) {
        titleView.setText(text);
    }

    public void setTextAppearance(@StyleRes final int resId) {
        TextAppearanceHelper.setTextAppearanceCompat(titleView, resId);
    }

    public void setTextColor(@ColorInt final int color) {
        titleView.setTextColor(color);
    }

    public void setTextColor(@NonNull final ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setTextSize(final float textSize) {
        // The size is taken as raw pixels, matching the getDimension value passed in by init.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Callback that receives the outer option view rather than the inner radio button.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioOptionView view, boolean checked);
    }

    /**
     * Extends the base view state with the checked flag. writeToParcel and the Parcel constructor
     * must handle fields in the same order: super state first, then the boolean.
     */
    private static class SavedState extends BaseSavedState {
        /**
         * Parcelable unmarshalling finds this CREATOR field by name. The loader argument is not
         * used when rebuilding the state.
         */
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in, final ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        boolean checked;

        SavedState(Parcelable parcel) {
            super(parcel);
        }

        private SavedState(Parcel in) {
            super(in);
            checked = ParcelUtils.readBoolean(in);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            ParcelUtils.writeBoolean(out, checked);
        }
    }
}
