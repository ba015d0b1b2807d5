// Stand-in for the Leanplum SDK (com.leanplum:leanplum-core), which the registry does not serve.
// Only the members the app calls are here. No Leanplum server is reached: a variable keeps the value
// it was defined with, as the SDK does until it has synced with its server.
package com.leanplum;

import java.util.HashMap;
import java.util.Map;

public class Var<T> {

    private static final Map<String, Var<?>> VARIABLES = new HashMap<>();

    private final T defaultValue;

    /**
     * The name is not kept in this stub, unlike Leanplum's Var, which stores it and returns it
     * from name().
     */
    private Var(String name, T defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Defines the variable under its name; defining a name again returns the variable already defined. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Var<T> define(String name, T defaultValue) {
        Var<?> existing = VARIABLES.get(name);
        if (existing != null) {
            return (Var<T>) existing;
        }
        Var<T> variable = new Var<>(name, defaultValue);
        VARIABLES.put(name, variable);
        return variable;
    }

    public T value() {
        return defaultValue;
    }
}
