/*
 * Builds a cancelable warning dialog about duplicates in the cart, in an option variant or a
 * ticket variant. The two public factories pass message and title resource ids through the
 * arguments bundle, and onCreateDialog reads them back. A caller-supplied listener hears only the
 * Continue button; the other button just closes the dialog.
 */
package com.raldatra.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.raldatra.android.app.BaseFragment;

public final class DuplicateWarningDialogFragment extends BaseFragment {

    /**
     * Kept only in this field and not in the arguments, so after recreation it is null until
     * setActionListener is called again.
     */
    private DuplicateActionListener actionListener;

    /**
     * Ids travel in the arguments so the dialog can be rebuilt with the same text after a
     * configuration change.
     */
    private static DuplicateWarningDialogFragment newInstance(int messageId, int titleId) {
        DuplicateWarningDialogFragment fragment = new DuplicateWarningDialogFragment();
        Bundle args = new Bundle();
        args.putInt("arg:messageId", messageId);
        args.putInt("arg:titleId", titleId);
        fragment.setArguments(args);
        return fragment;
    }

    public static DuplicateWarningDialogFragment createDuplicateOptionDialog() {
        return newInstance(R.string.ui_cart_duplicates_optionMessage, R.string.ui_cart_duplicates_optionTitle);
    }

    public static DuplicateWarningDialogFragment createDuplicateTicketDialog() {
        return newInstance(R.string.ui_cart_duplicates_ticketMessage, R.string.ui_cart_duplicates_ticketTitle);
    }

    /**
     * Returns this so a factory call and the listener setup can be chained.
     */
    public DuplicateWarningDialogFragment setActionListener(DuplicateActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes one of the factories created the instance; without arguments getArguments() is
        // null and these reads fail.
        Bundle args = getArguments();
        int messageId = args.getInt("arg:messageId");
        int titleId = args.getInt("arg:titleId");

        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(titleId)
                .setMessage(messageId)
                .setIcon(R.drawable.ic_notice_warning)
                .setPositiveButton(R.string.ui_cart_duplicates_actionContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, Continue only closes the dialog, since alert dialog
                        // buttons dismiss it by default.
                        if (actionListener != null) {
                            actionListener.onContinue();
                        }
                    }
                })
                .setNegativeButton(R.string.ui_cart_duplicates_actionCheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves the cart alone so the user can check for duplicates.
                        dismiss();
                    }
                })
                .create();
    }

    public interface DuplicateActionListener {

        void onContinue();
    }
}
