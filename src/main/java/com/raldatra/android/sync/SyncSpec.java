package com.raldatra.android.sync;

import android.os.Bundle;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.NotificationSource;

/**
 * Describes what one sync run covers. Each data type has a level: 0 none, 1 default, 2 refresh
 * (pnrs only), 3 more, 4 full. Higher levels win when specs are merged.
 */
public final class SyncSpec {

    public static final int TYPE_NONE = 0;

    public static final int TYPE_DEFAULT = 1;

    /** Reserved for pnrs. */
    public static final int TYPE_REFRESH = 2;

    public static final int TYPE_FULL = 4;

    final int cards;
    final int passengers;
    final int paymentCards;
    final int pnrs;
    final int user;
    final boolean pnrsLoadMore;

    public final NotificationSource requestContext;

    // ************************
    // Factory methods
    // ************************

    public static SyncSpec defaultSpec() {
        return allAppRefresh();
    }

    public static SyncSpec systemSpec() {
        return allSystemRefresh();
    }

    public static SyncSpec userSpec() {
        return allUserRefresh();
    }

    public static SyncSpec loadMoreUserSpec() {
        return new SyncSpec(true, NotificationSource.USER);
    }

    /**
     * Creates a SyncSpec with every type set to {@link #TYPE_DEFAULT}.
     *
     * @return A SyncSpec suitable for executing an upload.
     */
    public static SyncSpec uploadSpec() {
        return new SyncSpec(
                TYPE_DEFAULT, TYPE_DEFAULT, TYPE_DEFAULT, TYPE_DEFAULT, TYPE_DEFAULT,
                NotificationSource.APP
        );
    }

