// Stand-in for the consent SDK's UI.extensions.StringUtils (not served).
package com.lansano.otpublishers.headless.UI.extensions;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
