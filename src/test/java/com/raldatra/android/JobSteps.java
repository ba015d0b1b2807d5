/*
 * Holds the shared steps of the job tests. It creates a passenger through the API, runs a full
 * user sync the way the sync service would, and steps the main looper until a condition holds. It
 * also searches a view tree for text or views depth first. sync() sets WorkManager up and clears
 * the last sync time before calling the adapter directly, and the text helpers all rely on first()
 * for the tree walk.
 */
package com.raldatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.PassengerRequest2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncAdapter;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.util.date.DateComponents;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Steps the job tests share: a user sync run as the sync service runs it, waiting on the main looper, and looking
 * through a screen's views.
 */
final class JobSteps {

    private JobSteps() {
    }

    /** A passenger of the user's, Zoe Martin, born 4 May 1990, made on the server through the app's API; her id. */
    static String newPassenger(Account2 account) throws java.io.IOException {
        // The call is synchronous; the new passenger's id comes from the response body's passenger
        // object.
        return account.getApiService().createPassenger(PassengerRequest2.builder().setFirstName("Zoe")
                .setLastName("Martin").setBirthdate(DateComponents.ofDate(1990, 5, 4)).build()).execute().body().passenger.id;
    }

    /**
     * Runs one user sync synchronously on the test thread, then runs the main looper so that the
     * work the sync posted is done before the caller asserts.
     */
    static void sync(Account2 account) {
        // The sync hands the companion work to WorkManager.
        TripsFixture.initWorkManager();
        // A full user download, as runSync does for a full spec: what the server holds, not only what
        // changed since the last run (changes within the same second would be missed).
        account.setLastUserSyncSince(null);
        Bundle extras = new Bundle();
        // The extras SyncRequests.requestUserSync gives the sync framework.
        extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The spec travels as bits under the extra key the adapter reads, so the run is limited to
        // user data.
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.userSpec().toBits());
        // onPerformSync is called directly with a framework account built from the account name;
        // the SyncResult is new and is not read afterwards.
        new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(
                new android.accounts.Account(account.getAccountName(), "com.raldatra"), extras,
                ProviderContract.baseSegment, null, new SyncResult());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp's threads). */
    static void waitUntil(BooleanSupplier condition) {
        // Delegates to TripsFixture.waitFor with a fixed description, so a timeout names "the
        // screen" whatever the condition was.
        TripsFixture.waitFor("the screen", condition);
    }

    static boolean showsText(Activity activity, String text) {
        // Searches the whole window, from its decor view.
        return showsText(activity.getWindow().getDecorView(), text);
    }

    static boolean showsText(View view, String text) {
        // Both the matching view and its ancestors must be visible, since isShown checks the whole
        // chain.
        return first(view, v -> v.isShown() && hasText(v, text)) != null;
    }

    /** Whether the view or one below it holds the text, shown or not (a list row its adapter built). */
    static boolean holdsText(View view, String text) {
        return first(view, v -> hasText(v, text)) != null;
    }

    private static boolean hasText(View view, String text) {
        // The match is a case-sensitive substring: "Zoe" also matches "Zoe Martin".
        return view instanceof TextView && ((TextView) view).getText().toString().contains(text);
    }

    /** The first shown view of the type in the tree, or null. */
    static <T extends View> T firstOf(View view, Class<T> type) {
        // type.cast of null returns null, so no match gives null instead of a ClassCastException.
        return type.cast(first(view, v -> type.isInstance(v) && v.isShown()));
    }

    /** The first view of the tree (the view itself, then its children depth first) that passes the test, or null. */
    static View first(View view, Predicate<View> test) {
        // The view itself is tested before its children, giving a pre-order walk that returns the
        // first match found.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recursion goes as deep as the tree; the first child subtree holding a match ends
                // the search.
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
