/*
 * Orders countries so that the one whose code equals the given code comes first, and sorts the
 * rest by label through LabelComparator.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.http.model.Country;
import com.raldatra.android.text.LabelComparator;

import java.util.Comparator;

class CountryComparator implements Comparator<Country> {

    final String countryCode;
    final Context context;

    CountryComparator(String countryCode, Context context) {
        this.countryCode = countryCode;
        this.context = context;
    }

    @Override
    public int compare(Country lhs, Country rhs) {
        boolean isLhsFavourite = countryCode.equals(lhs.code);
        // True when both or neither match; e.g. with "FRA", FRA against DEU returns -1 and DEU
        // against FRA returns 1.
        boolean lhsAndRhsHaveSamePriority = (isLhsFavourite == countryCode.equals(rhs.code));
        return lhsAndRhsHaveSamePriority ?
                LabelComparator.compareLabels(lhs.getLabel(context), rhs.getLabel(context)) :
                (isLhsFavourite ? -1 : 1);
    }
}
