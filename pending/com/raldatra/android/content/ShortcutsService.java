/*
 * Keeps the launcher's app shortcuts in step with one user's data, working through intents on a
 * background service. An update request carries a user id, and each provider queries the content
 * provider for that user: first the next trip, then up to three suggested routes. The combined
 * list is capped at the platform's per-activity maximum and published as dynamic shortcuts only
 * when, as a set, it differs from what is already published. Listeners are then told about the new
 * list, which reschedules a one-off alarm from the next-trip shortcut, and each pinned shortcut is
 * enabled or disabled by its own availability rule. Shortcuts round-trip through ShortcutInfo by
 * storing a type id and version in its extras, so published ones can be rebuilt and compared with
 * freshly loaded ones.
 */
package com.raldatra.android.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.R;
import com.raldatra.android.app.AppIndexer;
import com.raldatra.android.app.BaseIntentService;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.provider.DataContract;
import com.raldatra.android.text.TemplateFormatter;
import com.raldatra.android.util.Checks;
import com.raldatra.android.util.ListHelper;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.stream.Action;
import com.raldatra.android.util.stream.Filter;
import com.raldatra.android.util.stream.ListCollectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.OrderIdExtractor;
import com.raldatra.android.util.uri.SearchUriBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class ShortcutsService extends BaseIntentService {

    private static final String TAG = Logger.makeTag("ShortcutsService");

    private static final String ACTION_UPDATE_SHORTCUTS = "com.raldatra.android.action.UPDATE_SHORTCUTS";

    private static final String EXTRA_USER_ID = "com.raldatra.android.extra.USER_ID";

    /**
     * Order matters: loadShortcuts concatenates provider results in this order before capping the
     * count, so the next-trip shortcut stays ahead of favourite routes when the cap trims the
     * list.
     */
    private static final List<ShortcutProvider> shortcutProviders = ListHelper.asList(new NextTripProvider(), new FavoriteTravelProvider());
    /**
     * Notified after every update, even when the dynamic set was unchanged, publishing failed or
     * the user id was empty.
     */
    private static final List<UpdateListener> updateListeners = ListHelper.asList(new AlarmScheduler());

    /**
     * Both fields are assigned in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private ShortcutManager shortcutManager;
    private AppIndexer wakefulHelper;

    /**
     * A null or empty userId is accepted: the update then clears dynamic shortcuts, cancels the
     * trip alarm and disables pinned shortcuts.
     */
    public static Intent createIntent(Context context, String userId) {
        // @formatter:off
        return new Intent(context, ShortcutsService.class)
                .setAction(ACTION_UPDATE_SHORTCUTS)
                .putExtra(EXTRA_USER_ID, userId);
        // @formatter:on
    }

    public ShortcutsService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        wakefulHelper = AppIndexer.getInstance(this);
        shortcutManager = getSystemService(ShortcutManager.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally block hands the intent back to the helper whether the update succeeds or
        // throws, including the UnsupportedOperationException for an unknown action; a null action
        // makes the String switch throw NullPointerException, which also passes through the
        // finally.
        try {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_UPDATE_SHORTCUTS:
                    String userId = intent.getStringExtra(EXTRA_USER_ID);
                    updateShortcuts(userId);
                    return;
                default:
                    throw new UnsupportedOperationException("Unknown action: " + action);
            }
        } finally {
            wakefulHelper.completeIntent(intent);
        }
    }

    /**
     * Runs three steps in a fixed order: publish the loaded list if it changed, notify listeners
     * with that same list, then re-evaluate pinned shortcuts against it, so all three see one
     * consistent snapshot.
     */
    private void updateShortcuts(final String userId) {
        final boolean hasUserId = !TextUtils.isEmpty(userId);

        final List<AbstractShortcut> newShortcuts;
        if (hasUserId) {
            newShortcuts = loadShortcuts(userId);
        } else {
            newShortcuts = Collections.emptyList();
        }

        // These are rebuilt from the published ShortcutInfo objects, so they carry the stored
        // version but no icon or departure time; equals ignores both fields, which lets them match
        // freshly loaded shortcuts.
        final List<AbstractShortcut> dynamicShortcuts = getDynamicShortcuts();
        // Skipping the call when nothing changed avoids spending the ShortcutManager rate limit;
        // for example published [nextTrip, A] and loaded [A, nextTrip] compare equal, so nothing
        // is sent.
        if (!isSameShortcutSet(dynamicShortcuts, newShortcuts)) {
            Logger.log(TAG, "Setting new dynamic shorcuts…");
            final List<ShortcutInfo> shortcutInfoList = OrderIdExtractor.from(newShortcuts).map(new Mapper<AbstractShortcut, ShortcutInfo>() {
                @Override
                public ShortcutInfo map(AbstractShortcut shortcut) {
                    return shortcut.toShortcutInfo(ShortcutsService.this);
                }
            }).collect(ListCollectors.toList());
            // setDynamicShortcuts returns false when rate-limited; the failure is only logged, and
            // a later update will again see a differing set and retry.
            if (!shortcutManager.setDynamicShortcuts(shortcutInfoList)) {
                Logger.log(TAG, "Rate limit has been reached. Update has failed…");
            }
        }

        OrderIdExtractor.from(updateListeners).forEach(new Action<UpdateListener>() {
            @Override
            public void perform(UpdateListener listener) {
                listener.onShortcutsUpdated(ShortcutsService.this, newShortcuts);
            }
        });

        // Pinned shortcuts can include ones no longer published as dynamic, such as a route that
        // dropped out of the suggestions; each is judged by its own subclass rule against the new
        // list.
        final List<AbstractShortcut> pinnedShortcuts = getPinnedShortcuts();
        for (AbstractShortcut pinnedShortcut : pinnedShortcuts) {
            final List<String> ids = Collections.singletonList(pinnedShortcut.getShortcutId());
            // For example a pinned next-trip shortcut is disabled with the no-trip message when
            // the new list holds no shortcut with the next-trip id, even though a user is present.
            final Availability availability = pinnedShortcut.getAvailability(hasUserId, newShortcuts);
            if (availability.isEnabled()) {
                shortcutManager.enableShortcuts(ids);
            } else {
                shortcutManager.enableShortcuts(ids);
                if (availability.hasDisabledMessage()) {
                    shortcutManager.disableShortcuts(ids, availability.getDisabledMessage(this));
                } else {
                    shortcutManager.disableShortcuts(ids);
                }
            }
        }

    }

    /**
     * Compares as sets, so order is ignored and duplicates collapse; the result depends entirely
     * on AbstractShortcut.equals and hashCode.
     */
    private boolean isSameShortcutSet(List<AbstractShortcut> a, List<AbstractShortcut> b) {
        final Set<AbstractShortcut> setA = new HashSet<>(a);
        final Set<AbstractShortcut> setB = new HashSet<>(b);

        return setA.equals(setB);
    }

    /**
     * Flattens each provider's list in provider order and keeps only the first N items, where N is
     * the platform maximum; with a maximum of 3, one next trip and three routes yield the next
     * trip plus the first two routes.
     */
    private List<AbstractShortcut> loadShortcuts(final String userId) {
        // @formatter:off
        return OrderIdExtractor.from(shortcutProviders)
                .flatMap(new Mapper<ShortcutProvider, List<AbstractShortcut>>() {
                    @Override
                    public List<AbstractShortcut> map(ShortcutProvider shortcutProvider) {
                        return shortcutProvider.getShortcuts(ShortcutsService.this, userId);
                    }
                })
                .limit(shortcutManager.getMaxShortcutCountPerActivity())
                .collect(ListCollectors.toList());
        // @formatter:on
    }

    /**
     * fromInfoConverter throws IllegalArgumentException for any published shortcut whose extras
     * hold no known type id, which aborts the whole update.
     */
    private List<AbstractShortcut> getDynamicShortcuts() {
        return OrderIdExtractor.from(shortcutManager.getDynamicShortcuts())
                .map(AbstractShortcut.fromInfoConverter)
                .collect(ListCollectors.toList());
    }

    private List<AbstractShortcut> getPinnedShortcuts() {
        return OrderIdExtractor.from(shortcutManager.getPinnedShortcuts())
                .map(AbstractShortcut.fromInfoConverter)
                .collect(ListCollectors.toList());
    }

    /**
     * Base for the two shortcut kinds; equality covers id, labels, intent filter and version so
     * that a freshly loaded shortcut matches one rebuilt from ShortcutInfo.
     */
    private static abstract class AbstractShortcut {

        /**
         * Extras keys written by toShortcutInfo and read back by fromShortcutInfo and the
         * ShortcutInfo constructor.
         */
        private static final String KEY_TYPE_ID = "key:shortcutTypeId";
        private static final String KEY_VERSION = "key:version";

        public static final Mapper<ShortcutInfo, AbstractShortcut> fromInfoConverter = new Mapper<ShortcutInfo, AbstractShortcut>() {
            @Override
            public AbstractShortcut map(ShortcutInfo shortcutInfo) {
                return AbstractShortcut.fromShortcutInfo(shortcutInfo);
            }
        };

        private final String shortcutId;
        private final CharSequence longLabel;
        private final CharSequence shortLabel;

        private final Intent intent;
        /**
         * 1 for newly built shortcuts, otherwise the value stored in the extras, or -1 when
         * absent.
         */
        private final int version;

        /**
         * -1 for shortcuts rebuilt from ShortcutInfo, which toShortcutInfo treats as no icon.
         */
        private final int iconResId;

        /**
         * shortcutId, shortLabel and intent must be non-null, since equals and hashCode
         * dereference them; longLabel may be null.
         */
        public AbstractShortcut(String shortcutId, CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResId) {
            this.shortcutId = Checks.checkNotNull(shortcutId);
            this.longLabel = longLabel;
            this.shortLabel = Checks.checkNotNull(shortLabel);
            this.intent = Checks.checkNotNull(intent);
            this.version = 1;
            this.iconResId = iconResId;
        }

        protected AbstractShortcut(ShortcutInfo shortcutInfo) {
            this.shortcutId = shortcutInfo.getId();
            this.longLabel = shortcutInfo.getLongLabel();
            this.shortLabel = shortcutInfo.getShortLabel();
            this.intent = shortcutInfo.getIntent();
            // The -1 default makes a shortcut published without a version never equal a fresh one
            // with version 1, so the set differs and gets republished.
            this.version = shortcutInfo.getExtras().getInt(KEY_VERSION, -1);
            this.iconResId = -1;
        }

        /**
         * Dispatches on the stored type id; a missing key gives -1, which reaches the default
         * branch and throws.
         */
        public static AbstractShortcut fromShortcutInfo(ShortcutInfo shortcutInfo) {
            int shortcutTypeId = shortcutInfo.getExtras().getInt(KEY_TYPE_ID, -1);
            switch (shortcutTypeId) {
                case NextTripShortcut.TYPE_ID:
                    return new NextTripShortcut(shortcutInfo);
                case FavoriteTravelShortcut.TYPE_ID:
                    return new FavoriteTravelShortcut(shortcutInfo);
                default:
                    throw new IllegalArgumentException("Unknown shortcut type identifier: " + shortcutTypeId);
            }
        }

        public String getShortcutId() {
            return shortcutId;
        }

        public abstract int getTypeId();

        /**
         * Writes the type id and version into the extras so fromShortcutInfo can later rebuild the
         * same subclass.
         */
        public final ShortcutInfo toShortcutInfo(Context context) {
            PersistableBundle extra = new PersistableBundle();
            extra.putInt(KEY_TYPE_ID, getTypeId());
            extra.putInt(KEY_VERSION, 1);

            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcutId)
                    .setShortLabel(this.shortLabel)
                    .setIntent(intent)
                    .setExtras(extra);

            // Resource ids are positive, so the -1 of a rebuilt shortcut is skipped and no icon is
            // set.
            if (iconResId > 0) {
                builder.setIcon(Icon.createWithResource(context, iconResId));
            }

            // The long label is optional and only set when non-empty; a null or empty one leaves
            // the launcher to use the short label.
            if (!TextUtils.isEmpty(this.longLabel)) {
                builder.setLongLabel(this.longLabel);
            }

            return builder.build();
        }

        public abstract Availability getAvailability(boolean hasUserId, List<AbstractShortcut> shortcuts);

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requiring the same runtime class keeps a next-trip and a favourite shortcut with
            // equal fields from matching.
            if (o == null || getClass() != o.getClass()) return false;

            AbstractShortcut that = (AbstractShortcut) o;

            if (version != that.version) return false;
            if (!shortcutId.equals(that.shortcutId)) return false;
            if (!TextUtils.equals(longLabel, that.longLabel)) return false;
            if (!TextUtils.equals(shortLabel, that.shortLabel)) return false;

            // filterEquals compares action, data, type, class and categories but not extras, so
            // intents differing only in extras still count as equal.
            return intent.filterEquals(that.intent);
        }

        @Override
        public int hashCode() {
            int result = shortcutId.hashCode();
            result = 31 * result + (longLabel != null ? longLabel.hashCode() : 0);
            result = 31 * result + shortLabel.hashCode();
            result = 31 * result + intent.filterHashCode();
            result = 31 * result + version;
            return result;
        }
    }

    private static final class NextTripShortcut extends AbstractShortcut {

        public static final int TYPE_ID = 1;
        public static final String SHORTCUT_ID = "shortcut:nextTrip";

        /**
         * Matches on the id alone, so any shortcut carrying the fixed next-trip id counts,
         * whatever its subclass.
         */
        private static final Filter<AbstractShortcut> nextTripMatcher = new Filter<AbstractShortcut>() {
            @Override
            public boolean matches(AbstractShortcut shortcut) {
                return SHORTCUT_ID.equals(shortcut.getShortcutId());
            }
        };

        /**
         * -1 for shortcuts rebuilt from ShortcutInfo; only freshly loaded ones carry the value
         * read from the cursor.
         */
        private final long departureTime;

        public NextTripShortcut(CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResId, long departureTime) {
            super(SHORTCUT_ID, longLabel, shortLabel, intent, iconResId);
            this.departureTime = departureTime;
        }

        public NextTripShortcut(ShortcutInfo shortcutInfo) {
            super(shortcutInfo);
            this.departureTime = -1L;
        }

        @Override
        public int getTypeId() {
            return TYPE_ID;
        }

        @Override
        public Availability getAvailability(boolean hasUserId, List<AbstractShortcut> shortcuts) {
            if (!hasUserId) {
                return Availability.disabledWithMessage(R.string.ui_shortcut_nextTrip_disabledMessage_noUser);
            } else if (OrderIdExtractor.from(shortcuts).noneMatch(nextTripMatcher)) {
                return Availability.disabledWithMessage(R.string.ui_shortcut_nextTrip_disabledMessage_noTrip);
            } else {
                return Availability.ENABLED;
            }
        }

        public long getDepartureTime() {
            return departureTime;
        }

    }

    private static final class FavoriteTravelShortcut extends AbstractShortcut {

        public static final int TYPE_ID = 2;

        public FavoriteTravelShortcut(String id, CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResId) {
            super(id, longLabel, shortLabel, intent, iconResId);
        }

        public FavoriteTravelShortcut(ShortcutInfo shortcutInfo) {
            super(shortcutInfo);
        }

        @Override
        public int getTypeId() {
            return TYPE_ID;
        }

        @Override
        public Availability getAvailability(boolean hasUserId, List<AbstractShortcut> shortcuts) {
            if (!hasUserId) {
                return Availability.disabledWithMessage(R.string.ui_shortcut_favoriteTravel_disabledMessage);
            }
            return Availability.ENABLED;
        }
    }

    private interface ShortcutProvider {
        List<AbstractShortcut> getShortcuts(Context context, String userId);
    }

    /**
     * Produces at most one shortcut, built from the first row of the user's trip folders.
     */
    private static final class NextTripProvider implements ShortcutProvider {

        @Override
        public List<AbstractShortcut> getShortcuts(Context context, String userId) {
            ArrayList<AbstractShortcut> shortcuts = new ArrayList<>();

            // The selection keeps folders whose arrival date, compared in milliseconds as now in
            // seconds times 1000, is still in the future; sorting by departure date puts the
            // earliest such trip first.
            Cursor cursor = context.getContentResolver().query(
                    NextTripQuery.buildUri(userId),
                    NextTripQuery.projection,
                    "folder_arrival_date > (1000 * strftime('%s', 'now'))",
                    null,
                    "folder_departure_date ASC"
            );

            // Only the first row is read; cursor columns follow NextTripQuery.projection indexes
            // 0, 1 and 2.
            if (CursorUtils.moveToFirst(cursor)) {
                shortcuts.add(new NextTripShortcut(
                        context.getString(R.string.ui_shortcut_nextTrip_longLabel),
                        context.getString(R.string.ui_shortcut_nextTrip_shortLabel),
                        PnrDetailsActivity.createIntent(context, cursor.getString(1), cursor.getString(0)),
                        R.drawable.ic_shortcut_ticket,
                        cursor.getLong(2)
                ));
            }
            CursorUtils.close(cursor);
            return shortcuts;
        }

        private static final class NextTripQuery {
            /**
             * Column order here fixes the indexes read in getShortcuts.
             */
            public static final String[] projection = new String[]{
                    "folder_id",
                    "pnr_id",
                    "folder_arrival_date"
            };

            /**
             * Asks the provider for a single row through the count_limit query parameter.
             */
            public static Uri buildUri(String userId) {
                return DataContract.Users.buildPnrFoldersUri(userId).buildUpon()
                        .appendQueryParameter("count_limit", Integer.toString(1))
                        .build();
            }
        }
    }

    /**
     * Turns each suggested route into a search shortcut, in suggestion order.
     */
    private static final class FavoriteTravelProvider implements ShortcutProvider {

        @Override
        public List<AbstractShortcut> getShortcuts(Context context, String userId) {
            ArrayList<AbstractShortcut> shortcuts = new ArrayList<>();

            Cursor cursor = context.getContentResolver().query(
                    FavoriteTravelQuery.buildUri(userId),
                    FavoriteTravelQuery.projection,
                    null,
                    null,
                    "suggested_travel_order ASC"
            );

            // A null cursor skips the loop and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String departureName = cursor.getString(2);
                String departureSlug = cursor.getString(3);
                String arrivalName = cursor.getString(0);
                // The id below joins the two slugs, so slugs a and b give
                // shortcut::favoriteTravel:a-b, which stays stable across updates for the same
                // route.
                String arrivalSlug = cursor.getString(1);
                // @formatter:off
                String id = "shortcut::favoriteTravel:"
                        + departureSlug
                        + "-"
                        + arrivalSlug;
                // @formatter:on
                shortcuts.add(new FavoriteTravelShortcut(
                        id,
                        TemplateFormatter.from(context, R.string.ui_shortcut_favoriteTravel_longLabel)
                                .put("departureStation", departureName)
                                .put("arrivalStation", arrivalName)
                                .format(),
                        TemplateFormatter.from(context, R.string.ui_shortcut_favoriteTravel_shortLabel)
                                .put("departureStation", departureName)
                                .put("arrivalStation", arrivalName)
                                .format(),
                        buildIntent(context, departureSlug, arrivalSlug),
                        R.drawable.ic_shortcut_search
                ));
            }
            CursorUtils.close(cursor);
            return shortcuts;
        }

        /**
         * Only the slugs are set on the stations; the search URI is built from those alone.
         */
        private Intent buildIntent(Context context, String departureSlug, String arrivalSlug) {
            Station departureStation = new Station();
            departureStation.slug = departureSlug;
            Station arrivalStation = new Station();
            arrivalStation.slug = arrivalSlug;
            return new Intent(context, HomeActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .setData(new SearchUriBuilder(context).setArrivalStation(arrivalStation).setDepartureStation(departureStation).build());
        }

        private static final class FavoriteTravelQuery {
            /**
             * Indexes 0 and 1 are the arrival name and slug, 2 and 3 the departure name and slug,
             * as read in getShortcuts.
             */
            public static final String[] projection = new String[]{
                    "suggested_travel_arrival_station_name",
                    "suggested_travel_arrival_station_slug",
                    "suggested_travel_departure_station_name",
                    "suggested_travel_departure_station_slug"
            };

            /**
             * Requests at most three suggested routes through count_limit.
             */
            public static Uri buildUri(String userId) {
                return DataContract.Users.buildSuggestedTravelsUri(userId).buildUpon()
                        .appendQueryParameter("count_limit", Integer.toString(3))
                        .build();
            }
        }
    }

    private interface UpdateListener {

        void onShortcutsUpdated(Context context, List<AbstractShortcut> shortcuts);
    }

    /**
     * Keeps exactly one pending trip-ended alarm matching the current next-trip shortcut.
     */
    private static final class AlarmScheduler implements UpdateListener {

        @Override
        public void onShortcutsUpdated(Context context, List<AbstractShortcut> shortcuts) {
            AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

            // Request code 0 and the same intent give the same PendingIntent identity every time,
            // which is what lets cancel remove the alarm set by a previous update.
            PendingIntent tripEndedIntent = PendingIntent.getBroadcast(context, 0, ShortcutsReceiver.createTripEndedIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(tripEndedIntent); // Cancel any previous alarm

            // With no next-trip shortcut the alarm stays cancelled, for example after the user id
            // was cleared.
            AbstractShortcut nextTripShortcut = OrderIdExtractor.from(shortcuts)
                    .filter(NextTripShortcut.nextTripMatcher)
                    .firstOrNull();
            // The instanceof test also rejects the null returned when no shortcut matched.
            if (nextTripShortcut instanceof NextTripShortcut) {
                long departureTime = ((NextTripShortcut) nextTripShortcut).getDepartureTime();
                // RTC does not wake the device; the broadcast is delivered at the stored time or
                // when the device next wakes.
                alarmManager.setExact(AlarmManager.RTC, departureTime, tripEndedIntent);
            }
        }
    }

    /**
     * Result of a shortcut's availability rule: enabled, or disabled with an optional message
     * resource.
     */
    private static final class Availability {

        public static final Availability ENABLED = new Availability(true);
        public static final Availability DISABLED = new Availability(false);

        private final boolean enabled;
        /**
         * -1 means no message; any positive value is a string resource id.
         */
        private final int disabledMessageRes;

        private Availability(boolean enabled) {
            this(enabled, -1);
        }

        private Availability(boolean enabled, int disabledMessageRes) {
            this.enabled = enabled;
            this.disabledMessageRes = disabledMessageRes;
        }

        public static Availability disabledWithMessage(int disabledMessageRes) {
            return new Availability(false, disabledMessageRes);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean hasDisabledMessage() {
            // Resource ids are positive, so only real ids count as a message.
            return disabledMessageRes > 0;
        }

        /**
         * Callers must check hasDisabledMessage first, as updateShortcuts does, or this throws
         * NoSuchElementException.
         */
        public String getDisabledMessage(Context context) {
            if (!hasDisabledMessage()) {
                throw new NoSuchElementException("No disabled message present");
            }
            return context.getString(disabledMessageRes);
        }
    }
}
