/*
 * Finds the activity's contextual toolbar once, at construction, and returns it on request;
 * ToolbarProvider lets other types expose a toolbar the same way.
 */
package com.raldatra.android;

import androidx.appcompat.widget.Toolbar;

import com.raldatra.android.app.BaseActivity;

public final class ContextualToolbarHolder {

    private Toolbar toolbar;

    public ContextualToolbarHolder(BaseActivity activity) {
        toolbar = activity.findViewById(R.id.contextual_toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public interface ToolbarProvider {
        Toolbar getToolbar();
    }
}
