/*
 * Holds typed references to the views of the soft_prompt_dialog layout, so callers don't look them
 * up by id themselves. inflate creates the layout without attaching it, optionally adds it to the
 * parent, then hands it to bind. bind looks up each required child in a fixed order and throws as
 * soon as one is absent; the root view itself is reused as the softPrompt layout. Only the
 * scrolling text container may be missing, in which case its field is null.
 */
package com.raldatra.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raldatra.android.R;

/**
 * The SoftPrompt dialog
 */
public final class SoftPromptDialogBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same object stored in softPrompt, since bind passes the one
     * cast root for both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView downloadLater;

    @NonNull
    public final Button getNewApp;

    @NonNull
    public final Button signInBusiness;

    @NonNull
    public final LinearLayout softPromptBody;

    @NonNull
    public final View softPromptButtons;

    @NonNull
    public final ConstraintLayout softPrompt;

    /**
     * May be null because bind stores whatever the lookup returns for this id without checking it.
     */
    @Nullable
    public final NestedScrollView softPromptText;

    @NonNull
    public final TextView title;

    private SoftPromptDialogBinding(
        @NonNull ConstraintLayout rootView, @NonNull TextView description,
        @NonNull TextView downloadLater, @NonNull Button getNewApp, @NonNull Button signInBusiness,
        @NonNull LinearLayout softPromptBody, @NonNull View softPromptButtons,
        @NonNull ConstraintLayout softPrompt, @Nullable NestedScrollView softPromptText,
        @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.downloadLater = downloadLater;
        this.getNewApp = getNewApp;
        this.signInBusiness = signInBusiness;
        this.softPromptBody = softPromptBody;
        this.softPromptButtons = softPromptButtons;
        this.softPrompt = softPrompt;
        this.softPromptText = softPromptText;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SoftPromptDialogBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false so the inflater returns the layout's own root rather than the
        // parent; attaching is done separately by addView when requested.
        View root = inflater.inflate(R.layout.soft_prompt_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SoftPromptDialogBinding bind(@NonNull View rootView) {
                // Holds the id of the lookup in progress, so after a break the error below can
                // name exactly which view was missing.
                int id;
// Labeled block: any failed required lookup breaks out to the throw after it, while reaching the
// return skips the throw entirely.
missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.downloadLater;
            TextView downloadLater = ViewBindings.findChildViewById(rootView, id);
            if (downloadLater == null) {
                break missingId;
            }

            id = R.id.getNewApp;
            Button getNewApp = ViewBindings.findChildViewById(rootView, id);
            if (getNewApp == null) {
                break missingId;
            }

            id = R.id.signInBusiness;
            Button signInBusiness = ViewBindings.findChildViewById(rootView, id);
            if (signInBusiness == null) {
                break missingId;
            }

            id = R.id.softPromptBody;
            LinearLayout softPromptBody = ViewBindings.findChildViewById(rootView, id);
            if (softPromptBody == null) {
                break missingId;
            }

            id = R.id.softPromptButtons;
            View softPromptButtons = ViewBindings.findChildViewById(rootView, id);
            if (softPromptButtons == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root that is not a ConstraintLayout
            // ends in a ClassCastException instead of the missing-view error.
            ConstraintLayout softPrompt = (ConstraintLayout) rootView;

            // Optional view, not present in every layout variant
            NestedScrollView softPromptText = ViewBindings.findChildViewById(rootView, R.id.softPromptText);

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new SoftPromptDialogBinding((ConstraintLayout) rootView, description, downloadLater,
                getNewApp, signInBusiness, softPromptBody, softPromptButtons, softPrompt, softPromptText,
                title);
        }
        // Turns the numeric id into its full resource name so the message identifies the view in
        // readable form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
