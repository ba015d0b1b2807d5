/*
 * Displays one PNR through a PnrFragment. createPnrFragment builds its arguments from the first of
 * three sources that applies: a ticket deep link resolved against the local folders table for a
 * signed-in user, then an ACTION_VIEW content URI of the form pnrs/{id}/folders/{id}, then plain
 * extras from the static factories. The fragment is created once and the listener is attached to
 * it on each onCreate; selecting a PNR returns its id to the caller. getParentActivityIntent picks
 * the screen to navigate up to from the fragment's state and the intent, and otherwise falls back
 * to the base behaviour.
 */
package com.raldatra.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.net.UriUtils;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.DeepLinkFilters;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.util.uri.TicketsUriParser;
import com.raldatra.android.util.uri.UriParser;

import java.util.List;

/**
 * An {@link android.app.Activity activity} to display a PNR details.
 */
public final class PnrDetailsActivity extends BaseActivity {

    /**
     * Held so getParentActivityIntent can ask the displayed PNR for its inquiry and account
     * status; it is assigned in onCreate.
     */
    private PnrFragment pnrFragment;

    private final PnrFragment.Listener listener = new PnrFragment.Listener() {

        @Override
        public void onPnrSelected(String pnrId) {
            // Result code 30218 with the PNR id extra lets the caller know which PNR was picked
            // before this screen closes.
            setResult(30218, new Intent().putExtra("com.raldatra.android.extra.PNR_ID", pnrId));
            finish();
        }

    };

    public static Intent pnrDetailsIntent(Context context, TrackingContext trackingContext, String pnrId,
                                          boolean showLocalCurrency) {
        return new Intent(context, PnrDetailsActivity.class)
            .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", trackingContext)
            .putExtra("com.raldatra.android.extra.PNR_ID", pnrId)
            .putExtra("com.raldatra.android.extra.SHOW_LOCAL_CURRENCY", showLocalCurrency);
    }

    /**
     * Encodes both ids in a provider URI instead of extras; createPnrFragment recognises it
     * through PnrUris.isFolderUri. Such launches carry no tracking extra, so the fragment gets a
     * "tickets" path and false for the currency flag.
     */
    public static Intent pnrDetailsViewIntent(Context context, String pnrId, String folderId) {
        return new Intent(context, PnrDetailsActivity.class)
            .setAction(Intent.ACTION_VIEW)
            .setData(PnrUris.buildFolderUri(pnrId, folderId));
    }

    public static Intent pnrDetailsFocusBarcodeIntent(Context context, TrackingContext trackingContext, String pnrId,
                                                      String folderId, boolean showLocalCurrency) {
        // The factories chain: this one wraps pnrDetailsFolderIntent, which wraps
        // pnrDetailsIntent, so the extras accumulate on one intent, here tracking, PNR id,
        // currency flag, folder id and FOCUS_ON_BARCODE set to true.
        return pnrDetailsFolderIntent(context, trackingContext, pnrId, folderId, showLocalCurrency)
            .putExtra("com.raldatra.android.extra.FOCUS_ON_BARCODE", true);
    }

    public static Intent pnrDetailsOrderIntent(Context context, TrackingContext trackingContext, String pnrId,
                                               String folderId, String orderId, boolean showLocalCurrency) {
        // The order id is not handed to the fragment; only getParentActivityIntent reads it, to
        // navigate up to that order.
        return pnrDetailsFolderIntent(context, trackingContext, pnrId, folderId, showLocalCurrency)
            .putExtra("com.raldatra.android.extra.ORDER_ID", orderId);
    }

    public static Intent pnrDetailsFolderIntent(Context context, TrackingContext trackingContext, String pnrId,
                                                String folderId, boolean showLocalCurrency) {
        return pnrDetailsIntent(context, trackingContext, pnrId, showLocalCurrency)
            .putExtra("com.raldatra.android.extra.FOLDER_ID", folderId);
    }

    @Override
    protected int getNavigationMode() {
        return 3;
    }

