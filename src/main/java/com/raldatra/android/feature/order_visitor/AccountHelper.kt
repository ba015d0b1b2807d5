/*
 * Implements AccountProvider from a context, reading AccountsModule's current account once at
 * construction and keeping that reference.
 */
package com.raldatra.android.feature.order_visitor

import android.content.Context
import com.raldatra.android.accounts.Account2
import com.raldatra.android.app.AccountsModule

public class AccountHelper(context: Context) : AccountProvider {
    override val context: Context = context
    override val account: Account2 = AccountsModule.getInstance(this.context).currentAccount

    fun getStoredContext() = context
}
