/*
 * Handles the what's-new actions. OK and the header's close button both just close the view, while
 * don't-show-again first stores true under the prefs:neverShowWhatsNew key.
 */
package com.raldatra.android.feature.whats_new;

import com.raldatra.android.app.Preferences;

import rx.functions.Action0;

public class WhatsNewPresenter implements WhatsNewListener {
    private final Preferences preferences;
    private final WhatsNewView view;
    private final HeaderEvents headerEvents;

    public WhatsNewPresenter(WhatsNewView view, HeaderEvents headerEvents, Preferences preferences) {
        this.view = view;
        this.preferences = preferences;
        this.headerEvents = headerEvents;
        // Header close is routed to onOkClicked, so it leaves that preference unchanged.
        this.headerEvents.setCloseAction(new Action0() {
            @Override
            public void call() {
                onOkClicked();
            }
        });
    }

    @Override
    public void onDontShowAgainClicked() {
        preferences.edit().putBoolean("prefs:neverShowWhatsNew", true).apply();
        view.close();
    }

    @Override
    public void onOkClicked() {
        view.close();
    }
}
