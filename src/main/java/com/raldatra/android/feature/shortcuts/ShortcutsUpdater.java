/*
 * Brings the system's shortcuts in line with the current account. update treats a null or empty
 * account as logged out. It loads dynamic shortcuts from the sources, capped at the per-activity
 * maximum, and replaces the system's dynamic shortcuts only when the set differs. It then hands
 * that list to the listeners and enables or disables each pinned shortcut by its resolveState. The
 * dynamic list is computed first because both the listeners and the pinned-shortcut checks take it
 * as input.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.TextUtils;

import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Consumer;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Updates shortcuts (dynamic and pinned). */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ShortcutsUpdater {

    private static final String TAG = Logger.truncateTag("ShortcutsService");

    // Sources are queried in this order. Because loadShortcuts truncates from the end, next-trip
    // items fill the available slots before favourites do.
    private static final List<ShortcutSource> sources =
            ListUtils.<ShortcutSource>unmodifiableListOf(new NextTripShortcuts(), new FavoriteTravelShortcuts());

    private static final List<ShortcutListener> listeners =
            ListUtils.<ShortcutListener>unmodifiableListOf(new ShortcutScheduler());

    private final Context context;

    private ShortcutManager shortcutManager;

    public ShortcutsUpdater(Context context) {
        this.context = context;
        // The ShortcutManager is fetched once and reused for every later update call.
        shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    private void notifyListeners(final List<ShortcutItem> dynamicShortcuts) {
        Stream.of(listeners).forEach(new Consumer<ShortcutListener>() {
            @Override
            public void accept(ShortcutListener shortcutListener) {
                shortcutListener.apply(context, dynamicShortcuts);
            }
        });
    }

    // The sets ignore order as well as duplicates. For example, [A, B] against [B, A, A] counts as
    // the same, so no update is sent.
    private boolean sameShortcuts(List<ShortcutItem> currentShortcuts, List<ShortcutItem> newShortcuts) {
        // the hash set removes duplicate while equals implementation is still checked.
        Set<ShortcutItem> firstShortcuts = new HashSet<>(currentShortcuts);
        Set<ShortcutItem> secondShortcuts = new HashSet<>(newShortcuts);
        return firstShortcuts.equals(secondShortcuts);
    }

    private List<ShortcutItem> loadShortcuts(final String accountName) {
        return Stream.of(sources)
                .flatMap(new Mapper<ShortcutSource, List<ShortcutItem>>() {
                    @Override
                    public List<ShortcutItem> apply(ShortcutSource shortcutSource) {
                        return shortcutSource.load(context, accountName);
                    }
                })
                .limit(shortcutManager.getMaxShortcutCountPerActivity())
                .collect(Collectors.<ShortcutItem>toList());
    }

    /** Updates the current dynamic shortcuts. */
    private List<ShortcutItem> updateDynamicShortcuts(String accountName, boolean loggedIn) {
        final List<ShortcutItem> shortcuts;
        if (loggedIn) {
            shortcuts = loadShortcuts(accountName);
        } else {
            // When logged out the target list is empty, so any existing dynamic shortcuts differ
            // from it and get cleared.
            shortcuts = Collections.emptyList();
        }

        // Comparing first means an unchanged set makes no setDynamicShortcuts call. The system may
        // rate-limit that call and then returns false.
        if (!sameShortcuts(getDynamicShortcuts(), shortcuts)) {
            Logger.logDebug(TAG, "Setting new dynamic shortcuts…");
            if (!shortcutManager.setDynamicShortcuts(Stream.of(shortcuts).map(new Mapper<ShortcutItem, ShortcutInfo>() {
                        @Override
                        public ShortcutInfo apply(ShortcutItem shortcutItem) {
                            return shortcutItem.toShortcutInfo(context);
                        }
                    })
                    .collect(Collectors.<ShortcutInfo>toList()))) {
                Logger.logDebug(TAG, "Rate limit has been reached. Update has failed…");
            }
        }

        // The intended list is returned even if the system call failed, so listeners and pinned
        // resolution work from what was loaded, not from what the system stored.
        return shortcuts;
    }

    /** Updates the current pinned shortcuts. */
    private void updatePinnedShortcuts(boolean loggedIn, List<ShortcutItem> dynamicShortcuts) {
        List<ShortcutItem> pinnedShortcuts = getPinnedShortcuts();

        for (ShortcutItem shortcutItem : pinnedShortcuts) {
            List<String> ids = Collections.singletonList(shortcutItem.getId());
            // Each pinned shortcut decides its own state against the login flag and the new
            // dynamic list.
            ShortcutAvailability shortcutAvailability = shortcutItem.resolveState(loggedIn, dynamicShortcuts);
            if (shortcutAvailability.isEnabled()) {
                shortcutManager.enableShortcuts(ids);
            } else if (shortcutAvailability.hasDisabledMessage()) {
                // from enabled to disabled
                shortcutManager.enableShortcuts(ids);
                // Both disabling branches enable first and then disable, leaving the shortcut
                // disabled; only this branch passes a user-visible message.
                shortcutManager.disableShortcuts(ids, shortcutAvailability.getDisabledMessage(context));
            } else {
                // from enabled to disabled
                shortcutManager.enableShortcuts(ids);
                shortcutManager.disableShortcuts(ids);
            }
        }
    }

    private List<ShortcutItem> getDynamicShortcuts() {
        // Conversion goes through fromShortcutInfo. A stored shortcut without a known type id
        // throws IllegalArgumentException and stops the whole update.
        return Stream.of(shortcutManager.getDynamicShortcuts())
                .map(ShortcutItem.FROM_SHORTCUT_INFO)
                .collect(Collectors.<ShortcutItem>toList());
    }

    private List<ShortcutItem> getPinnedShortcuts() {
        return Stream.of(shortcutManager.getPinnedShortcuts())
                .map(ShortcutItem.FROM_SHORTCUT_INFO)
                .collect(Collectors.<ShortcutItem>toList());
    }

    /** Updates all shortcuts for the given {@code account name}. */
    public void update(String accountName) {
        // A null or empty account name both count as logged out.
        boolean loggedIn = !TextUtils.isEmpty(accountName);
        // Order matters: the dynamic list must exist before listeners are notified and before
        // pinned shortcuts are resolved against it.
        List<ShortcutItem> dynamicShortcuts = updateDynamicShortcuts(accountName, loggedIn);
        notifyListeners(dynamicShortcuts);
        updatePinnedShortcuts(loggedIn, dynamicShortcuts);
    }
}
