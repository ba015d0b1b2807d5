package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raldatra.android.http.model.CardType;
import com.raldatra.android.lang.IntegerUtils;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.LuhnValidator;

public class PaymentCard implements Parcelable {

    public static class Builder {

        private String cvv;

        private String expirationMonth;

        private String expirationYear;

        private String holder;

        private String number;

        /**
         * A null card gives a builder with every field null.
         */
        private Builder(PaymentCard card) {
            if (null != card) {
                this.cvv = card.cvv;
                this.expirationMonth = card.expirationMonth;
                this.expirationYear = card.expirationYear;
                this.holder = card.holder;
                this.number = card.number;
            }
        }

        public Builder setCvv(String cvv) {
            this.cvv = cvv;
            return this;
        }

        public Builder setExpirationMonth(String expirationMonth) {
            this.expirationMonth = expirationMonth;
            return this;
        }

        public Builder setExpirationYear(String expirationYear) {
            this.expirationYear = expirationYear;
            return this;
        }

        public Builder setHolder(String holder) {
            this.holder = holder;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public PaymentCard build() {
            return new PaymentCard(number, cvv, holder, expirationMonth, expirationYear);
        }

        public static Builder create() {
            return new Builder(null);
        }

        public static Builder copyOf(PaymentCard card) {
            return new Builder(card);
        }
    }

    public final String cvv;

    public final String expirationMonth;

    public final String expirationYear;

    public final String holder;

    public final String number;

    @NonNull
    public final CardType type;

    /**
     * The type is derived from the number once and stored. Changing the number therefore needs a
     * new card built through the Builder.
     */
    private PaymentCard(String number, String cvv, String holder, String expirationMonth, String expirationYear) {
        this.cvv = cvv;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.holder = holder;
        this.number = number;

        this.type = detectType();
    }

    /**
     * Returns the appropriate {@link CardType} based on the current card's number.
     *
     * @return the {@link CardType} for the card, {@link CardType#CB} when no type or several types match.
     */
    @NonNull
    private CardType detectType() {
        // A number that matches no selectable type, or more than one, falls back to CB. An empty
        // number is also CB.
        CardType found = null;
        if (!TextUtils.isEmpty(number)) {
            for (CardType t : CardType.getSelectableTypes()) {
                if (t.matches(number)) {
                    // A second match means the number is ambiguous. The loop stops and the CB
                    // fallback is used.
                    if (found != null) {
                        // Matched multiple types, default to CB
                        found = null;
                        break;
                    }
                    found = t;
                }
            }
        }

        return found != null ? found : CardType.CB;
    }

    /**
     * Checks that the number is luhn valid. This check doesn't take {@link #type} into account.
     *
     * @return {@code true} when number is not null and luhn valid, {@code false} otherwise.
     */
    private boolean isNumberLuhnValid() {
        return !TextUtils.isEmpty(number) && LuhnValidator.isValidLuhn(number);
    }

    /**
     * Returns this card's cvv length from its {@link #type}.
     *
     * @return the cvv length.
     */
    public int getCvvLength() {
        return type.cvcLength;
    }

    /**
     * Returns this card's expiration month.
     *
     * @return a positive integer representing the expiration month.
     */
    public int getExpirationMonth() {
        // Throws NumberFormatException when the month is null or not numeric, so check
        // isMonthValid first.
        return Integer.parseInt(expirationMonth);
    }

    /**
     * Returns this card's expiration year.
     *
     * @return a positive integer representing the expiration year.
     */
    public int getExpirationYear() {
        // The year is stored as two digits; "27" gives 2027. It throws on null or non-numeric
        // input.
        return 2000 + Integer.parseInt(expirationYear);
    }

    /**
     * Returns this card's expiration date formatted as {@code MM/YY} without taking its validity into account.
     *
     * @return the expiration date formatted as a {@link CharSequence}.
     */
    public CharSequence getExpirationText() {
        return CardFormatter.joinExpiry(expirationMonth, expirationYear);
    }

    /**
     * Returns this card's number formatted with non breaking spaces according to its {@link #type}.
     *
     * @return the formatted number for this card.
     */
    public CharSequence getFormattedNumber() {
        return CardFormatter.groupDigits(number, type.getGroupSizes(), type.digitCount);
    }

    /**
     * Returns this card's maximum number length.
     *
     * @return the maximum number length for this card.
     */
    public int getNumberMaxLength() {
        return type.formattedLength;
    }

