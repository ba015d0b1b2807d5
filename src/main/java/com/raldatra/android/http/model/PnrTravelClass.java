/*
 * Maps the two travel classes of a booking to and from their JSON names, and supplies a long and a
 * short label for each, read from string resources. The labels are parsed from HTML and cached per
 * constant, along with the locale they were built for. getLabel and getShortLabel both refresh
 * that cache first, so the pair they return always comes from the same locale.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.text.HtmlUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Enum representing the various travel classes available in the context of the pnr.
 */
public enum PnrTravelClass {

    @SerializedName("first")
    FIRST_CLASS(R.string.ui_pnr_firstClass, R.string.ui_pnr_firstClassShort),
    @SerializedName("economy")
    ECONOMY_CLASS(R.string.ui_pnr_economyClass, R.string.ui_pnr_economyClassShort);

    private static final EnumSerializedNames<PnrTravelClass> lookup = EnumSerializedNames.of(PnrTravelClass.class);
    /**
     * Both constants share this one lock, which guards the cached locale and labels, so a reader
     * never sees one label updated while the other is still stale.
     */
    private static final Object lock = new Object();

    private final int labelRes;
    private final int shortLabelRes;

    private Locale locale;
    private CharSequence label;
    private CharSequence shortLabel;

    private PnrTravelClass(int pLabelRes, int pShortLabelRes) {
        labelRes = pLabelRes;
        shortLabelRes = pShortLabelRes;
    }

    public CharSequence getLabel(Context context) {
        refreshLabels(context);
        return label;
    }

    public CharSequence getShortLabel(Context context) {
        refreshLabels(context);
        return shortLabel;
    }

    private void refreshLabels(Context context) {
        synchronized (lock) {
            Locale locale = LocaleUtils.getLocale(context);
            // Rebuilds only on first use, when the locale is still null, or when the context's
            // locale differs from the cached one; otherwise the parsed labels are reused.
            if (this.locale == null || !this.locale.equals(locale)) {
                this.locale = locale;
                this.label = HtmlUtils.fromHtml(context.getString(labelRes));
                this.shortLabel = HtmlUtils.fromHtml(context.getString(shortLabelRes));
            }
        }
    }

    /**
     * @see EnumSerializedNames#fromSerializedName
     */
    public static PnrTravelClass fromValue(String value) {
        return lookup.fromSerializedName(value);
    }

    /**
     * @see EnumSerializedNames#toSerializedName
     */
    public static String toValue(PnrTravelClass pnrTravelClass) {
        return lookup.toSerializedName(pnrTravelClass);
    }
}