    @Override
    public Intent getParentActivityIntent() {
        // Rules are tried in priority order: the fragment's inquiry, then an order id in the
        // intent, then the PNR's account ownership. A null at any step leaves the decision to the
        // next rule.
        if (pnrFragment != null) {
            String inquiryId = pnrFragment.getInquiryId();
            if (inquiryId != null) {
                return InquiryDetailsActivity.inquiryDetailsIntent(this, inquiryId);
            }

            String orderId = getIntent().getStringExtra("com.raldatra.android.extra.ORDER_ID");
            if (orderId != null) {
                return OrderActivity.orderIntent(this, orderId, new TrackingContext(TrackingPath.of("order")));
            }

            // A Boolean rather than a boolean, so null can skip this rule instead of forcing a
            // choice between the two home intents.
            Boolean isAccountPnr = pnrFragment.isAccountPnr();
            if (isAccountPnr != null) {
                // An account PNR goes up to the standard home intent; any other PNR goes to the
                // home variant for other PNRs.
                return isAccountPnr ? HomeActivity.createIntent(this) : HomeActivity.homeIntentForOtherPnr(this);
            }
        }

        // Reached when the fragment is not set yet or when none of the three rules applies.
        return super.getParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pnrFragment = (PnrFragment) fragmentManager.findFragmentByTag("fragment:pnr");
        if (pnrFragment == null) {
            pnrFragment = createPnrFragment();

            fragmentManager
                .beginTransaction()
                .add(R.id.content, pnrFragment, "fragment:pnr")
                .commit();
        }

        // Reattached on every creation, so a restored fragment reports selections to this activity
        // instance.
        pnrFragment.setListener(listener);
    }

    /**
     * @return The {@link PnrFragment fragment} to display the PNR associated to {@link #getIntent() this activity launch intent}.
     */
    private PnrFragment createPnrFragment() {
        Intent intent = getIntent();
        PnrFragment fragment = null;

        Account2 account = getAccount();
        // The deep-link lookup filters rows by user id, so it runs only for a signed-in account;
        // otherwise fragment stays null and the later branches decide.
        if (account.isSignedIn()) {
            if (DeepLinkFilters.ticketDetailFilter.match(getContentResolver(), intent, false, null) > 0) {
                fragment = findPnrFromUri(intent.getData(), account.getUserId());
            }
        }

        // Only tried when the deep link produced nothing; an ACTION_VIEW intent whose data is not
        // a folder URI falls through to the extras.
        if (fragment == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (PnrUris.isFolderUri(data)) {
                // Folder URIs carry no tracking or currency data, so a fixed "tickets" path and
                // false are used.
                return PnrFragment.newInstance(new TrackingContext(TrackingPath.of("tickets")),
                    PnrUris.getPnrId(data), PnrUris.getFolderId(data), false);
            }
        }

        if (fragment != null) {
            return fragment;
        }

        // Fallback for intents built by the static factories; a missing extra yields a null id or
        // a false flag.
        TrackingContext trackingContext = intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING");
        String pnrId = intent.getStringExtra("com.raldatra.android.extra.PNR_ID");
        String folderId = intent.getStringExtra("com.raldatra.android.extra.FOLDER_ID");
        boolean focusOnBarcode = intent.getBooleanExtra("com.raldatra.android.extra.FOCUS_ON_BARCODE", false);
        boolean showLocalCurrency = intent.getBooleanExtra("com.raldatra.android.extra.SHOW_LOCAL_CURRENCY", false);
        return PnrFragment.newInstanceFromIntent(trackingContext, pnrId, folderId, focusOnBarcode, showLocalCurrency);

    }

