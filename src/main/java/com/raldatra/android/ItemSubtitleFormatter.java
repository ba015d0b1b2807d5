/*
 * Builds the subtitle of a fare item for economy or first class. DefaultSubtitleFormatter shows
 * the class's short label, styled by whether the item is selected, then two no-break spaces, then
 * the price. PlaceLabelFormatter shows only the price and ignores the selection. Both take the
 * price from PlaceLabelFormatter.formatPlace, which prefers the folder's local currency when it
 * has one.
 */
package com.raldatra.android;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.CurrencyFormatter;

public interface ItemSubtitleFormatter {

    Spanned formatEconomy(Context context, Folder folder, boolean isSelected);

    Spanned formatFirstClass(Context context, Folder folder, boolean isSelected);

    final class DefaultSubtitleFormatter implements ItemSubtitleFormatter {

        @Override
        public Spanned formatEconomy(Context context, Folder folder, boolean isSelected) {
            // The text appearance span covers only the class label, and the highlight style is
            // used when the item is selected. The two no-break spaces keep the label and the price
            // from wrapping onto separate lines.
            return new SpannedBuilder()
                    .openSpan(new TextAppearanceSpan(context, isSelected ? R.style.TextAppearance_ItemView_Subtitle_Highlight : R.style.TextAppearance_ItemView_Subtitle))
                    .append(PnrTravelClass.ECONOMY_CLASS.getShortLabel(context))
                    .closeSpan()
                    .appendChar('\u00A0')
                    .appendChar('\u00A0')
                    .append(PlaceLabelFormatter.formatPlace(context, folder))
                    .build();
        }

        @Override
        public Spanned formatFirstClass(Context context, Folder folder, boolean isSelected) {
            // Same layout as formatEconomy, but with the first-class short label.
            return new SpannedBuilder()
                    .openSpan(new TextAppearanceSpan(context, isSelected ? R.style.TextAppearance_ItemView_Subtitle_Highlight : R.style.TextAppearance_ItemView_Subtitle))
                    .append(PnrTravelClass.FIRST_CLASS.getShortLabel(context))
                    .closeSpan()
                    .appendChar('\u00A0')
                    .appendChar('\u00A0')
                    .append(PlaceLabelFormatter.formatPlace(context, folder))
                    .build();
        }
    }

    final class PlaceLabelFormatter implements ItemSubtitleFormatter {

        @Override
        public Spanned formatEconomy(Context context, Folder folder, boolean isSelected) {
            // Both classes give the same output here, and isSelected has no effect.
            return formatPlace(context, folder);
        }

        @Override
        public Spanned formatFirstClass(Context context, Folder folder, boolean isSelected) {
            return formatPlace(context, folder);
        }

        private static Spanned formatPlace(Context context, Folder folder) {
            // TextUtils.isEmpty treats null and "" the same. If localCurrency is null, for
            // example, the folder's own cents and currency are shown; otherwise localAmount.cents
            // is shown in localCurrency.
            if (TextUtils.isEmpty(folder.localCurrency)) {
                return CurrencyFormatter.formatCurrencySpanned(context, folder.cents, folder.currency);
            }

            return CurrencyFormatter.formatCurrencySpanned(context, folder.localAmount.cents, folder.localCurrency);
        }
    }
}
