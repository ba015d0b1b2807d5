/*
 * Supplies a filterable list of the device's account names that look like e-mail addresses. The
 * list is built once, when the adapter is constructed, and handed to the superclass.
 */
package com.raldatra.android.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoCompleteAdapter extends FilterableListAdapter<String> {

    public AutoCompleteAdapter(Context context) {
        super(context, getAccountEmails(context));
    }

    private static List<String> getAccountEmails(Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        if (accountManager == null) {
            return Collections.emptyList();
        } else {
            final Account[] accounts = accountManager.getAccounts();
            final List<String> emails = new ArrayList<String>();

            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    if (!emails.contains(account.name)) {
                        emails.add(account.name);
                    }
                }
            }

            return Collections.unmodifiableList(emails);
        }
    }

}
