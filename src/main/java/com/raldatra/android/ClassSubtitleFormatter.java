/*
 * Builds styled subtitles for a folder. Each one is the travel class's short label in the item
 * subtitle text appearance, then two non-breaking spaces, then the string resource the folder
 * gives as that class's unavailable reason. The two methods differ only in the class: economy or
 * first.
 */
package com.raldatra.android;

import android.content.Context;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.text.SpannedBuilder;

public class ClassSubtitleFormatter {
    public Spanned getEconomyClassSubtitle(Context c, GroupedFolder folder) {
        final PnrTravelClass economy = PnrTravelClass.ECONOMY_CLASS;

        // The gap uses non-breaking spaces, so a line wrap cannot fall between the label and the
        // reason.
        return new SpannedBuilder().openSpan(
                new TextAppearanceSpan(c, R.style.TextAppearance_ItemView_Subtitle))
                .append(economy.getShortLabel(c))
                .closeSpan()
                .appendChar('\u00a0').appendChar('\u00a0')
                .append(c.getString(folder.getUnavailableReason(economy, true)))
                .build();
    }

    public Spanned getFirstClassSubtitle(Context c, GroupedFolder folder) {
        final PnrTravelClass firstClass = PnrTravelClass.FIRST_CLASS;

        return new SpannedBuilder().openSpan(
                new TextAppearanceSpan(c, R.style.TextAppearance_ItemView_Subtitle))
                .append(firstClass.getShortLabel(c))
                .closeSpan()
                .appendChar('\u00a0').appendChar('\u00a0')
                .append(c.getString(folder.getUnavailableReason(firstClass, true)))
                .build();
    }
}
