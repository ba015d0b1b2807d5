package com.raldatra.android.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.http.model.CardType;
import com.raldatra.android.lang.IntegerUtils;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.date.DateComponents;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helper class dedicated to handle {@link PaymentCard} formatting.
 */
public final class CardFormatter {

    private CardFormatter() {
    }

    private static NumberFormat numberFormat;

    /**
     * Formats the provided month and year as {@code MM/YY}.
     *
     * @param month expected to be a value between 1 and 12.
     * @param year expected to be a value between 0 and 99.
     *
     * @return the formatted expiration date.
     */
    public static CharSequence formatExpiry(Integer month, Integer year) {
        // A NumberFormat is not thread-safe, so the shared instance is set up and used only inside
        // this lock.
        synchronized (CardFormatter.class) {
            if (numberFormat == null) {
                numberFormat = NumberFormat.getNumberInstance(Locale.US);
            }

            // Setting both minimum and maximum to two forces exactly two digits: 7 becomes "07",
            // and 2027 keeps only its last two digits, "27".
            numberFormat.setMaximumIntegerDigits(2);
            numberFormat.setMinimumIntegerDigits(2);
            return joinExpiry(numberFormat.format(month), numberFormat.format(year));
        }
    }

    /**
     * Joins the provided month and year with a {@code /}.
     *
     * @param mm the month.
     * @param yy the year.
     *
     * @return the formatted expiry or an empty string if the mm argument is null or empty.
     */
    public static CharSequence joinExpiry(@Nullable String mm, @Nullable String yy) {
        // The year is appended even when it is null or empty; only an empty month gives "".
        if (!TextUtils.isEmpty(mm)) {
            return DelimitedStringBuilder.of("/").append(mm).append(yy).toString();
        }

        return "";
    }

    /**
     * Construct a non breakable string from a digit based String according to the provided {@code groupSizes}.
     *
     * @param input the String to format. This argument can be null or empty.
     * @param groupSizes an array indicating the size of each group. See {@link CardType#getGroupSizes()}.
     * @param maxNumberLength the maximum number of characters taken from the input.
     * @return the formatted number.
     */
    @NonNull
    public static CharSequence groupDigits(
        @Nullable String input,
        @NonNull int[] groupSizes,
        int maxNumberLength) {

        final StringBuilder formatted = new StringBuilder();
        if (!TextUtils.isEmpty(input)) {
            int index = 0;

            int groupIdx = 0;
            // next holds the cumulative index where the current group ends. With sizes {4,4,4,4},
            // spaces go before indexes 4, 8 and 12.
            int next = groupSizes[groupIdx];

            while (index < input.length() && index < maxNumberLength) {
                if (index != 0 && index == next) {
                    // Separate groups with a non-breaking space.
                    formatted.append('\u00A0');

                    ++groupIdx;
                    // groupSizes must have one entry more than the number of separators used
                    // within maxNumberLength; otherwise this indexing fails.
                    next += groupSizes[groupIdx];
                }

                formatted.append(input.charAt(index));
                ++index;
            }
        }

        return formatted;
    }

    public static boolean isValidCvv(@Nullable String cvv, @NonNull CardType type) {
        // The cvv must have the type's exact length and parse as an integer. "-12" is rejected
        // because it parses to -1, the failure value.
        return cvv != null && cvv.length() == type.cvcLength && IntegerUtils.parseInt(cvv, -1) != -1;
    }

    static boolean isAfterDate(int month, int year, DateComponents currentDate) {
        // Compare against the first day of the month following the expiry month.
        DateComponents maxDate = DateComponents.ofDate(year, month + 1, 1);
        return currentDate.isBefore(maxDate);
    }

    /**
     * Expects both integer values, these values are converted to a {@link DateComponents}. That date is then checked against
     * {@link DateComponents#now()}.
     *
     * @param month the month in the range of [1, 12].
     * @param year the year in the range of [2000, 2099].
     *
     * @return {@code true} if the card date is later than the {@link DateComponents#now()}, {@code false} otherwise.
     */
    public static boolean isExpiryAfterNow(Integer month, Integer year) {
        return isAfterDate(month, year, DateComponents.now());
    }

    /**
     * Expects both text values, these values are parsed and converted to a {@link DateComponents}. That date is then checked
     * against {@link DateComponents#now()}.
     *
     * @param month the month in the range of [01, 12].
     * @param year the year in the range of [00, 99]. Values above 0 are read as 20YY.
     *
     * @return {@code true} if the card date is later than the {@link DateComponents#now()}, {@code false} otherwise.
     */
    public static boolean isExpiryTextAfterNow(String month, String year) {
        int yearValue = IntegerUtils.parseInt(year, -1);
        // A failed parse stays at -1, so the computed limit date falls in the past and the result
        // is false.
        if (yearValue > 0) {
            yearValue += 2000;
        }
        return isAfterDate(IntegerUtils.parseInt(month, -1), yearValue, DateComponents.now());
    }
}
