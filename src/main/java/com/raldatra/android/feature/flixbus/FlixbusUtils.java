/*
 * Connects search result folders to the booking flow. isFlixbus tests a folder's payment system,
 * configureBookButton prepares the button and returns the label to use, and startBooking opens
 * FlixbusBookActivity with the folder's affiliation link.
 */
package com.raldatra.android.feature.flixbus;

import android.content.Context;

import androidx.annotation.StringRes;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.widget.ProgressButton;

public class FlixbusUtils {
    public static boolean isFlixbus(Folder folder) {
        // A null folder gives false instead of throwing.
        return folder != null && folder.system == PaymentSystem.FLIXBUS;
    }

    public static @StringRes
    int configureBookButton(ProgressButton button) {
        button.setWebLinkIconVisibility(true);
        return R.string.ui_search_results_flixbus_book;
    }

    public static void startBooking(Context context, Folder folder, TrackingContext sourceTracking) {
        // The link is checked only inside the activity, which just logs and shows no page if the
        // link is empty or invalid.
        context.startActivity(
                FlixbusBookActivity.newIntent(context, folder.affiliationLink, sourceTracking));
    }
}
