/*
 * Shows the account-deletion screen and the confirmation dialogs around it. Pressing the delete
 * button only asks the hosting DeleteAccountActivity to show its confirm dialog, so the host must
 * be that class. ConfirmationDialog holds nullable title, message and button string ids and builds
 * an AlertDialog from them. It saves those ids in instance state and reads them back in
 * onCreateDialog, so a recreated dialog looks the same. Each subclass supplies only the positive
 * and negative actions: broadcasting a sign-out, opening the support form, or deleting the account
 * and leaving the screen.
 */
package com.raldatra.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.SupportIntents;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.tracking.TrackingPath;

public class DeleteAccountFragment extends BaseFragment2 {

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    /**
     * The cast throws ClassCastException unless the fragment sits in a DeleteAccountActivity.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((DeleteAccountActivity) getActivity()).showConfirmDialog();
        }
    };

    private ViewGroup container;
    private View deleteButton;

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("account", "profile", "delete");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes while the view is
        // rebuilt, which is why view references are cleared in onDestroyView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_account, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the destroyed view hierarchy so the retained fragment does not hold on to it.
        container = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (ViewGroup) view.findViewById(R.id.container);
        // The container is hidden while the button is wired and shown again at the end of this
        // method, so it is visible once the method returns.
        container.setVisibility(View.GONE);

        deleteButton = view.findViewById(R.id.delete_account_button);
        deleteButton.setOnClickListener(deleteClickListener);

        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Each Integer field may be null, and null leaves that part out of the dialog; subclasses
     * decide what the two buttons do.
     */
    public static abstract class ConfirmationDialog extends BaseFragment {
        private CharSequence message;

        private Integer titleRes;
        private Integer messageRes;

        private Integer positiveRes;
        private Integer negativeRes;

        /**
         * Leaves every field null; after recreation the values come only from the saved state read
         * in onCreateDialog.
         */
        public ConfirmationDialog() {
        }

        /**
         * Only an OK button: positive defaults to ui_ok and negativeRes stays null.
         */
        public ConfirmationDialog(Integer title, Integer message) {
            this.titleRes = title;
            this.messageRes = message;
            this.positiveRes = R.string.ui_ok;
        }

        /**
         * Adds a negative button fixed to ui_no.
         */
        public ConfirmationDialog(Integer title, Integer message, Integer positive) {
            this.titleRes = title;
            this.messageRes = message;
            this.positiveRes = positive;
            this.negativeRes = R.string.ui_no;
        }

        /**
         * This text is shown only when messageRes is null.
         */
        public void setMessage(CharSequence message) {
            this.message = message;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only non-null ids are stored, so readInt can tell "absent" from the value 0 by
            // checking containsKey.
            if (titleRes != null) outState.putInt("titleRes", titleRes);
            if (messageRes != null) outState.putInt("messageRes", messageRes);
            if (positiveRes != null) outState.putInt("positiveRes", positiveRes);
            if (negativeRes != null) outState.putInt("negativeRes", negativeRes);
            outState.putCharSequence("message", message);
        }

        /**
         * Gives null for a missing key; for example, a bundle without "negativeRes" yields null
         * and no negative button is built.
         */
        private static Integer readInt(Bundle state, String key) {
            return state.containsKey(key) ? Integer.valueOf(state.getInt(key)) : null;
        }

        public abstract void onPositiveClick();

        public abstract void onNegativeClick();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved values replace whatever the constructor set, including setting fields back to
            // null when a key was never stored.
            if (savedInstanceState != null) {
                titleRes = readInt(savedInstanceState, "titleRes");
                messageRes = readInt(savedInstanceState, "messageRes");
                positiveRes = readInt(savedInstanceState, "positiveRes");
                negativeRes = readInt(savedInstanceState, "negativeRes");
                message = savedInstanceState.getCharSequence("message");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (titleRes != null) {
                builder.setTitle(titleRes);
            }

            if (messageRes != null) {
                builder.setMessage(messageRes);
            }

            // A resource message wins over plain text; DeleteAccountDialog passes a null
            // messageRes, so its text can only come from setMessage.
            if (messageRes == null && message != null) {
                builder.setMessage(message);
            }

            // A button is added only when its id is non-null, so the two-argument constructor
            // yields a single OK button.
            if (negativeRes != null) {
                builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClick();
                    }
                });
            }

            if (positiveRes != null) {
                builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClick();
                    }
                });
            }

            return builder.create();
        }
    }

    public static class SignOutDialog extends ConfirmationDialog {

        public SignOutDialog() {
        }

        public SignOutDialog(int title, int message) {
            super(title, message);
        }

        @Override
        public void onPositiveClick() {
            // Sends an intent with action "signout" through the application context rather than
            // the activity.
            getActivity().getApplicationContext().sendBroadcast(new Intent("signout"));
        }

        @Override
        public void onNegativeClick() {
            //do nothing
        }

    }


    public static class SupportDialog extends ConfirmationDialog {

        public SupportDialog() {
        }

        public SupportDialog(Integer title, Integer message) {
            super(title, message);
        }

        @Override
        public void onPositiveClick() {
            // Closes the dialog first, then opens the support form pre-filled with the signed-in
            // user's email and full name.
            dismiss();

            User user = getAccount().getUser();
            SupportIntents.openSupportForm(getActivity(), user.email, user.getFullName(), null);
        }

        @Override
        public void onNegativeClick() {
            //do nothing
        }
    }
    public static class DeleteAccountDialog extends ConfirmationDialog {

        public DeleteAccountDialog() {
        }

        public DeleteAccountDialog(int title, int positive) {
            // Message is null and the negative button becomes ui_no through the three-argument
            // constructor.
            super(title, null, positive);
        }

        @Override
        public void onPositiveClick() {
            ((DeleteAccountActivity) getActivity()).deleteAccount();
        }

        @Override
        public void onNegativeClick() {
            // Declining closes the whole delete-account screen, not just the dialog.
            getActivity().finish();
        }
    }

}
