// Stand-in for the proximity SDK's own InstallTracker (missing from the tree): the install parameters sent
// with every tracking event.
package com.rennetec.library;

import java.util.HashMap;
import java.util.Map;

public final class InstallTracker {
    private static final InstallTracker INSTANCE = new InstallTracker();

    private final HashMap<String, String> params = new HashMap<>();

    public static InstallTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void addParams(Map<String, String> values) {
        params.putAll(values);
    }

    public synchronized void setParams(Map<String, String> values) {
        params.clear();
        params.putAll(values);
    }

    public synchronized void update(Map<String, String> values) {
        if (values == null) {
            params.clear();
        } else {
            setParams(values);
        }
    }

    public synchronized HashMap<String, String> getParams() {
        return new HashMap<>(params);
    }
}
