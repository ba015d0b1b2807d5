/*
 * Holds card fields as the user typed them, works out the card type from the number and offers
 * field-by-field checks. Builder collects the five strings, empty or copied from an existing card,
 * and build makes the immutable value. Both constructors call detectType, so the type is never
 * parcelled but computed again after unparcelling. toString hides the CVV and the number.
 */
package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raldatra.android.lang.IntegerUtils;
import com.raldatra.android.http.model.CardType;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.ChecksumUtils;

/**
 * A representation of input payment card data.
 *
 */
public class PaymentCardInput implements Parcelable {

    public static class Builder {

        private String cvv;
        private String expirationMonth;
        private String expirationYear;
        private String holder;
        private String number;

        public static Builder empty() {
            return new Builder(null);
        }

        public static Builder from(PaymentCardInput card) {
            return new Builder(card);
        }

        /**
         * A null card, as passed by empty(), leaves every field null.
         */
        private Builder(PaymentCardInput card) {
            if (card != null) {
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

        public PaymentCardInput build() {
            return new PaymentCardInput(number, cvv, holder, expirationMonth, expirationYear);
        }
    }

    public static final DefaultLoaderCreator<PaymentCardInput> CREATOR = new DefaultLoaderCreator<PaymentCardInput>() {
        @Override
        public PaymentCardInput createFromParcel(Parcel source, ClassLoader loader) {
            return new PaymentCardInput(source, loader);
        }

        @Override
        public PaymentCardInput[] newArray(int size) {
            return new PaymentCardInput[size];
        }
    };

    public final String cvv;
    public final String expirationMonth;
    public final String expirationYear;
    public final String holder;
    public final String number;

    public final CardType type;

    private PaymentCardInput(String number, String cvv, String holder, String expirationMonth, String expirationYear) {
        this.cvv = cvv;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.holder = holder;
        this.number = number;

        // Runs after number is assigned, since detectType reads it.
        this.type = detectType();
    }

    /**
     * Reads in writeToParcel's order: cvv, month, year, holder, number.
     */
    private PaymentCardInput(Parcel source, ClassLoader loader) {
        this.cvv = source.readString();
        this.expirationMonth = source.readString();
        this.expirationYear = source.readString();
        this.holder = source.readString();
        this.number = source.readString();

        this.type = detectType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cvv);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(holder);
        dest.writeString(number);
    }

    /**
     * Detects the payment type based on the card number.
     */
    private CardType detectType() {
        CardType type = null;

        if (!TextUtils.isEmpty(number)) {
            for (CardType typeToTest : CardType.getSelectableTypes()) {
                // The first matching type is kept; a second match switches to CB and further
                // matches keep CB.
                if (typeToTest.matches(number)) {
                    // If we found two applicable types, we default to CB instead.
                    type = type == null ? typeToTest : CardType.CB;
                }
            }
        }

        // An empty number or one no selectable type matches also falls back to CB.
        if (type == null) {
            type = CardType.CB;
        }

        return type;
    }

    public boolean isValid() {
        // All six checks must pass, evaluated left to right and stopping at the first failure.
        return isNumberValid() && isMonthInRange() && isYearInRange() && isExpirationValid() && isCvvValid() && isHolderPresent();
    }

    public boolean isNumberLengthValid() {
        // Compared with the detected type's digit count, so a number no type matches is measured
        // against CB.
        return number != null && number.length() == type.digitCount;
    }

    public boolean isMonthFormatted() {
        // Checks only the two-character form; isValid does not call it.
        return expirationMonth != null && expirationMonth.length() == 2;
    }

    public boolean isYearFormatted() {
        return expirationYear != null && expirationYear.length() == 2;
    }

    public boolean isNumberValid() {
        return isNumberLengthValid() && isNumberChecksumValid();
    }

    public boolean isMonthInRange() {
        final int month = IntegerUtils.parseInt(expirationMonth, -1);
        // "00" and "13" fail; only 1 to 12 passes.
        return month >= 1 && month <= 12;
    }

    public boolean isYearInRange() {
        int year = IntegerUtils.parseInt(expirationYear, -1);
        // Two digits become a full year: "30" gives 2030 and passes, "05" gives 2005 and fails;
        // zero or a negative result is left as is and fails.
        if (year > 0) {
            year += 2000;
        }
        return year >= 2015 && year <= 2099;
    }

    public boolean isExpirationValid() {
        return CardFormatter.isExpiryTextAfterNow(expirationMonth, expirationYear);
    }

    public boolean isCvvValid() {
        return CardFormatter.isValidCvv(cvv, type);
    }

    public boolean isHolderPresent() {
        return !TextUtils.isEmpty(holder);
    }

    private boolean isNumberChecksumValid() {
        return !TextUtils.isEmpty(number) && ChecksumUtils.isValid(number);
    }

    public CharSequence getMaskedNumber() {
        return CardFormatter.groupDigits(number, type.getGroupSizes(), type.digitCount);
    }

    public CharSequence getExpirationLabel() {
        return CardFormatter.joinExpiry(expirationMonth, expirationYear);
    }

    public int getMonth() {
        // Integer.parseInt throws NumberFormatException on null or non-digits, so check
        // isMonthInRange first.
        return Integer.parseInt(expirationMonth);
    }

    public int getYear() {
        // "27" gives 2027; throws like getMonth on null or non-digits.
        return Integer.parseInt(expirationYear) + 2000;
    }

    public int getCvvLength() {
        return type.cvcLength;
    }

    public int getTypeCode() {
        return type.id;
    }

    @Override
    public String toString() {
        // Holder and expiry are printed as they are; cvv and number are always shown as ***.
        return "PaymentCard{" +
                "cvv='***'" +
                ", expirationMonth='" + expirationMonth + '\'' +
                ", expirationYear='" + expirationYear + '\'' +
                ", holder='" + holder + '\'' +
                ", number='***'" +
                ", type=" + type +
                '}';
    }
}
