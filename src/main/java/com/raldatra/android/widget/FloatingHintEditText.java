/*
 * Wraps the package's EditText in a FloatingHintBase, together with a clear button and a
 * password-visibility toggle, all inflated from one merge layout by createControl. A single
 * internal TextWatcher raises the floating hint while the text is non-empty, refreshes both icons
 * and then passes each callback on to watchers registered through addTextWatcher. Focus changes
 * and the shared click listener feed the same icon rule in updateIconVisibility. The toggle swaps
 * the input type between a saved one and a visible-password type while keeping the selection. The
 * constructor reads styled attributes, then sets the background, and instance state keeps the text
 * in a Bundle.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.text.InputFilterUtils;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.tint.DrawableTinter;

import java.util.ArrayList;
import java.util.List;

public class FloatingHintEditText extends FloatingHintBase<EditText> {

    /**
     * editText, clearButton and passwordToggle are set only by createControl and used at the start
     * of the constructor body, so they must be filled during super(...). They carry no
     * initializer, because one would run after super(...) and overwrite them.
     */
    private EditText editText;
    private List<TextWatcher> textWatchers;
    private View clearButton;
    private CheckableImageView passwordToggle;
    /**
     * This is true while the password is shown in clear text; savedInputType then holds the input
     * type to put back when it is hidden again.
     */
    private boolean showingPassword;
    private int savedInputType;

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateIconVisibility();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both icons, so it dispatches on the identity of the clicked
            // view.
            if (v == clearButton) {
                setText(null);
            } else if (v == passwordToggle) {
                setShowingPassword(!showingPassword);
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            if (textWatchers != null) {
                // Walking from the end lets a watcher remove itself during its callback without
                // skipping others, and it notifies the most recently added watcher first.
                for (int i = textWatchers.size() - 1; i >= 0; i--) {
                    textWatchers.get(i).afterTextChanged(editable);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            if (textWatchers != null) {
                for (int i = textWatchers.size() - 1; i >= 0; i--) {
                    textWatchers.get(i).beforeTextChanged(charSequence, start, count, after);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Hint state and icons are updated before outside watchers run, so those watchers
            // already see icons that match the new text.
            setFloatingHintActive(!TextUtils.isEmpty(charSequence));

            updateIconVisibility();
            if (textWatchers != null) {
                for (int i = textWatchers.size() - 1; i >= 0; i--) {
                    textWatchers.get(i).onTextChanged(charSequence, start, before, count);
                }
            }
        }
    };

    public FloatingHintEditText(Context context) {
        this(context, null);
    }

    public FloatingHintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintEditTextStyle);
    }

    @TargetApi(21)
    public FloatingHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusListener);
        clearButton.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.FLOATING_HINT_TEXT_FIELD, defStyle, 0);
            if (a == null) {
                return;
            }

            setHint(a.getString(0));
            editText.setAccessibleHint(a.getString(12));
            setImeActionLabelWithFlags(a.getString(10), a.getInt(11, editText.getImeActionId()));
            // getDefaultImeOptions reads the label applied just above: with no label the default
            // is IME_ACTION_DONE, otherwise the current options are kept.
            setImeOptions(a.getInt(9, getDefaultImeOptions()));
            setInputType(a.getInt(8, editText.getInputType()));

            // Only a positive ems count is applied; 0 or the absent default of -1 leaves the width
            // untouched.
            final int ems = a.getInt(1, -1);
            if (ems > 0) {
                setEms(ems);
            }

            // A value of -1 means no limit and installs InputFilterUtils.EMPTY. A value of 0 is
            // kept and yields LengthFilter(0), which rejects every character.
            final int maxLength = a.getInt(2, -1);
            if (maxLength >= 0) {
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                setFilters(InputFilterUtils.EMPTY);
            }

            // Indices are mapped to sides explicitly, so left, top, right and bottom come from 5,
            // 3, 6 and 4. A missing drawable is null and leaves that side empty.
            final Drawable drawableLeft = a.getDrawable(5);
            final Drawable drawableTop = a.getDrawable(3);
            final Drawable drawableRight = a.getDrawable(6);
            final Drawable drawableBottom = a.getDrawable(4);
            setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
            setCompoundDrawablePadding(a.getDimensionPixelSize(7, 0));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        if (BuildVersion.isLollipopOrLater()) {
            setBackgroundResource(R.drawable.edit_text_material);
        } else {
            setBackground(DrawableTinter.loadDrawable(context, R.drawable.edit_text_material));
        }
    }

    private int getDefaultImeOptions() {
        if (TextUtils.isEmpty(editText.getImeActionLabel())) {
            return EditorInfo.IME_ACTION_DONE;
        } else {
            return editText.getImeOptions();
        }
    }

    private static boolean isPasswordInputType(int inputType) {
        // Masking keeps only the class and variation bits and drops flags. So TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS still matches, while a
        // numeric password or the visible-password variation does not.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    private void setShowingPassword(boolean showingPassword) {
        if (this.showingPassword != showingPassword) {
            int newInputType;
            // Turning the display on records the current type, flags included, so that turning it
            // off can restore it exactly; savedInputType is written only on this branch.
            if (!this.showingPassword) {
                savedInputType = editText.getInputType();
                newInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            } else {
                newInputType = savedInputType;
            }

            // The field is updated before applyInputType because its updateIconVisibility call
            // reads it to keep the toggle showing.
            this.showingPassword = showingPassword;
            passwordToggle.setChecked(showingPassword);
            applyInputType(newInputType, true);
            updateIconVisibility();
        }
    }

    private void applyInputType(int newInputType, boolean preserveSelection) {
        int selectionStart = -1;
        int selectionEnd = -1;
        // The selection is read before setInputType and reapplied after it, so toggling visibility
        // keeps the cursor in place. The public setInputType passes false and leaves the selection
        // to the control.
        if (preserveSelection) {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
        }
        editText.setInputType(newInputType);

        if (preserveSelection) {
            editText.setSelection(selectionStart, selectionEnd);
        }

        // The typeface can be changed when set to password. So we reset it here every time!
        editText.setTypeface(null);
        updateIconVisibility();
    }

    private void updateIconVisibility() {
        final boolean hasText = hasText();
        // showingPassword is checked first because the visible-password type it switches to does
        // not count as a password type for isPasswordInputType; without this check the toggle
        // would vanish right after being pressed. A password field with text shows the toggle even
        // without focus, and the clear button is then hidden.
        if (showingPassword || (hasText && isPasswordInputType(editText.getInputType()))) {
            passwordToggle.setVisibility(VISIBLE);
            clearButton.setVisibility(GONE);
        } else if (hasText && editText.isFocused()) {
            clearButton.setVisibility(VISIBLE);
            passwordToggle.setVisibility(GONE);
        } else {
            clearButton.setVisibility(GONE);
            passwordToggle.setVisibility(GONE);
        }
    }

    /*
    MAIN API
     */

    public Drawable[] getCompoundDrawables() {
        return editText.getCompoundDrawables();
    }

    public InputFilter[] getFilters() {
        return editText.getFilters();
    }

    public Editable getText() {
        return editText.getText();
    }

    public String getTextAsNullableString() {
        final CharSequence rv = editText.getText();
        // Empty or null text yields null rather than "".
        return !TextUtils.isEmpty(rv) ? rv.toString() : null;
    }

    public String getTextAsString() {
        return editText.getText().toString();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        if (textWatchers == null) {
            textWatchers = new ArrayList<TextWatcher>();
        }
        textWatchers.add(textWatcher);
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(getText());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle was = (Bundle) state;
            final String text = was.getString("userText");
            state = was.getParcelable("superState");
            // Setting the text re-fires the internal watcher, so the hint and icons follow the
            // restored text; state that is not a Bundle passes to the base unchanged.
            getControl().setText(text);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle now = new Bundle();
        now.putParcelable("superState", super.onSaveInstanceState());
        // Saved as a plain String, so any spans on the text are lost.
        now.putString("userText", getControl().getText().toString());
        return now;
    }

    public void moveCursorToEnd() {
        final CharSequence text = editText.getText();
        // A null text puts the cursor at 0; otherwise it goes to the text's length, for example 5
        // for "hello".
        editText.setSelection(text != null ? text.length() : 0);
    }

    @Override
    protected EditText createControl(Context context, ViewGroup container, AttributeSet attrs, int defStyle) {
        //noinspection ConstantConditions
        final ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.floating_hint_edit_text_merge, container);

        editText = (EditText) root.findViewById(R.id.edit_text);
        clearButton = root.findViewById(R.id.btn_clear);
        passwordToggle = (CheckableImageView) root.findViewById(R.id.btn_show_password);

        return editText;
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        if (textWatchers != null) {
            textWatchers.remove(textWatcher);
        }
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setCompoundDrawablePadding(int pad) {
        editText.setCompoundDrawablePadding(pad);
    }

    public void setEms(int ems) {
        editText.setEms(ems);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is passed on to the field and both icons, so a disabled control also stops
        // reacting to icon clicks.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        passwordToggle.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setHint(CharSequence hintText) {
        editText.setHint(hintText);
    }

    public void setImeActionLabelWithFlags(String label, int options) {
        // An empty or null label forces the action id to 0, whatever the caller passed.
        if (TextUtils.isEmpty(label)) {
            options = 0;
        }
        editText.setImeActionLabel(label, options);
    }

    public void setImeOptions(int options) {
        // IME_FLAG_NO_FULLSCREEN is always added, so callers cannot turn fullscreen extract mode
        // back on through this method.
        editText.setImeOptions(options | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    public void setInputType(int inputType) {
        // This goes through applyInputType, so the typeface reset and icon refresh happen here as
        // well, but the selection is not preserved.
        applyInputType(inputType, false);
    }

    public void setMaxLength(int maxLength) {
        // The new filter array is built from the current filters via
        // InputFilterUtils.withMaxLength, rather than being replaced by a single LengthFilter.
        setFilters(InputFilterUtils.withMaxLength(getFilters(), maxLength));
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        editText.setOnKeyListener(l);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }
}
