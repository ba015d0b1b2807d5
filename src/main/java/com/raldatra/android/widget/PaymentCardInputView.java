/*
 * Collects a payment card from four text fields (number, expiration, CVV and holder name) into one
 * shared PaymentCard model. Each field has its own watcher that copies the current
 * paymentCardInput, changes only its own field, rebuilds the model, marks or announces errors and
 * then notifies the listener. The number and expiration watchers also rewrite their field with the
 * model's formatted text. An inProgress flag guards that rewrite, because it fires the same
 * watcher again. A number change also re-runs the CVV watcher so the CVV limit follows the
 * detected card type, and it updates the type icon.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.CardType;
import com.raldatra.android.model.PaymentCard;
import com.raldatra.android.model.PaymentCard.Builder;
import com.raldatra.android.text.InputFilterUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextColorSpan;
import com.raldatra.android.util.date.DateComponents;

public class PaymentCardInputView extends LinearLayout {
    /**
     * Handles the card number. Besides reformatting, it re-checks the CVV against the new card
     * type, swaps the type icon and restores a max-length filter sized for that type.
     */
    class CardNumberWatcher extends FormattingWatcher {

        @Override
        protected PaymentCard parse(Editable text) {
            return Builder.copyOf(paymentCardInput).setNumber(PaymentCardInputView.digitsOnly(text)).build();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (inProgress) {
                return;
            }

            inProgress = true;

            // The filters are cleared while the formatted number is written back, so a max-length
            // filter cannot cut or reject the text once spacing is added.
            InputFilter[] oldFilters = editable.getFilters();
            editable.setFilters(InputFilterUtils.EMPTY);

            paymentCardInput = parse(editable);

            formatText(editable, paymentCardInput);
            updateView(editable, paymentCardInput);
            // Runs while inProgress is still true, so the CVV part of the model is updated before
            // the listener below receives paymentCardInput.
            refreshCvv();

            // Restore the filters, limited to the maximum number length of the detected card type.
            editable.setFilters(InputFilterUtils.withMaxLength(oldFilters, paymentCardInput.getNumberMaxLength()));

            // Cleared before the listener call, so a listener that edits the number field is
            // processed normally instead of being ignored.
            inProgress = false;

            updateIconLevel(true);
            if (listener != null) {
                listener.onPaymentCardChanged(paymentCardInput);
            }

            // Lifts any block. This also resets the number limit to the current type's maximum and
            // re-enables the other fields.
            setBlockNewTyping(false);
        }

        @Override
        protected void formatText(Editable editable, PaymentCard paymentCard) {
            final CharSequence formattedNumber = paymentCard.getFormattedNumber();
            // The old error mark is dropped before the text is replaced. updateView sets it again
            // if the number is still invalid.
            editable.removeSpan(errorSpan);
            editable.replace(0, editable.length(), formattedNumber);
        }

        @Override
        protected void updateView(Editable text, PaymentCard paymentCard) {
            String description = null;
            // Only a number of complete length is judged, so no error shows while the user is
            // still typing. A valid complete number moves focus on to the expiration field.
            if (paymentCard.hasNumberLength()) {
                if (!paymentCard.isNumberValid()) {
                    text.setSpan(errorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    description = getResources().getString(R.string.ui_payment_paymentCard_accessibility_incorrectCardNumber);
                } else {
                    expirationInput.requestFocus();
                    expirationInput.moveCursorToEnd();
                }
            }

            // A null description clears any earlier error text, so correcting the number also
            // removes the spoken error.
            numberInput.setContentDescription(description);
            numberInput.announceForAccessibility(numberInput.getContentDescription());
        }

        /**
         * Sets the CVV text to itself so CvvWatcher parses it against the card type just detected.
         * updatingCvv tells that watcher not to move focus or notify the listener during this
         * pass.
         */
        private void refreshCvv() {
            updatingCvv = true;
            cvvInput.setText(cvvInput.getText());
            updatingCvv = false;
        }
    }

    /**
     * Adds a rewrite step to the parse, mark and notify flow: after parsing, the field text is
     * replaced by the model's formatted form. The replace fires afterTextChanged again on the same
     * watcher, and inProgress turns that nested call into a no-op.
     */
    abstract class FormattingWatcher extends PaymentCardWatcher {
        protected boolean inProgress;

        @Override
        public void afterTextChanged(Editable editable) {
            if (inProgress) {
                return;
            }

            inProgress = true;

            InputFilter[] oldFilters = editable.getFilters();
            editable.setFilters(InputFilterUtils.EMPTY);

            paymentCardInput = parse(editable);

            formatText(editable, paymentCardInput);
            updateView(editable, paymentCardInput);

            editable.setFilters(oldFilters);

            inProgress = false;

            if (listener != null) {
                listener.onPaymentCardChanged(paymentCardInput);
            }
        }

        /**
         * Implementations replace the whole editable with formatted text built from paymentCard.
         */
        protected abstract void formatText(Editable editable, PaymentCard paymentCard);
    }

    public interface PaymentCardListener {
        void onPaymentCardChanged(PaymentCard paymentCard);
    }

    /**
     * Base flow for every field: parse the text into a new model, show errors in updateView, then
     * pass the model to the listener if one is set.
     */
    abstract class PaymentCardWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable text) {
            paymentCardInput = parse(text);

            updateView(text, paymentCardInput);

            if (listener != null) {
                listener.onPaymentCardChanged(paymentCardInput);
            }
        }

        /**
         * Implementations start from paymentCardInput and change only the field they own, so the
         * values from the other fields are kept.
         */
        protected abstract PaymentCard parse(Editable editable);

        protected abstract void updateView(Editable text, PaymentCard paymentCard);
    }

    class CvvWatcher extends PaymentCardWatcher {
        /**
         * Makes nested afterTextChanged calls for the CVV field return at once while one is being
         * handled.
         */
        private boolean inProgress;

        @Override
        protected PaymentCard parse(Editable text) {
            return Builder.copyOf(paymentCardInput).setCvv(text.toString()).build();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (inProgress) {
                return;
            }

            inProgress = true;

            paymentCardInput = parse(editable);

            updateView(editable, paymentCardInput);

            // During a refresh started by a number change, the listener is not notified.
            if (!updatingCvv) {
                if (listener != null) {
                    listener.onPaymentCardChanged(paymentCardInput);
                }
            }

            // Limit the field to the CVV length of the card type, also when a number change set a new type.
            clampMaxLength(editable, paymentCardInput);

            inProgress = false;
        }

        @Override
        protected void updateView(Editable text, PaymentCard paymentCard) {
            // Errors are worked out from scratch on each change.
            text.removeSpan(errorSpan);
            // A valid CVV moves focus to the holder name, except during a refresh started by a
            // number change, so typing a number does not pull focus away. Digits beyond the type's
            // CVV length are marked, but a CVV that is too short is not.
            if (paymentCard.isCvvValid()) {
                if (!updatingCvv) {
                    holderNameInput.requestFocus();
                    holderNameInput.moveCursorToEnd();
                }
            } else if (text.length() > paymentCard.getCvvLength()) {
                text.setSpan(errorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Sets the field's limit to the type's CVV length only when the current text fits.
         * Example: four digits are entered and the new type's CVV length is 3. The limit is left
         * as it was so the text is not cut, and updateView marks it as too long instead.
         */
        private void clampMaxLength(Editable editable, PaymentCard paymentCard) {
            final int fieldLength = paymentCard.getCvvLength();
            if (editable.length() <= fieldLength) {
                cvvInput.setMaxLength(fieldLength);
            }
        }
    }

    /**
     * Handles the expiration field, whose text holds the month digits followed by the year digits.
     */
    class ExpirationWatcher extends FormattingWatcher {

        @Override
        protected PaymentCard parse(Editable text) {
            // Separators are dropped, then the first two digits become the month and the next two
            // the year. Example: "12/25" gives "1225", so month "12" and year "25". An input of
            // "1" gives month "1" and year "".
            String value = PaymentCardInputView.digitsOnly(text);
            int length = value.length();

            String month = value.substring(0, Math.min(length, 2));
            String year = value.length() > 2 ? value.substring(2, Math.min(length, 4)) : "";

            return Builder.copyOf(paymentCardInput).setExpirationMonth(month).setExpirationYear(year).build();
        }

        @Override
        protected void updateView(Editable text, PaymentCard paymentCard) {
            Context context = getContext();
            String description = null;

            // yearOk can only be true when the month also passed, so the future-date check below
            // runs only for a fully valid pair.
            boolean monthOk = false;
            boolean yearOk = false;

            // Validate the month
            if (paymentCard.isMonthFormatted()) {
                if (paymentCard.isMonthValid()) {
                    monthOk = true;
                } else {
                    // The mark covers characters 0 to 2, the month's place in the formatted text.
                    // The ranges below likewise take the year to start at index 3 and the full
                    // date to end at 5.
                    text.setSpan(errorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    description = PlaceholderText.fromResource(context, R.string.ui_payment_paymentCard_accessibility_incorrectCardExpirationMonth).put(
                        "month",
                        paymentCard.expirationMonth
                    )
                    .format();
                }
            }

            // Validate the year
            if (paymentCard.isYearFormatted()) {
                if (paymentCard.isYearValid()) {
                    yearOk = monthOk;
                } else {
                    if (monthOk) {
                        // With a good month only the year part is marked; otherwise the whole date
                        // is marked.
                        text.setSpan(errorSpan, 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        text.setSpan(errorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    description = PlaceholderText.fromResource(context, R.string.ui_payment_paymentCard_accessibility_incorrectCardExpiration)
                        .put("date", DateFormatter.formatMonthYear(context, DateComponents.ofDate(paymentCard.getExpirationYear(), paymentCard.getExpirationMonth(), 1)))
                        .format();
                }
            }

            // Validate the date
            if (monthOk && yearOk) {
                // A complete date that is not in the future is marked as a whole and announced
                // with the spoken month and year. A future date moves focus on to the CVV.
                if (paymentCard.isExpiryInFuture()) {
                    cvvInput.requestFocus();
                    cvvInput.moveCursorToEnd();
                } else {
                    text.setSpan(errorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    description = PlaceholderText.fromResource(context, R.string.ui_payment_paymentCard_accessibility_incorrectCardExpiration)
                        .put("date", DateFormatter.formatMonthYear(context, DateComponents.ofDate(paymentCard.getExpirationYear(), paymentCard.getExpirationMonth(), 1)))
                        .format();
                }
            }

            // Later assignments win, so a year or date message replaces a month message. A null
            // description clears an earlier announcement.
            expirationInput.setContentDescription(description);
            expirationInput.announceForAccessibility(expirationInput.getContentDescription());
        }

        @Override
        protected void formatText(Editable editable, PaymentCard paymentCard) {
            final CharSequence formattedText = paymentCard.getExpirationText();
            editable.removeSpan(errorSpan);
            editable.replace(0, editable.length(), formattedText);
        }
    }

    /**
     * Copies the holder name into the model as typed, with no formatting or error marking.
     */
    class HolderNameWatcher extends PaymentCardWatcher {
        @Override
        protected PaymentCard parse(Editable text) {
            return Builder.copyOf(paymentCardInput).setHolder(text.toString()).build();
        }

        @Override
        protected void updateView(Editable editable, PaymentCard paymentCard) {
            // The holder name is not validated.
        }
    }

    FloatingHintEditText numberInput;
    FloatingHintEditText expirationInput;
    FloatingHintEditText cvvInput;
    FloatingHintEditText holderNameInput;
    PaymentCardListener listener;
    /**
     * The shared model that every watcher reads and then replaces. It starts as an empty card
     * built in init.
     */
    PaymentCard paymentCardInput;
    /**
     * A single colour span reused as the error mark by every field.
     */
    TextColorSpan errorSpan;
    /**
     * True only while refreshCvv re-sets the CVV text, so CvvWatcher can tell a refresh from
     * typing.
     */
    boolean updatingCvv;
    private boolean blockNewTyping;

    private final TextWatcher numberWatcher = new CardNumberWatcher();

    private final TextWatcher expirationWatcher = new ExpirationWatcher();

    private final TextWatcher cvvWatcher = new CvvWatcher();

    private final TextWatcher holderNameWatcher = new HolderNameWatcher();

    public PaymentCardInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentCardInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Keeps every character that Character.isDigit accepts, in order. Example: "4111 1111" gives
     * "41111111". Text with no digits gives "".
     */
    static String digitsOnly(CharSequence text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    private void init(Context context) {
        errorSpan = new TextColorSpan(ContextCompat.getColor(context, R.color.ct_red));

        // Built before the watchers are attached, because every parse copies this model.
        paymentCardInput = Builder.create().build();

        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The children are attached to this layout, so the findViewById calls below can find them.
        inflater.inflate(R.layout.payment_card_input_view_merge, this, true);

        numberInput = (FloatingHintEditText) findViewById(R.id.number);
        numberInput.addTextWatcher(numberWatcher);

        expirationInput = (FloatingHintEditText) findViewById(R.id.expiration);
        expirationInput.addTextWatcher(expirationWatcher);

        cvvInput = (FloatingHintEditText) findViewById(R.id.cvv);
        cvvInput.addTextWatcher(cvvWatcher);

        holderNameInput = (FloatingHintEditText) findViewById(R.id.holder_name);
        holderNameInput.addTextWatcher(holderNameWatcher);

        // Shows the icon for the empty card at once, without a fade.
        updateIconLevel(false);
    }

    /**
     * Sets the number field's start icon to the level equal to the card type id. A
     * LevelListDrawable gets 333 ms fades in and out, and when animate is false jumpToCurrentState
     * skips the fade. Nothing happens when there is no start drawable.
     */
    final void updateIconLevel(boolean animate) {
        final CardType cardType = paymentCardInput.type;
        final Drawable drawable = numberInput.getCompoundDrawables()[0];
        if (drawable != null) {
            if (drawable instanceof LevelListDrawable) {
                final LevelListDrawable levelListDrawable = (LevelListDrawable) drawable;
                levelListDrawable.setEnterFadeDuration(333);
                levelListDrawable.setExitFadeDuration(333);
            }
            drawable.setLevel(cardType.id);

            if (!animate) {
                drawable.jumpToCurrentState();
            }
        }
    }

    /**
     * Does nothing when the state is unchanged. Blocking caps the number field at its current
     * length so no more digits can be typed, and disables the other three fields. Unblocking
     * restores the type's number limit and enables them again.
     */
    final void setBlockNewTyping(boolean blockNewTyping) {
        if (this.blockNewTyping == blockNewTyping) {
            return;
        }

        this.blockNewTyping = blockNewTyping;
        if (blockNewTyping) {
            numberInput.setMaxLength(numberInput.getText().length());

            expirationInput.setEnabled(false);
            cvvInput.setEnabled(false);
            holderNameInput.setEnabled(false);
        } else {
            numberInput.setMaxLength(paymentCardInput.getNumberMaxLength());

            expirationInput.setEnabled(true);
            cvvInput.setEnabled(true);
            holderNameInput.setEnabled(true);
        }
    }

    public PaymentCard getPaymentCardInput() {
        return paymentCardInput;
    }

    /**
     * Each setText fires that field's watcher, so the model is cleared one field at a time and the
     * listener is notified as each field is handled.
     */
    public void clear() {
        numberInput.setText(null);
        expirationInput.setText(null);
        cvvInput.setText(null);
        holderNameInput.setText(null);
    }

    public void setCallback(PaymentCardListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the holder name only when it is empty, so typed text is kept. The fill goes through
     * HolderNameWatcher and so reaches the listener.
     */
    public void setDefaultHolder(CharSequence holder) {
        if (TextUtils.isEmpty(holderNameInput.getText())) {
            holderNameInput.setText(holder);
        }
    }

    /**
     * Passes the state on to each field, since enabling a layout does not change its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        numberInput.setEnabled(enabled);
        expirationInput.setEnabled(enabled);
        cvvInput.setEnabled(enabled);
        holderNameInput.setEnabled(enabled);
    }
}
