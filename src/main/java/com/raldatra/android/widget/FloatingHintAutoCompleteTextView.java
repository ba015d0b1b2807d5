/*
 * Wraps an AutoCompleteTextView in a FloatingHintBase, inflated from a merge layout together with
 * a clear button. It forwards text, hint, IME, input-type, filter and adapter settings to that
 * control. One internal TextWatcher, attached in the constructor, raises or lowers the floating
 * hint from whether the text is empty, refreshes the clear button and then passes each callback on
 * to the watchers registered through addTextWatcher. Focus changes and the clear button's click
 * feed the same visibility rule. After the base constructor has built the control, the constructor
 * reads styled attributes and then sets the background.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.text.InputFilterUtils;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.tint.DrawableTinter;

import java.util.ArrayList;
import java.util.List;

public class FloatingHintAutoCompleteTextView extends FloatingHintBase<AutoCompleteTextView> {

    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Created lazily by addTextWatcher, so it stays null until the first registration; every loop
     * that walks it checks for null first.
     */
    private List<TextWatcher> textWatchers;
    /**
     * Assigned only in createControl, yet used at the start of the constructor body, so it must
     * already be filled during super(...). It carries no initializer, because one would run after
     * super(...) and overwrite the inflated view.
     */
    private View clearButton;

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateClearButtonVisibility();
        }
    };

    private final View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing through setText fires the internal watcher, which lowers the floating hint
            // and hides this button again.
            setText(null);
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            if (textWatchers != null) {
                // Walking from the end lets a watcher remove itself during its callback: removing
                // index i shifts only entries that were already called. Watchers added later are
                // therefore notified first.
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
            // Any non-empty text raises the floating hint, and deleting the last character lowers
            // it.
            setFloatingHintActive(!TextUtils.isEmpty(charSequence));

            updateClearButtonVisibility();
            if (textWatchers != null) {
                for (int i = textWatchers.size() - 1; i >= 0; i--) {
                    textWatchers.get(i).onTextChanged(charSequence, start, before, count);
                }
            }
        }
    };

    public FloatingHintAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintAutoCompleteTextViewStyle);
    }

    @TargetApi(21)
    public FloatingHintAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoCompleteTextView = getControl();
        autoCompleteTextView.addTextChangedListener(textWatcher);
        autoCompleteTextView.setOnFocusChangeListener(focusListener);
        clearButton.setOnClickListener(clearClickListener);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.FLOATING_HINT_TEXT_FIELD, defStyle, 0);
            if (a == null) {
                return;
            }

            setHint(a.getString(0));
            setImeActionLabelWithFlags(a.getString(10), a.getInt(11, autoCompleteTextView.getImeActionId()));
            // getDefaultImeOptions reads the label set on the previous line, so the order matters:
            // with no label the default becomes IME_ACTION_DONE, otherwise the control's current
            // options are kept.
            setImeOptions(a.getInt(9, getDefaultImeOptions()));
            setInputType(a.getInt(8, autoCompleteTextView.getInputType()));

            // A value of -1 marks an absent length. A value of 0 is kept and yields
            // LengthFilter(0), which rejects all input, while any negative value replaces existing
            // filters with InputFilterUtils.EMPTY.
            final int maxLength = a.getInt(2, -1);
            if (maxLength >= 0) {
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            } else {
                setFilters(InputFilterUtils.EMPTY);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Lollipop and later take the drawable resource directly; older versions get it loaded
        // through DrawableTinter.
        if (BuildVersion.isLollipopOrLater()) {
            setBackgroundResource(R.drawable.edit_text_material);
        } else {
            setBackground(DrawableTinter.loadDrawable(context, R.drawable.edit_text_material));
        }
    }

    private int getDefaultImeOptions() {
        if (TextUtils.isEmpty(autoCompleteTextView.getImeActionLabel())) {
            return EditorInfo.IME_ACTION_DONE;
        } else {
            return autoCompleteTextView.getImeOptions();
        }
    }

    private void updateClearButtonVisibility() {
        // The button shows only when the field is both focused and non-empty; for example, text
        // "ab" without focus keeps it GONE, so it takes no layout space.
        if (autoCompleteTextView.isFocused() && hasText()) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    /*
    MAIN API
     */

    public CharSequence getText() {
        return autoCompleteTextView.getText();
    }

    public String getTextAsNullableString() {
        final CharSequence rv = autoCompleteTextView.getText();
        // Empty or null text yields null rather than "", so callers can test for absence directly.
        return !TextUtils.isEmpty(rv) ? rv.toString() : null;
    }

    public String getTextAsString() {
        return autoCompleteTextView.getText().toString();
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
    protected AutoCompleteTextView createControl(Context context, ViewGroup container, AttributeSet attrs, int defStyle) {
        //noinspection ConstantConditions
        final ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.floating_hint_auto_complete_text_view_merge, container);

        autoCompleteTextView = (AutoCompleteTextView) root.findViewById(R.id.auto_complete_text_view);
        clearButton = root.findViewById(R.id.btn_clear);

        return autoCompleteTextView;
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        if (textWatchers != null) {
            textWatchers.remove(textWatcher);
        }
    }

    public void setImeActionLabelWithFlags(String label, int options) {
        // An empty or null label forces the action id to 0, whatever the caller passed.
        if (TextUtils.isEmpty(label)) {
            options = 0;
        }
        autoCompleteTextView.setImeActionLabel(label, options);
    }

    /**
     * The bounds require an adapter that is both a ListAdapter and Filterable, which
     * AutoCompleteTextView needs in order to filter suggestions as text is typed.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        autoCompleteTextView.setAdapter(adapter);
    }

    public void setFilters(InputFilter[] filters) {
        autoCompleteTextView.setFilters(filters);
    }

    public void setHint(CharSequence hintText) {
        autoCompleteTextView.setHint(hintText);
    }

    public void setImeOptions(int options) {
        autoCompleteTextView.setImeOptions(options);
    }

    public void setInputType(int type) {
        autoCompleteTextView.setInputType(type);
        autoCompleteTextView.setTypeface(null); // reset the typeface that setInputType may have changed
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        autoCompleteTextView.setOnEditorActionListener(l);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        autoCompleteTextView.setOnKeyListener(l);
    }

    public void setText(CharSequence text) {
        autoCompleteTextView.setText(text);
    }

    public void setHint(int resId) {
        autoCompleteTextView.setHint(resId);
    }
}
