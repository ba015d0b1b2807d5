/*
 * Screen callbacks FromOnlyFragment implements for its presenter: showItems fills the list, and
 * showResults and showError switch the visible layout.
 */
package com.raldatra.android.feature.from_only;

import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;

import java.util.List;

public interface FromOnlyView {

    void showResults();

    void showError();

    void showItems(List<FromOnlyItemModel> items);

}
