/*
 * Pairs an Android Notification with a Wearable DataMap extender in one immutable value, built
 * through its Builder. Either part stays null if its setter is never called, and build performs no
 * checks.
 */
package com.raldatra.android.companion;

import android.app.Notification;

/**
 * Defines a notification that will be showed by Android Wear.
 */
public final class WearableNotification {

    public final com.google.android.gms.wearable.DataMap wearableExtender;
    public final Notification notification;

    public static Builder builder() {
        return new Builder();
    }

    private WearableNotification(Notification notification, com.google.android.gms.wearable.DataMap wearableExtender) {
        this.notification = notification;
        this.wearableExtender = wearableExtender;
    }

    /**
     * Mutable builder; each setter replaces any earlier value and returns the builder for
     * chaining.
     */
    public static final class Builder {

        private com.google.android.gms.wearable.DataMap wearableExtender;
        private Notification notification;

        private Builder() {
        }

        public WearableNotification build() {
            return new WearableNotification(notification, wearableExtender);
        }

        public Builder setWearableExtender(com.google.android.gms.wearable.DataMap wearableExtender) {
            this.wearableExtender = wearableExtender;
            return this;
        }

        public Builder setNotification(Notification notification) {
            this.notification = notification;
            return this;
        }
    }
}
