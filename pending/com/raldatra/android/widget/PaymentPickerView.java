/*
 * Collects payment card details in a vertical form of four text fields (number, expiration, CVV
 * and holder name), inflated from a layout in initView. Each field gets its own watcher or
 * listener built with this view, and those objects reach back through the package-visible fields
 * (the card, callback, color scheme, supported types and the fields) to share state. The card
 * comes from the PaymentCardProvider singleton and sets the number field's icon level and maximum
 * length. setBlockNewTyping freezes the form, and a later call with false undoes it.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.payment.CardType;
import com.raldatra.android.payment.PaymentCard;
import com.raldatra.android.payment.PaymentCardProvider;
import com.raldatra.android.util.color.ColorScheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentPickerView extends LinearLayout {

    /* package */ PaymentCard mPaymentCard;

    /* package */ PaymentPickerCallback mCallback;

    /* package */ ColorScheme mColorScheme;

    private FloatingHintEditText mNumberField;

    /* package */ FloatingHintEditText mExpirationField;

    /* package */ FloatingHintEditText mCvvField;

    /* package */ FloatingHintEditText mHolderNameField;

    /* package */ List<CardType> mSupportedCardTypes;

    /* package */ boolean mPending;

    private final TextWatcher mNumberWatcher = new NumberTextWatcher(this);

    private final TextWatcher mExpirationWatcher = new ExpirationTextWatcher(this);

    private final CvvInputListener mCvvListener = new CvvInputWatcher(this);

    private final TextWatcher mHolderNameWatcher = new HolderNameTextWatcher(this);

    /**
     * Holds the last value given to setBlockNewTyping, so a repeat call with the same value
     * returns without touching filters or enabled states.
     */
    private boolean mBlockingTyping;

    /* package */ static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];

    /**
     * Chains to the two-argument constructor with no attributes, which passes defStyle 0, so every
     * construction path ends in initView.
     */
    public PaymentPickerView(Context context) {
        this(context, null);
    }

    public PaymentPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Order matters here: the card must exist and the number field must be found before
     * updateCardIcon reads both.
     */
    private void initView(Context context) {
        mColorScheme = new ColorScheme(getResources().getColor(R.color.ct_red));
        mPaymentCard = PaymentCardProvider.getInstance().createPaymentCard();

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.payment_picker_view, this, true);

        mNumberField = (FloatingHintEditText) findViewById(R.id.number);
        mNumberField.addTextWatcher(mNumberWatcher);
        // Passing false snaps the icon to the card's current level instead of fading into it on
        // first display.
        updateCardIcon(false);

        mExpirationField = (FloatingHintEditText) findViewById(R.id.expiration);
        mExpirationField.addTextWatcher(mExpirationWatcher);

        mCvvField = (FloatingHintEditText) findViewById(R.id.cvv);
        mCvvField.addCvvInputListener(mCvvListener);

        mHolderNameField = (FloatingHintEditText) findViewById(R.id.holder_name);
        mHolderNameField.addTextWatcher(mHolderNameWatcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mNumberField != null) {
            // Focus goes to the number field only while it is empty, so a view attached with a
            // number already filled leaves focus where it is.
            if (!mNumberField.hasText()) {
                mNumberField.requestFocus();
            }
        }
    }

    public void setCallback(PaymentPickerCallback callback) {
        mCallback = callback;
    }

    public void setSupportedCardType(List<CardType> supportedCardTypes) {
        // A null argument is stored as an immutable empty list.
        mSupportedCardTypes = supportedCardTypes == null ? Collections.<CardType>emptyList() : supportedCardTypes;
    }

    public void setDefaultHolder(CharSequence defaultHolder) {
        // Only an empty holder field is filled, so text already typed there is kept.
        if (TextUtils.isEmpty(mHolderNameField.getText())) {
            mHolderNameField.setText(defaultHolder);
        }
    }

    public PaymentCard getPaymentCard() {
        return mPaymentCard;
    }

    private void updateCardIcon(boolean animate) {
        CardType type = mPaymentCard.getCardType();
        // Index 0 of getCompoundDrawables is the left drawable; if there is none, nothing changes.
        Drawable icon = mNumberField.getCompoundDrawables()[0];
        if (icon != null) {
            if (icon instanceof LevelListDrawable) {
                ((LevelListDrawable)icon).setEnterFadeDuration(333);
                ((LevelListDrawable)icon).setExitFadeDuration(333);
            }
            icon.setLevel(type.iconLevel);
            if (!animate) {
                icon.jumpToCurrentState();
            }
        }
    }

    /* package */ final void setBlockNewTyping(boolean blockNewTyping) {
        if (mBlockingTyping != blockNewTyping) {
            mBlockingTyping = blockNewTyping;
            // Blocking caps the number field's length filter at its current text length, so no
            // further characters fit, and disables the other three fields; unblocking restores the
            // card's maximum number length and re-enables them.
            if (blockNewTyping) {
                applyLengthFilter(mNumberField);
                mExpirationField.setEnabled(false);
                mCvvField.setEnabled(false);
                mHolderNameField.setEnabled(false);
            } else {
                applyMaxLength(mNumberField, mPaymentCard.getMaxNumberLength());
                mExpirationField.setEnabled(true);
                mCvvField.setEnabled(true);
                mHolderNameField.setEnabled(true);
            }
        }
    }

    private void applyLengthFilter(FloatingHintEditText field) {
        field.setFilters(replaceLengthFilter(field.getFilters(), field.getText().length()));
    }

    private void applyMaxLength(FloatingHintEditText field, int maxLength) {
        field.setFilters(replaceLengthFilter(field.getFilters(), maxLength));
    }

    /**
     * Builds a new array in which every LengthFilter becomes one with maxLength and other filters
     * keep their order; a negative maxLength drops length filters. Example: [A, LengthFilter(19)]
     * with 16 gives [A, LengthFilter(16)], with -1 gives [A], and [A] with 16 gives [A,
     * LengthFilter(16)].
     */
    private InputFilter[] replaceLengthFilter(InputFilter[] filters, int maxLength) {
        List<InputFilter> resultingFilters = new ArrayList<InputFilter>(filters.length);
        boolean lengthFilterFound = false;
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                if (maxLength >= 0) {
                    resultingFilters.add(new InputFilter.LengthFilter(maxLength));
                }
                lengthFilterFound = true;
            } else {
                resultingFilters.add(filter);
            }
        }

        // either it is -1 and it doesn't exist... or it is >=0 and we couldn't find the filter to change it
        if (!lengthFilterFound && maxLength >= 0) {
            resultingFilters.add(new InputFilter.LengthFilter(maxLength));
        }

        return resultingFilters.toArray(new InputFilter[resultingFilters.size()]);
    }

    /**
     * Keeps only characters for which Character.isDigit is true, so "4111 1111-2" becomes
     * "411111112"; non-ASCII Unicode digits are kept too, and empty input gives "".
     */
    static String digitsOnly(CharSequence seqWithDigits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seqWithDigits.length(); i++) {
            char current = seqWithDigits.charAt(i);
            if (Character.isDigit(current)) {
                sb.append(current);
            }
        }
        return sb.toString();
    }
}
