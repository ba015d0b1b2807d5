/*
 * Shows an option row with a title and a check box whose state is set from code. onFinishInflate
 * must run first to find the children and make the box ignore clicks.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.widget.CheckableImageView;

public final class CheckableOptionValueView extends LinearLayout {

    private CheckableImageView checkBox;
    private TextView title;

    public CheckableOptionValueView(Context context) {
        super(context);
    }

    public CheckableOptionValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableOptionValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckableImageView) findViewById(R.id.check_box);
        checkBox.setClickable(false);
        title = (TextView) findViewById(R.id.title);
    }

    public void setTitleAndChecked(String title, Boolean checked) {
        this.title.setText(title);
        setChecked(checked);
    }

    public void setChecked(Boolean checked) {
        // A null checked value shows as unchecked, since only Boolean.TRUE matches.
        checkBox.setChecked(Boolean.TRUE.equals(checked));
    }
}
