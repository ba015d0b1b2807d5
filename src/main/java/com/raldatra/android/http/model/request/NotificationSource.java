/*
 * Enumerates notification origins, each with a label returned by toString and an integer code used
 * for lookups.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ObjectUtils;

public enum NotificationSource {
    APP("app", 2),
    PUSH("push", 3),
    SYSTEM("system", 1),
    USER("user", 4);

    public final String label;
    public final int code;

    private NotificationSource(final String label, final int code) {
        this.label = ObjectUtils.checkNotNullObject(label);
        this.code = code;
    }

    /**
     * Scans every constant for a matching code: codes 1 to 4 map to a source and any other code,
     * such as 0, yields null.
     */
    public static NotificationSource fromCode(final int code) {
        for (final NotificationSource source : NotificationSource.values()) {
            if (source.code == code) {
                return source;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }

}
