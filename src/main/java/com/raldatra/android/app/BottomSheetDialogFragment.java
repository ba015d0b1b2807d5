/*
 * Shows a fragment's content as a swipeable bottom sheet. The dialog wraps any content view it is
 * given in a coordinator layout that holds a sheet container and an outside-touch area. It
 * attaches a BottomSheetBehavior to the container, and the dialog closes when the sheet is hidden
 * or the area outside it is tapped. The behavior is stored on the enclosing fragment so subclasses
 * can reach it.
 */
package com.raldatra.android.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.raldatra.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public abstract class BottomSheetDialogFragment extends BaseFragment implements FragmentCallbacks {
    /**
     * Null until the dialog's content view is set; each setContentView call builds a new root and
     * replaces it.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    public BottomSheetBehavior<FrameLayout> getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext());
    }

    /**
     * An inner class rather than a static one, so createContentView can write the enclosing
     * fragment's behavior field.
     */
    public class BottomSheetDialog extends AppCompatDialog {
        private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The sheet can reach the hidden state only because createContentView makes it
                // hideable; a swipe to hidden dismisses the dialog rather than cancelling it.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    BottomSheetDialog.this.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        private final View.OnClickListener outsideClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, unlike dismiss, also fires the dialog's cancel listener; the check skips
                // it when the dialog is no longer shown.
                if (isShowing()) {
                    BottomSheetDialog.this.cancel();
                }
            }
        };

        public BottomSheetDialog(@NonNull Context context) {
            super(context, R.style.Theme_App_BottomSheet);
            this.supportRequestWindowFeature(1);
        }

        private View createContentView(int layoutResId, View view, ViewGroup.LayoutParams layoutParams) {
            CoordinatorLayout root = (CoordinatorLayout) View.inflate(this.getContext(), R.layout.base_bottom_sheet_dialog, null);
            // Only setContentView(int) reaches this branch, with a null view; the other overloads
            // pass 0 together with their own view.
            if (layoutResId != 0 && view == null) {
                view = this.getLayoutInflater().inflate(layoutResId, root, false);
            }
            FrameLayout bottomSheet = (FrameLayout) root.findViewById(R.id.bottom_sheet);

            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
            bottomSheetBehavior.setHideable(true);

            if (layoutParams == null) {
                bottomSheet.addView(view);
            } else {
                bottomSheet.addView(view, layoutParams);
            }

            View touchOutside = root.findViewById(R.id.touch_outside);
            touchOutside.setOnClickListener(outsideClickListener);

            return root;
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // -1 is MATCH_PARENT for both width and height, so the window fills the screen and the
            // coordinator layout can place both the sheet and the outside-touch area.
            getWindow().setLayout(-1, -1);
        }

        @Override
        public void setContentView(@LayoutRes int layoutResId) {
            super.setContentView(createContentView(layoutResId, null, null));
        }

        @Override
        public void setContentView(View view) {
            super.setContentView(createContentView(0, view, null));
        }

        @Override
        public void setContentView(View view, ViewGroup.LayoutParams params) {
            super.setContentView(createContentView(0, view, params));
        }
    }
}
