/*
 * Holds stream helpers for transit filter options built on SelectableOption: two predicates and a
 * mapper that returns each option's value.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;

public class TransitFilters extends SelectableOption {

    /**
     * entries enabled by default
     */
    public static final Predicate<TransitFilters> ENABLED_FILTER = new Predicate<TransitFilters>() {
        @Override
        public boolean test(TransitFilters item) {
            return item.isDefault;
        }
    };

    /**
     * Despite its name, this returns true for options that are not disabled, so filtering with it
     * keeps the enabled ones.
     */
    public static final Predicate<TransitFilters> DISABLED_FILTER = new Predicate<TransitFilters>() {
        @Override
        public boolean test(TransitFilters item) {
            return !item.isDisabled;
        }
    };

    /**
     * Returns the option's value field, not a display label.
     */
    public static final Mapper<TransitFilters, String> NAME_FUNCTION = new Mapper<TransitFilters, String>() {
        @Override
        public String apply(TransitFilters item) {
            return item.value;
        }
    };
}
