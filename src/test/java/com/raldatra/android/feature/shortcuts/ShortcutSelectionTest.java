/*
 * Exercises the two kinds of app shortcut, NextTripShortcut and FavoriteTravelShortcut, on the
 * Robolectric runtime. The first test passes resolveState whether a user is signed in and the
 * current list of shortcut items. It then reads back the enabled state and the disabled message
 * from resources. The second test publishes each item as a ShortcutInfo and rebuilds it through
 * ShortcutItem.fromShortcutInfo, checking that the kind and id survive the round trip.
 */
package com.raldatra.android.feature.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutSelectionTest {

    /**
     * A real application context is used so getString resolves the app's disabled-message strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One intent is shared by all shortcuts, since the tests check ids and kinds, not where a
     * shortcut leads.
     */
    private final Intent intent = new Intent(Intent.ACTION_VIEW);

    @Test
    public void nextTripIsDisabledWithoutUserOrTripAndAvailableWithOne() {
        // 1000L is the departure time, which the rebuilt copy in the second test does not keep.
        NextTripShortcut nextTrip = new NextTripShortcut("Next trip long", "Next trip", intent, R.drawable.ic_shortcut_ticket, 1000L);
        FavoriteTravelShortcut favorite = new FavoriteTravelShortcut("fav:1", "Paris Lyon", "Paris", intent, R.drawable.ic_shortcut_search);
        List<ShortcutItem> withTrip = Arrays.asList(favorite, nextTrip);

        // With no user signed in, the shortcut is disabled with the no-user message even though a
        // next trip is in the list.
        ShortcutAvailability noUser = nextTrip.resolveState(false, withTrip);
        assertFalse(noUser.isEnabled());
        assertEquals(context.getString(R.string.ui_shortcut_nextTrip_disabledMessage_noUser), noUser.getDisabledMessage(context));

        // The user is signed in, but the list holds only the favorite, so there is no trip and the
        // no-trip message is given.
        ShortcutAvailability noTrip = nextTrip.resolveState(true, Collections.<ShortcutItem>singletonList(favorite));
        assertFalse(noTrip.isEnabled());
        assertEquals(context.getString(R.string.ui_shortcut_nextTrip_disabledMessage_noTrip), noTrip.getDisabledMessage(context));

        assertTrue(nextTrip.resolveState(true, withTrip).isEnabled());
        // A favorite also needs a signed-in user, but unlike the next trip it needs nothing in the
        // list.
        assertFalse(favorite.resolveState(false, withTrip).isEnabled());
        assertTrue(favorite.resolveState(true, Collections.<ShortcutItem>emptyList()).isEnabled());
    }

    @Test
    public void publishedShortcutsAreReadBackAsTheirOwnKind() {
        ShortcutInfo nextTripInfo = new NextTripShortcut("Next trip long", "Next trip", intent, R.drawable.ic_shortcut_ticket, 1000L).toShortcutInfo(context);
        ShortcutInfo favoriteInfo = new FavoriteTravelShortcut("fav:1", "Paris Lyon", "Paris", intent, R.drawable.ic_shortcut_search).toShortcutInfo(context);

        ShortcutItem nextTrip = ShortcutItem.fromShortcutInfo(nextTripInfo);
        ShortcutItem favorite = ShortcutItem.fromShortcutInfo(favoriteInfo);

        assertTrue(nextTrip instanceof NextTripShortcut);
        // The rebuilt next trip carries a fixed id, while the favorite keeps the id it was built
        // with.
        assertEquals("shortcut:nextTrip", nextTrip.getId());
        assertTrue(favorite instanceof FavoriteTravelShortcut);
        assertEquals("fav:1", favorite.getId());
        // A rebuilt next trip has no departure time of its own.
        assertEquals(-1L, ((NextTripShortcut) nextTrip).getDepartureTime());
    }
}