    /**
     * @return The {@link PnrFragment fragment} to display the PNR associated to the provided <code>uri</code> if it's
     *         in the local database, <code>null</code> otherwise.
     */
    private PnrFragment findPnrFromUri(Uri uri, String userId) {
        UriParser<TicketsUriParser.TicketsResult> uriParser = new TicketsUriParser();
        // With a null default, a URI that does not parse gives a null result and the query is
        // skipped.
        TicketsUriParser.TicketsResult result = uriParser.parseOrDefault(uri, null);

        if (result != null) {
            Cursor cursor = null;

            try {
                String pnrId = null;
                String folderId = null;

                // A direction in the link narrows the match to one folder direction; without it,
                // every folder under the public token matches, and only one row is read.
                if (result.direction != null) {
                    // The argument order must follow the placeholders in SELECTION_FOLDER: user
                    // id, public token (the link's reference), then the direction's stored value.
                    String[] args = new String[]{ userId, result.reference, Direction.toValue(result.direction) };

                    cursor = getContentResolver().query(ProviderContract.Folders.foldersUri, PnrQuery.PROJECTION,
                        PnrQuery.SELECTION_FOLDER, args, null);
                } else {
                    String[] args = new String[]{ userId, result.reference };

                    cursor = getContentResolver().query(ProviderContract.Folders.foldersUri, PnrQuery.PROJECTION,
                        PnrQuery.SELECTION_PNR_TOKEN, args, null);
                }

                if (CursorUtils2.hasRows(cursor)) {
                    // Indexes follow PnrQuery.PROJECTION: 0 is pnr_id and 2 is folder_id;
                    // folder_direction at 1 is selected but not read.
                    pnrId = cursor.getString(0);
                    folderId = cursor.getString(2);
                    return PnrFragment.newInstance(new TrackingContext(TrackingPath.of("tickets")),
                        pnrId, folderId, false);
                }
            } finally {
                // Runs on the early return inside try as well, so the cursor is closed on every
                // path.
                CursorUtils2.closeQuietly(cursor);
            }
        }

        // Null tells createPnrFragment to try the ACTION_VIEW and extras paths instead.
        return null;
    }

    /**
     * Columns and selections for the folders query. SqlHelper.and joins the conditions, and
     * SELECTION_FOLDER builds on SELECTION_PNR_TOKEN, so its first two placeholders stay user id
     * and public token.
     */
    private interface PnrQuery {

        String[] PROJECTION = new String[]{
            "pnr_id",
            "folder_direction",
            "folder_id"
        };

        String SELECTION_PNR_TOKEN = SqlHelper.and(
            "user_id = ?",
            "pnr_public_token = ?");

        String SELECTION_FOLDER = SqlHelper.and(
            SELECTION_PNR_TOKEN,
            "folder_direction = ?");

    }

    /**
     * A helper class to retrieve information from {@link ProviderContract provider} URIs.
     */
    private static final class PnrUris {

        /**
         * Builds a URI to query a folder based on its <code>id</code>.
         *
         * @param pnrId The folder PNR id.
         * @param folderId The folder id.
         * @return The built URI.
         */
        public static Uri buildFolderUri(String pnrId, String folderId) {
            // For PNR id P and folder id F this yields the authority URI followed by
            // pnrs/P/folders/F, the shape isFolderUri accepts.
            return ProviderContract.authorityUri.buildUpon()
                .appendPath("pnrs")
                .appendPath(pnrId)
                .appendPath("folders")
                .appendPath(folderId)
                .build();
        }

        /**
         * @return <code>true</code> if the provided <code>uri</code> references a folder, <code>false</code> otherwise.
         */
        public static boolean isFolderUri(Uri uri) {
            // The authority must equal ProviderContract.baseSegment and the scheme must be
            // content; any other URI is rejected before the path is looked at.
            if (ProviderContract.baseSegment.equals(uri.getAuthority()) && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                List<String> pathSegments = uri.getPathSegments();
                // Exactly four segments with pnrs at 0 and folders at 2, so indexes 1 and 3 hold
                // the ids read by getPnrId and getFolderId.
                return (pathSegments.size() == 4) &&
                    "pnrs".equals(pathSegments.get(0)) &&
                    "folders".equals(pathSegments.get(2));
            }

            return false;
        }

        /**
         * @param uri A URI matching the following structure <code>/pnrs/%PNR_ID%/folders/%FOLDER_ID%</code>.
         * @return The <code>%PNR_ID%</code> segment of a folder URI.
         */
        public static String getPnrId(Uri uri) {
            return UriUtils.getPathSegment(uri, 1);
        }

        /**
         * @param uri A URI matching the following structure <code>/pnrs/%PNR_ID%/folders/%FOLDER_ID%</code>.
         * @return The <code>%FOLDER_ID%</code> segment of a folder URI.
         */
        public static String getFolderId(Uri uri) {
            return UriUtils.getPathSegment(uri, 3);
        }

    }

}