    /**
     * Creates and returns a SyncSpec that specifies that only pnrs are to be synced.
     */
    public static SyncSpec pnrsAppSpec() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, 3, TYPE_NONE, NotificationSource.APP);
    }

    /**
     * @see #pnrsAppSpec()
     */
    public static SyncSpec pnrsPushSpec() {
        return new SyncSpec(
                TYPE_NONE, TYPE_NONE, TYPE_NONE, 3, TYPE_NONE,
                NotificationSource.PUSH
        );
    }

    /**
     * Creates and returns a SyncSpec that specifies that only pnrs are to be fully synced.
     */
    public static SyncSpec pnrsFullAppSpec() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_FULL, TYPE_NONE, NotificationSource.APP);
    }

    /**
     * @see #pnrsFullAppSpec()
     */
    public static SyncSpec pnrsFullPushSpec() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_FULL, TYPE_NONE, NotificationSource.PUSH);
    }

    /**
     * Creates and returns a SyncSpec that only refreshes the pnrs.
     */
    public static SyncSpec pnrsRefreshAppSpec() {
        return new SyncSpec(
                TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_REFRESH, TYPE_NONE,
                NotificationSource.APP
        );
    }

    /**
     * Creates a SyncSpec which syncs everything, with full pnrs and user types.
     */
    public static SyncSpec fullAppRefresh() {
        return new SyncSpec(
                3, 3, 3, TYPE_FULL, TYPE_FULL,
                NotificationSource.APP
        );
    }

    /**
     * @see #fullAppRefresh()
     */
    public static SyncSpec fullPushRefresh() {
        return new SyncSpec(
                3, 3, 3, TYPE_FULL, TYPE_FULL,
                NotificationSource.PUSH
        );
    }

    /**
     * @see #fullAppSync()
     */
    public static SyncSpec fullPushSync() {
        return new SyncSpec(
                TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_FULL, NotificationSource.PUSH
        );
    }

    /**
     * Creates a SyncSpec that only fully syncs the user.
     */
    public static SyncSpec fullAppSync() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_FULL, NotificationSource.APP);
    }

    /**
     * Creates a SyncSpec that only syncs the user.
     */
    public static SyncSpec userRefreshApp() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, 3, NotificationSource.APP);
    }

    /**
     * @see #userRefreshApp()
     */
    public static SyncSpec userRefreshPush() {
        return new SyncSpec(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, 3, NotificationSource.PUSH);
    }

    /**
     * @see #fullAppRefresh()
     */
    public static SyncSpec fullUserRefresh() {
        return new SyncSpec(
                3, 3, 3, TYPE_FULL, TYPE_FULL,
                NotificationSource.USER
        );
    }

    /**
     * @return A SyncSpec which syncs every type.
     */
    public static SyncSpec allAppRefresh() {
        return new SyncSpec(
                3, 3, 3, 3, 3,
                NotificationSource.APP
        );
    }

    /**
     * @see #allAppRefresh()
     */
    public static SyncSpec allPushRefresh() {
        return new SyncSpec(
                3, 3, 3, 3, 3,
                NotificationSource.PUSH
        );
    }

    /**
     * @see #allAppRefresh()
     */
    public static SyncSpec allSystemRefresh() {
        return new SyncSpec(
                3, 3, 3, 3, 3,
                NotificationSource.SYSTEM
        );
    }

    /**
     * @see #allAppRefresh()
     */
    public static SyncSpec allUserRefresh() {
        return new SyncSpec(
                3, 3, 3, 3, 3,
                NotificationSource.USER
        );
    }

    /**
     * Returns whether the force or initialize flag is set in the extras.
     */
    private static boolean hasForceOrInitFlag(Bundle extras) {
        boolean hasForce = extras.getBoolean("force", false);
        boolean hasInitialize = extras.getBoolean("initialize", false);
        return hasForce || hasInitialize;
    }

    private static boolean isUserSyncForced(Bundle extras, Account2 account) {
        return hasForceOrInitFlag(extras) || account.isUserStale();
    }

    private static boolean isPnrsSyncForced(Bundle extras, Account2 account) {
        return hasForceOrInitFlag(extras) || account.isPnrsStale();
    }

    // ***********************
    // Dynamic Constructors
    // ***********************

    public static SyncSpec fromBits(int bits) {
        // Decodes the layout documented on toBits. Example: 0x00104331 gives cards 1, passengers
        // 3, pnrs 3, user 4, no load more, context code 1.
        int cards        = (bits & 0x000F);
        int passengers   = (bits & 0x00F0) >> 4;
        int pnrs         = (bits & 0x0F00) >> 8;
        int user         = (bits & 0xF000) >> 12;
        // Any bit in 16-19 counts as load more, although toBits writes only bit 16.
        boolean pnrsMore = (bits & 0x000F0000) != 0;

        int context_code = (bits & 0x00F00000) >> 20;
        int paymentCards = (bits & 0x0F000000) >> 24;
        return new SyncSpec(cards, passengers, paymentCards, pnrs, user, pnrsMore, NotificationSource.fromCode(context_code));
    }

    public static SyncSpec fromBundle(Bundle extras, Account2 account) {
        boolean isUpload    = extras.getBoolean("upload", false);
        // -1 means no spec was supplied, so the spec is chosen from the upload flag.
        int     bits        = extras.getInt("com.raldatra.android.extra.SYNC_SPEC", -1);
        SyncSpec spec;

        if (bits == -1) {
            spec = isUpload ? uploadSpec() : defaultSpec();
        } else {
            spec = fromBits(bits);
        }

        // Without a force flag, level 3 is lowered to default; this check pairs the user force
        // flag with the user level.
        if (!isUserSyncForced(extras, account) && spec.user == 3) {
            // fix user sync type if force flag is not set
            spec = new SyncSpec(
                    TYPE_DEFAULT, TYPE_DEFAULT, TYPE_DEFAULT, spec.pnrs, TYPE_DEFAULT, spec.pnrsLoadMore,
                    spec.requestContext
            );
        }

        // Likewise this check pairs the pnrs force flag with the pnrs level.
        if (!isPnrsSyncForced(extras, account) && spec.pnrs == 3) {
            spec = new SyncSpec(
                    spec.cards, spec.passengers, spec.paymentCards, TYPE_DEFAULT, spec.user,
                    spec.pnrsLoadMore, spec.requestContext
            );
        }
        return spec;
    }

    /**
     * A null side yields the other side; if both are null, null is returned.
     */
    public static SyncSpec merge(SyncSpec one, SyncSpec two) {
        if (two == null) {
            return one;
        }
        if (one == null) {
            return two;
        }
        
        // Each type takes the higher level, so merging can only widen a sync. Example: pnrs 3
        // merged with 4 gives 4.
        int cards = Math.max(one.cards, two.cards);
        int passengers = Math.max(one.passengers, two.passengers);
        int paymentCards = Math.max(one.paymentCards, two.paymentCards);
        int pnrs = Math.max(one.pnrs, two.pnrs);
        int user = Math.max(one.user, two.user);
        boolean pnrsMore = one.pnrsLoadMore || two.pnrsLoadMore;

        // Keep the highest context code.
        int one_context = 0;
        if (one.requestContext != null) {
            one_context = one.requestContext.code;
        }

        int two_context = 0;
        if (two.requestContext != null) {
            two_context = two.requestContext.code;
        }

        // The source with the higher code wins; a null source counts as 0.
        int maxContext = Math.max(one_context, two_context);
        NotificationSource context = NotificationSource.fromCode(maxContext);
        return new SyncSpec(cards, passengers, paymentCards, pnrs, user, pnrsMore, context);
    }

    /* package */
    SyncSpec(int cards, int passengers, int paymentCards, int pnrs, int user, NotificationSource context) {
        this(cards, passengers, paymentCards, pnrs, user, false, context);
    }

    private SyncSpec(boolean pnrsMore, NotificationSource context) {
        this(TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, pnrsMore, context);
    }

    private SyncSpec(
            int cards,
            int passengers,
            int paymentCards,
            int pnrs,
            int user,
            boolean pnrsLoadedMore,
            NotificationSource context
    ) {

        // Level 2 is valid only for pnrs; anything else throws before any field is set.
        if (cards == TYPE_REFRESH || passengers == TYPE_REFRESH || paymentCards == TYPE_REFRESH
            || user == TYPE_REFRESH) {
            throw new IllegalArgumentException("TYPE_REFRESH (2) is reserved for pnrs");
        }
        // Masking keeps each level in its 4-bit slot, so toBits cannot spill into other slots;
        // values above 15 wrap.
        this.cards = cards & 0x000F;
        this.passengers = passengers & 0x000F;
        this.paymentCards = paymentCards & 0x000F;
        this.pnrs = pnrs & 0x000F;
        this.user = user & 0x000F;
        this.pnrsLoadMore = pnrsLoadedMore;
        this.requestContext = context;
    }

    // ****************
    // Serialization
    // ****************

    /**
     * Compiles a SyncSpec into a bit string formatted in the following manner:
     *
     * <p>
     * 0-3: Cards
     * 4-7: Passengers
     * 8-11: PNRs
     * 12-15: User
     * 16: PnrsLoadMore (set)
     * 20-23: Request context code
     * 24-27: Payment cards
     *
     * @return A bit flag representation of this object's metadata.
     */
    public int toBits() {
        int bits = cards | (passengers << 4) | (paymentCards << 24) | (pnrs << 8) | (user << 12);
        bits |= ((pnrsLoadMore ? 1 : 0) << 16);

        int context = requestContext != null ? requestContext.code : 0;
        // Shift binds tighter than |, so the context code lands in bits 20-23 as documented.
        return bits | context << 20;
    }

    // ******************************
    // "has"/"needs" checkers
    // ******************************

    /**
     * @return True if this spec includes any type that needs to be synchronized.
     */
    public boolean needsSync() {
        // Cards, passengers, payment cards or user at level 1 alone do not need a sync; they count
        // only through includesAny for uploads.
        return includesPnrs() || isPnrsRefresh() || needsDetail() || pnrsLoadMore;
    }

    /**
     * @return True if this spec includes anything at all.
     */
    public boolean includesAny() {
        return hasCards() || hasPassengers() || hasPaymentCards() || hasPnrs() || hasUser();
    }


    /**
     * @return True if the pnrs type is at least 3.
     */
    public boolean includesPnrs() {
        return pnrs >= 3;
    }

    /**
     * @return True if this spec includes the pnrs payload.
     */
    public boolean hasPnrs() {
        // Refresh is excluded, so a refresh-only spec does not count as carrying the pnrs payload.
        return pnrs >= TYPE_DEFAULT && pnrs != TYPE_REFRESH;
    }

    /**
     * @return True if this spec includes a pnr refresh.
     */
    public boolean isPnrsRefresh() {
        return pnrs == TYPE_REFRESH;
    }

    /**
     * @return True if this spec includes pnrs full sync.
     */
    public boolean hasPnrsFull() {
        return pnrs == TYPE_FULL;
    }

    /**
     * @return True if this spec was the result of a pnr "load more" action.
     */
    public boolean isPnrsLoadMore() {
        return pnrsLoadMore;
    }

    /**
     * @return True if this spec includes user full sync.
     */
    public boolean hasUserFull() {
        return user == TYPE_FULL;
    }


    /**
     * @return True when any non-pnrs type is above {@link #TYPE_DEFAULT}.
     */
    public boolean needsDetail() {
        return user > TYPE_DEFAULT || cards > TYPE_DEFAULT || passengers > TYPE_DEFAULT || paymentCards > TYPE_DEFAULT;
    }

    public boolean hasCards() {
        return cards >= TYPE_DEFAULT;
    }

    public boolean hasPassengers() {
        return passengers >= TYPE_DEFAULT;
    }

    public boolean hasPaymentCards() {
        return paymentCards >= TYPE_DEFAULT;
    }

    public boolean hasUser() {
        return user >= TYPE_DEFAULT;
    }

    //***********************
    // Object Overrides
    //***********************

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof SyncSpec)) {
            return false;
        }
        SyncSpec other = (SyncSpec) o;
        if (cards != other.cards) {
            return false;
        }
        if (passengers != other.passengers) {
            return false;
        }
        if (paymentCards != other.paymentCards) {
            return false;
        }
        if (pnrs != other.pnrs) {
            return false;
        }
        if (pnrsLoadMore != other.pnrsLoadMore) {
            return false;
        }
        if (user != other.user) {
            return false;
        }
        // Sources are compared by identity, which is correct for enum-like constants.
        return !(requestContext != other.requestContext);
    }

    @Override
    public int hashCode() {
        int result = cards;
        result = 31 * result + passengers;
        result = 31 * result + paymentCards;
        result = 31 * result + pnrs;
        result = 31 * result + user;
        result = 31 * result + (pnrsLoadMore ? 1 : 0);
        result = 31 * result + (requestContext != null ? requestContext.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "SyncSpec{"
               + "cards=" + cards
               + ", passengers=" + passengers
               + ", paymentCards=" + paymentCards
               + ", pnrs=" + pnrs
               + ", user=" + user
               + ", pnrsLoadMore=" + pnrsLoadMore
               + ", requestContext=" + requestContext
               + '}';
    }
}
