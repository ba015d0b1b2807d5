/*
 * Checks a card number string with the Luhn sum; any non-digit, including a space or dash, makes
 * it fail.
 */
package com.raldatra.android.util;

/**
 * The Luhn (mod 10) check of card numbers.
 */
public final class LuhnValidator {

    private LuhnValidator() {
    }

    /** True when the string holds only digits (at least one) and passes the Luhn check. */
    public static boolean isValidLuhn(String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the last digit leftward, doubling every second digit starting with the one
        // before the last. For "18", the 8 stays and the 1 becomes 2, giving 10, so it passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                // Subtracting 9 gives the digit sum of the doubled value: 7 doubled is 14 and
                // counts as 5.
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
