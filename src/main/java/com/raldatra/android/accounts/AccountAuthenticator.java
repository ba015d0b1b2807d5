/*
 * Acts as the platform account authenticator for this app's account type. Adding an account, or
 * asking for a token when none is cached, answers with an intent for the sign-in activity, which
 * the caller starts; a cached token is returned directly. Only the "capitaine" token type is
 * accepted. The remaining operations report no features or return null.
 */
package com.raldatra.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.R;
import com.raldatra.android.util.Logger;

import java.util.Arrays;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;
    private final AccountManager accountManager;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
        accountManager = AccountManager.get(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Logger.logDebug("AccountAuthenticator", "addAccount(accountType=" + accountType + ",authTokenType=" + authTokenType + ",requiredFeatures=" + Arrays.toString(requiredFeatures) + ",options=" + options + ")");
        // Tells the sign-in screen whether this will be the first account of the type.
        boolean hasNoAccount = accountManager.getAccountsByType(accountType).length == 0;

        Intent intent = AuthenticatorActivity.createAccountIntent(context, hasNoAccount, response, null);
        Bundle bundle = new Bundle();
        // The key "intent" is the value of AccountManager.KEY_INTENT, so the caller gets an
        // activity to launch instead of a finished result.
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Logger.logDebug("AccountAuthenticator", "getAuthToken(account=" + account + ",authTokenType=" + authTokenType + ",options=" + options + ")");

        // Any other token type gets an error bundle with ERROR_CODE_BAD_ARGUMENTS and no intent.
        if (!"capitaine".equals(authTokenType)) {
            Bundle result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType: " + authTokenType);

            return result;
        }

        // Return the cached token if there is one.
        String authToken = accountManager.peekAuthToken(account, authTokenType);

        // An empty cached token counts as none and falls through to sign-in.
        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

            return result;
        }

        // With no token, the sign-in activity is opened for this account's name instead of a new
        // account.
        Intent intent = AuthenticatorActivity.createAccountIntent(context, false, response, account.name);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Any other type gets no label.
        if ("capitaine".equals(authTokenType)) {
            return context.getString(R.string.ui_authentication_authTokenTypeFullMessage);
        }
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered with false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