    /**
     * Checks if the cvv is valid. This takes {@link #type} into account.
     *
     * @return {@code true} when cvv is valid, {@code false} otherwise.
     */
    public boolean isCvvValid() {
        return CardFormatter.isValidCvv(cvv, type);
    }

    /**
     * Checks if the expiry, parsed from the month and year fields, is later than the current date.
     *
     * @return {@code true} when the expiry is later than the current month/year, {@code false} otherwise.
     */
    public boolean isExpiryInFuture() {
        return CardFormatter.isExpiryTextAfterNow(expirationMonth, expirationYear);
    }

    /**
     * Check if the month is formatted.
     *
     * @return True if the month is formatted, False otherwise.
     */
    public boolean isMonthFormatted() {
        return (expirationMonth != null && expirationMonth.length() == 2);
    }

    /**
     * Checks if the month is valid. A valid month is between 1 and 12.
     *
     * @return {@code true} when expiration month is valid, {@code false} otherwise.
     */
    public boolean isMonthValid() {
        int month = IntegerUtils.parseInt(expirationMonth, -1);
        return month >= 1 && month <= 12;
    }

    /**
     * Check if the year is formatted.
     *
     * @return True if the year is formatted, False otherwise.
     */
    public boolean isYearFormatted() {
        return (expirationYear != null && expirationYear.length() == 2);
    }

    /**
     * Checks if the year is valid. A valid year is between 2015 and 2099.
     *
     * @return {@code true} when expiration year is valid, {@code false} otherwise.
     */
    public boolean isYearValid() {
        // A parse failure gives -1, which stays out of range. A year of "00" parses to 0, which is
        // not shifted and so fails the range check.
        int year = IntegerUtils.parseInt(expirationYear, -1);
        if (year > 0) {
            year += 2000;
        }
        return year >= 2015 && year <= 2099;
    }

    /**
     * Checks if the holder is not null or empty.
     *
     * @return {@code true} when holder is set, {@code false} otherwise.
     */
    public boolean hasHolder() {
        return !TextUtils.isEmpty(holder);
    }

    /**
     * Checks if the number matches this card's {@link #type} maximum length.
     *
     * @return {@code true} when the number has the required length, {@code false} otherwise.
     */
    public boolean hasNumberLength() {
        // The number must have exactly the type's digit count, which is the raw digit count, not
        // the formatted length.
        return number != null && number.length() == type.digitCount;
    }

    /**
     * Checks that the number is valid. This already takes {@link #type} values into account.
     *
     * @return {@code true} when number is not null and valid, {@code false} otherwise.
     */
    public boolean isNumberValid() {
        return hasNumberLength() && isNumberLuhnValid();
    }

    /**
     * Checks all fields of the card.
     *
     * @return {@code true} only when {@link #isNumberValid()}, {@link #isMonthValid()}, {@link #isYearValid()},
     *         {@link #isExpiryInFuture()}, {@link #isCvvValid()} and {@link #hasHolder()} evaluate to {@code true},
     *         {@code false} otherwise.
     */
    public boolean isValid() {
        // The month and year checks run before isExpiryInFuture, so a failed parse short-circuits
        // before the date comparison.
        return isNumberValid() && isMonthValid() && isYearValid() && isExpiryInFuture() && isCvvValid() && hasHolder();
    }

    @Override
    public String toString() {
        return "PaymentCard{"
               + "cvv='***'"
               + ", expirationMonth='" + expirationMonth + '\''
               + ", expirationYear='" + expirationYear + '\''
               + ", holder='" + holder + '\''
               + ", number='***'"
               + ", type=" + type
               + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor. The type is not
        // written; it is detected again on read.
        dest.writeString(cvv);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(holder);
        dest.writeString(number);
    }

    public static final DefaultLoaderCreator<PaymentCard> CREATOR = new DefaultLoaderCreator<PaymentCard>() {
        @Override
        public PaymentCard createFromParcel(Parcel source, ClassLoader loader) {
            return new PaymentCard(source, loader);
        }

        @Override
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }
    };

    private PaymentCard(Parcel in, ClassLoader loader) {
        cvv = in.readString();
        expirationMonth = in.readString();
        expirationYear = in.readString();
        holder = in.readString();
        number = in.readString();

        // The type is not parcelled, so it is recomputed from the number that was read.
        this.type = detectType();
    }
}
