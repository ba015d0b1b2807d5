/*
 * Shows a bottom-sheet dialog with a close icon that dismisses it and a FAQ button that opens a
 * fixed web address through an ACTION_VIEW intent. Once the view exists, it registers a show
 * listener on the dialog. When the dialog appears, the listener stretches the sheet to the device
 * screen height and forces it into the expanded state.
 */
package com.raldatra.android.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldatra.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SplitSaveBottomSheet extends BottomSheetDialogFragment {
    public SplitSaveBottomSheet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_sheet_split_save, container, false);

        ((ImageView) view.findViewById(R.id.ic_close)).setOnClickListener(view1 -> onCloseClicked(view1));
        view.findViewById(R.id.tv_btn_faq).setOnClickListener(view1 -> onFaqClicked(view1));

        return view;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onFaqClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://faq.example"));
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The null check skips registering the listener when the fragment has no dialog.
        if (getDialog() != null) getDialog().setOnShowListener(dialog -> onSheetShown(dialog));
    }

    // Expands the sheet to the full screen height once shown.
    private void onSheetShown(DialogInterface dialog) {
        View sheet = getDialog().findViewById(R.id.design_bottom_sheet);

        if (sheet != null) {
            sheet.setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
            // A peek height equal to the full screen height makes even the collapsed state show
            // the whole sheet.
            behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

}
