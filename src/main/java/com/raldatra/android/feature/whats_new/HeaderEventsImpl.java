/*
 * Stores the close callback that the presenter supplies and runs it when the header asks to close.
 */
package com.raldatra.android.feature.whats_new;

import rx.functions.Action0;

public class HeaderEventsImpl implements HeaderEvents {

    private final Header header;
    private Action0 closeAction;

    public HeaderEventsImpl(Header header) {
        this.header = header;
    }

    @Override
    public void setCloseAction(Action0 closeAction) {
        this.closeAction = closeAction;
    }

    @Override
    public void triggerClose() {
        closeAction.call();
    }
}
