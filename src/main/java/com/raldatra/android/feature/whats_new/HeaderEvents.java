/*
 * Relays a header close request to a callback stored beforehand.
 */
package com.raldatra.android.feature.whats_new;

import rx.functions.Action0;

public interface HeaderEvents {
    void setCloseAction(Action0 closeAction);

    void triggerClose();
}
