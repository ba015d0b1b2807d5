/*
 * Opens the discount-card shop page in the app's language. openPage resolves the app locale,
 * builds the URL with fixed campaign parameters, and hands an ACTION_VIEW intent to a chooser.
 */
package com.raldatra.android.feature.buy_discount_punchout

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.raldatra.android.content.SharingUtils
import com.raldatra.android.util.LocaleUtils
import java.util.Locale

object BuyDiscountPunchout {
    fun buildUrl(appLocale: Locale): String {
        return "https://www.rail-shop.example/discount-cards/?utm_source=euandroid&utm_medium=app&utm_campaign=buysncf&lang=${appLocale.language}"
    }

    fun openPage(context: Context) {
        // The !! throws if LocaleUtils returns no locale.
        val locale = LocaleUtils.getAppLocale(context)!!
        val url = buildUrl(locale)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)

        SharingUtils.startChooser(context, intent)
    }
}
