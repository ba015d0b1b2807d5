/*
 * Provides a CursorLoader that reads the unpaid after-sales charges of one account, newest
 * published first, with ties broken by ascending charge id.
 */
package com.raldatra.android;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.raldatra.android.provider.ProviderContract;

public final class AfterSalesChargeLoader extends CursorLoader {

    private static final String[] AFTER_SALES_COLUMNS = {
            "after_sales_charge_id",
            "after_sales_charge_cents",
            "after_sales_charge_currency",
            "after_sales_charge_is_selected",
            "after_sales_charge_label"
    };

    public AfterSalesChargeLoader(Context context, String accountId) {
        super(context);

        // The account id selects the provider URI, so each loader instance is bound to a single
        // account.
        setUri(ProviderContract.Users.afterSalesChargesUri(accountId));
        setProjection(AFTER_SALES_COLUMNS);
        // Only rows whose paid column equals 0 are returned.
        setSelection("after_sales_charge_is_paid = 0");
        setSortOrder("after_sales_charge_published_at DESC, after_sales_charge_id ASC");
    }
}
