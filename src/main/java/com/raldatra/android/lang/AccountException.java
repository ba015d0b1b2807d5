/*
 * Unchecked, so callers need not declare it; it carries a message only.
 */
package com.raldatra.android.lang;

/**
 * A failure to create or reach an account in the account store.
 */
public class AccountException extends RuntimeException {

    public AccountException(String message) {
        super(message);
    }
}
