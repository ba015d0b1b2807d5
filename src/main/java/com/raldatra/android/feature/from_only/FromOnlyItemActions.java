/*
 * Actions a result row's view sends to its presenter: bind supplies the row's model, and
 * onTrackJourneyClicked handles the track button.
 */
package com.raldatra.android.feature.from_only;

import androidx.annotation.NonNull;

import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;

public interface FromOnlyItemActions {

    void onTrackJourneyClicked();

    void bind(@NonNull FromOnlyItemModel item);

}
