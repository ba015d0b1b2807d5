/*
 * Enumerates the payment card kinds, each with the digit groups used to lay out a card number, the
 * security code length, a numeric id, a label string resource and an optional prefix pattern used
 * to recognise a typed number. The constructor derives the total digit count and the formatted
 * length from the group sizes. A shared lookup built from the JSON annotations converts between
 * constants and their serialized names in both directions.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The card types.
 */
public enum CardType {

    /**
     * With find, the pattern of zero or more digits succeeds on any input, even an empty string,
     * so CB matches every number.
     */
    @SerializedName("cb") CB("[0-9]*", new int[]{ 4, 4, 4, 4 }, 3, 0, R.string.ui_payment_paymentCard_type_creditCard),
    @SerializedName("amex") AMERICAN_EXPRESS("^(34|37)", new int[]{ 4, 6, 5 }, 4, 1, R.string.ui_payment_paymentCard_type_amex),
    /**
     * A null pattern means matches always returns false for this type, and its security code
     * length is 0.
     */
    @SerializedName("amex_bta") AMERICAN_EXPRESS_BTA(null, new int[]{ 4, 6, 5 }, 0, 1, R.string.ui_payment_paymentCard_type_amexBta),
    @SerializedName("master_card") MASTER_CARD("^5[1-5]", new int[]{ 4, 4, 4, 4 }, 3, 2, R.string.ui_payment_paymentCard_type_mastercard),
    @SerializedName("visa") VISA("^4", new int[]{ 4, 4, 4, 4 }, 3, 3, R.string.ui_payment_paymentCard_type_visa);

    /**
     * Built once from the SerializedName annotations; fromValue and getKey both go through it, so
     * the two stay inverse of each other.
     */
    private static final EnumSerializedNames<CardType> LOOKUP = EnumSerializedNames.of(CardType.class);

    public final int cvcLength;
    public final int formattedLength;
    public final int digitCount;
    public final int id;

    private final Pattern pattern;
    private final int[] groupSizes;
    private final int labelResId;

    CardType(String pattern, int[] groupSizes, int cvcLength, int id, int labelResId) {
        this.cvcLength = cvcLength;
        int digitCount = 0;
        for (int group : groupSizes) {
            digitCount += group;
        }
        // Counts one separator between each pair of groups: {4, 4, 4, 4} gives 16 digits plus 3
        // separators, so 19, and {4, 6, 5} gives 15 plus 2, so 17.
        this.formattedLength = groupSizes.length + digitCount - 1;
        this.digitCount = digitCount;
        this.id = id;
        this.pattern = pattern != null ? Pattern.compile(pattern) : null;
        this.groupSizes = ObjectUtils.checkNotNullObject(groupSizes);
        this.labelResId = labelResId;
    }

    /**
     * @return The {@link CardType} associated with the provided value.
     */
    public static CardType fromValue(String value) {
        return LOOKUP.fromSerializedName(value);
    }

    /**
     * @return The unmodifiable list of all card types except {@link #CB}.
     */
    public static List<CardType> getSelectableTypes() {
        CardType[] types = values();
        List<CardType> matches = new ArrayList<>();
        for (CardType type : types) {
            // Compared by identity, so only CB is dropped and the rest keep their declaration
            // order.
            if (type != CB) {
                matches.add(type);
            }
        }
        return Collections.unmodifiableList(matches);
    }

    /**
     * @return The serialized key of the given card type. The opposite of
     * {@link CardType#fromValue(String)}.
     */
    public static String getKey(CardType cardType) {
        return LOOKUP.toSerializedName(cardType);
    }

    public int[] getGroupSizes() {
        // avoid returning the underlying array to protect our internal state.
        return groupSizes.clone();
    }

    public String getLabel(Context context) {
        return context.getString(labelResId);
    }

    public boolean matches(String number) {
        // find looks for the pattern anywhere, so the leading caret is what ties it to the start:
        // "4111" matches VISA, "3412" matches AMERICAN_EXPRESS.
        return pattern != null && pattern.matcher(number).find();
    }
}
