/*
 * Shows a cancelable alert saying an app is missing and offers to search the Play Store for it.
 * The static factory stores the message and the search term in the fragment arguments.
 * onCreateDialog reads them back when it builds the dialog, so both survive fragment recreation.
 * The positive button launches the store search and the negative button dismisses the dialog.
 */
package com.raldatra.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.NetworkUtils;

public final class AppNotFoundDialog extends BaseFragment {

    /**
     * Build instances through this factory: the two values travel in the arguments Bundle, which
     * the framework restores on recreation, while plain fields would be lost.
     */
    public static AppNotFoundDialog newInstance(String appName, String searchTerm) {
        final AppNotFoundDialog fragment = new AppNotFoundDialog();
        final Bundle args = new Bundle();
        args.putString("arg:message", appName);
        args.putString("arg:searchTerm", searchTerm);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String appName = args.getString("arg:message");
        final String searchTerm = args.getString("arg:searchTerm");

        return new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setMessage(DelimitedStringBuilder.of(" ").append(appName).append(getString(R.string.ui_appNotFound_searchPlayStore)).toString())
            .setPositiveButton(R.string.ui_appNotFound_actionSearch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtils.launchActivityForResult(getActivity(), NetworkUtils.buildPlayStoreSearchIntent(searchTerm));
                }
            })
            .setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            })
            .create();
    }
}
