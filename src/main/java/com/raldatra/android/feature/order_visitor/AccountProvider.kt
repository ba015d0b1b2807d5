/*
 * Exposes the Context and Account2 that the order visitor classes share.
 */
package com.raldatra.android.feature.order_visitor

import android.content.Context
import com.raldatra.android.accounts.Account2

public interface AccountProvider {
    public val context: Context
    public val account: Account2
}
