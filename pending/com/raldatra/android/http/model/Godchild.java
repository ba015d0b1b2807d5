/*
 * Models a godchild record whose state is one of three enum values parsed from API strings; the
 * three shared predicate constants each select godchildren in one state, for use wherever a
 * Predicate<Godchild> filter is accepted.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.function.Predicate;

public final class Godchild {

    public String firstName;
    public String id;
    public String lastName;
    public State state;
    public Integer welcomeCents;

    public enum State {
        SIGNED_UP("signed_up"),
        PAID("paid"),
        TRAVELED("traveled");

        public final String apiValue;

        State(String apiValue) {
            this.apiValue = apiValue;
        }

        /**
         * Scans the constants in order; a null or unrecognised string returns null rather than
         * throwing.
         */
        public static State get(String apiValue) {
            if (apiValue != null) {
                for (State state : values()) {
                    if (apiValue.equals(state.apiValue)) {
                        return state;
                    }
                }
            }
            return null;
        }
    }


    public static final Predicate<Godchild> IS_SIGNED_UP_PREDICATE = new StatePredicate(State.SIGNED_UP);
    public static final Predicate<Godchild> HAS_PAID_PREDICATE = new StatePredicate(State.PAID);
    public static final Predicate<Godchild> HAS_TRAVELED_PREDICATE = new StatePredicate(State.TRAVELED);

    static final class StatePredicate extends Predicate<Godchild> {

        private final State mState;

        StatePredicate(State state) {
            mState = state;
        }

        /**
         * Identity comparison is enough for enum constants; a godchild whose state is null matches
         * none of the three predicates.
         */
        @Override
        public boolean test(Godchild value) {
            return mState == value.state;
        }
    }
}
