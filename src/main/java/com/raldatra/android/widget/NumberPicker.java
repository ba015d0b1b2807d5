package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ReflectionUtils;
import com.raldatra.android.DrawableFactory;

/**
 * A class that changes the selection divider.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        // The themed context is made in a static method because it must be passed to the super
        // constructor.
        super(getThemedContext(context), attrs);
        applySelectionDivider();
    }

    /**
     * Replaces the selection divider drawable of the framework picker through reflection.
     */
    private void applySelectionDivider() {
        // Replaces the framework picker's private mSelectionDivider by name. This depends on that
        // field existing in the framework class.
        ReflectionUtils.setStaticField(this, "android.widget.NumberPicker", "mSelectionDivider", DrawableFactory.createSolidBackground(getContext()));
    }

    /**
     * Change the theme of the picker according to the Android version: Holo light or Material.
     */
    private static Context getThemedContext(Context context) {
        // Lollipop and above keep the caller's theme. Older versions use Holo Light.
        if (BuildVersion.isLollipopOrAbove()) {
            return context;
        }

        return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_DarkActionBar);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only on Marshmallow and above, every EditText child added gets R.style.TextAppearance.
        if (BuildVersion.isMarshmallowOrAbove() && child instanceof EditText) {
            TextAppearanceHelper.setTextAppearanceCompat((TextView) child, R.style.TextAppearance);
        }
    }
}
