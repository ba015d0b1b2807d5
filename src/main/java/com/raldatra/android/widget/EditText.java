/*
 * An edit text that gives accessibility services its hint and its current text together,
 * preferring a separately set accessible hint over the visible one.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import com.raldatra.android.R;
import com.raldatra.android.text.SemicolonJoiner;

public class EditText extends androidx.appcompat.widget.AppCompatEditText {
    private String accessibleHint;

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ctEditTextStyle);
    }

    public String getAccessibleHint() {
        return accessibleHint;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        CharSequence accessibleHint = getAccessibleHint();
        // With no accessible hint, null or empty, the ordinary hint is used; SemicolonJoiner
        // combines the hint first, then the text.
        info.setText(SemicolonJoiner.create()
                .append(TextUtils.isEmpty(accessibleHint) ? getHint() : accessibleHint)
                .append(getText()).toString());
    }

    public void setAccessibleHint(String accessibleHint) {
        this.accessibleHint = accessibleHint;
    }
}
