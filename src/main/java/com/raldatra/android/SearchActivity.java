/*
 * Opens a train search from an intent extra or a results deep link, shows the outward and then the
 * inward result list, and leads the user through a chain of booking requirement screens before
 * booking. The steps are passenger names, phone or document numbers, ages, identification
 * documents, birth dates and management information. A result fragment added without a view holds
 * the shared state that the requirement checks read: results, chosen folder ids, collected
 * document options, the management form and its answers. When a search starts, countRequirements
 * fixes the total number of steps. Each step's listener pops its screen and calls refreshFragments
 * again, until no step is open and the visible result fragment is told that the requirements are
 * fulfilled. On recreation, onCreate finds the existing fragments by tag and binds their listeners
 * again.
 */
package com.raldatra.android;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.feature.app_indexing.TrainIndexer;
import com.raldatra.android.feature.management_information.ManagementInformationFragment;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.http.model.request.KeyValuePair;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.model.DocumentSelection;
import com.raldatra.android.model.Order;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.DeepLinkFilters;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.util.uri.ResultsUriParser;
import com.raldatra.android.util.uri.SearchQuery;
import com.raldatra.android.util.uri.SearchUriBuilder;
import com.raldatra.android.util.uri.UriParser;
import com.raldatra.android.widget.DiscardDoneBar;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it runs through a subclass; putSearchParams writes the extras that readSearchParams
 * and readTrackingSource read back.
 */
public abstract class SearchActivity extends BaseActivity {

    /**
     * SQL ORDER BY in three tiers. Rank 2 goes to the account holder's own passenger: either an
     * organization user's ego passenger that is not a peer, or a passenger whose joined first and
     * last names match the user's in either order. For example, user "Ana" "Silva" matches a
     * passenger with first name "Silva" and last name "Ana", since last||first gives "AnaSilva".
     * Rank 1 goes to other non-peer passengers and 0 to peers, sorted descending. Inside a rank,
     * organization users sort by last then first name and others by display name; passenger_id
     * breaks ties.
     */
    static final String PASSENGER_SORT_ORDER = "CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) THEN 2 WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, passenger_id ASC";

    /**
     * Past the early return in onCreate this is non-null and passed isComplete, which later
     * methods rely on when they read its fields without checks.
     */
    private Order searchParams;
    /**
     * Built by readTrackingSource with a "results" segment appended, and handed to each
     * requirement screen except the names screen.
     */
    private TrackingContext trackingSource;
    private SearchResultFragment outwardResultFragment;
    private SearchResultFragment inwardResultFragment;
    /**
     * True only when orderState, locale and country are all set; it selects which factory
     * showInwardResult uses.
     */
    private boolean hasExtendedSearch;
    /**
     * Added in onCreate without a container view. It keeps the state that the requirement checks
     * read: the options map, management form fields, stored answers and folder ids.
     */
    private SearchResultsFragment dataFragment;
    private PassengerBirthDateFragment birthDateFragment;
    private PassengerIdentificationFragment documentsFragment;
    private PassengerNamesFragment passengerNamesFragment;
    private PassengerPhoneFragment phoneFragment;
    private ManagementInformationFragment managementInfoFragment;
    private BookingDetailsFragment bookingDetailsFragment;
    private List<Passenger> passengers;
    /**
     * Total steps counted when a search starts, used as the denominator for step numbering. It is
     * saved across recreation and reset to 0 when all steps are done or a step is discarded.
     */
    private int bookingRequirementsCount;
    private Metadata metadataRepository;
    private TrainIndexer appIndexing;

    /**
     * Rows follow CardColumns.PROJECTION, so column 3 is card_reference and column 2 is
     * card_is_selected. A row with a null reference is dropped. Otherwise it is kept when the
     * metadata knows the card and it isn't hidden, or when the card is selected.
     * metadataRepository must be set before this runs, which onCreate ensures by loading it before
     * readSearchParams.
     */
    private final CursorPredicate passengerFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int position) {
            String cardId = cursor.getString(3);
            if (cardId != null) {
                Metadata.CardMetadata card = metadataRepository.getCard(cardId);
                return (card != null && !card.isHidden()) || CursorUtils.getBoolean(cursor, 2);
            }
            return false;
        }
    };

    /**
     * Only fills id, name and slug, for building the home deep link in onCreate.
     */
    private Station createStation(String id, String name, String code) {
        final Station station = new Station();
        station.id = id;
        station.name = name;
        station.slug = code;
        return station;
    }

    /**
     * Returns null when the link doesn't parse. A logged-in user's selected passengers and their
     * cards give passengerIds and a parallel contactIds list with one list of filtered card ids
     * per passenger. Logged out, or with no rows, both stay null.
     */
    private Order parseSearchUri(Uri uri) {
        final UriParser<SearchQuery> parser = new ResultsUriParser(this);
        SearchQuery query = parser.parseOrDefault(uri, null);
        if (query == null) {
            return null;
        }

        final List<String> passengerIds;
        final List<List<String>> contactIds;

        if (getAccount().isLoggedIn()) {
            Cursor cursor = null;
            try {
                // Uses the same sort order as loadPassengers, so the ids keep the order in which
                // the passengers are later listed.
                cursor = getContentResolver().query(
                        ProviderContract.Users.passengersUriFiltered(getAccount().getUserId(), true),
                        CardColumns.PROJECTION,
                        "passenger_is_selected = 1",
                        null,
                        PASSENGER_SORT_ORDER);

                if (CursorUtils2.isEmpty(cursor)) {
                    passengerIds = null;
                    contactIds = null;
                } else {
                    // The SectionCursor on column 0 (passenger_id) makes getStrings(0) yield one
                    // id per section. The mapper then reads each section's own rows for its cards.
                    final CursorQuery q = CursorQuery.of(new SectionCursor(cursor, 0));
                    passengerIds = q.getStrings(0);
                    contactIds = q.map(new CursorMapper<List<String>>() {
                        @Override
                        public List<String> map(Cursor cursor) {
                            // From each section keeps only rows passing passengerFilter and
                            // collects column 1 (card_id); a passenger with no passing card gets
                            // an empty list.
                            return CursorQuery.of(((SectionCursor) cursor).getSectionCursor())
                                    .filter(3, passengerFilter)
                                    .getStrings(1);
                        }
                    });
                }

            } finally {
                // In finally so the cursor is released even when reading or mapping throws.
                CursorUtils2.closeQuietly(cursor);
            }
        } else {
            passengerIds = null;
            contactIds = null;
        }

        Order.Builder builder = new Order.Builder();

        // A missing station leaves that end unset on the builder; onCreate then tests the built
        // Order with isComplete and falls back to home.
        Station origin = query.origin;
        if (origin != null) {
            builder.setDeparture(origin.id, origin.name, origin.slug, origin.parentSlug);
        }

        Station destination = query.destination;
        if (destination != null) {
            builder.setLocation(destination.id, destination.name, destination.slug, destination.parentSlug);
        }

        DateComponents departureDate = query.departureDate;
        // A link without a departure date searches from today; the return date is passed through
        // and may stay null.
        if (departureDate == null) {
            departureDate = DateComponents.now();
        }

        return builder.setDepartureDate(departureDate)
                .setArrivalDate(query.returnDate)
                .setPassengerIds(passengerIds)
                .setContactIds(contactIds)
                .build();
    }

    /**
     * putExtra returns the same intent, so callers can chain this into startActivity.
     */
    public static Intent putSearchParams(Intent intent, Order searchParams, TrackingContext trackingSource) {
        return intent.putExtra(Extra.SEARCH_PARAMS, searchParams)
                .putExtra(Extra.SOURCE_TRACKING, trackingSource);
    }

    /**
     * Builds an IN clause over the ids and maps each row with Passenger.FROM_CURSOR in
     * PASSENGER_SORT_ORDER. A null cursor gives an empty list. It runs in onCreate and again after
     * the names, phone and birth date steps, so the checks see rows saved by those screens.
     */
    private List<Passenger> loadPassengers(List<String> passengerIds) {
        String selection = SqlHelper.inClause("passenger_id", passengerIds);
        Cursor cursor = getContentResolver().query(
                ProviderContract.Users.passengersUriFiltered(getAccount().getUserId(), false),
                PassengerColumns.PROJECTION,
                selection,
                null,
                PASSENGER_SORT_ORDER);

        if (cursor == null) {
            return Collections.emptyList();
        }

        List<Passenger> passengers = CursorQuery.of(cursor).toList(Passenger.FROM_CURSOR);

        cursor.close();
        return passengers;
    }

    /** The organization's management information form, as the sync stored it: the booking's last step asks it. */
    private void loadManagementInformation(String organizationId) {
        // Try-with-resources closes the cursor. With no row, dataFragment keeps its previous form,
        // and hasPendingRequirements sees no management step.
        try (Cursor cursor = getContentResolver().query(ProviderContract.Organizations.forId(organizationId),
                new String[]{"organization_management_information", "organization_name"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is parsed as a JSON FormField array and stored with the organization
                // name. getPassengers returns it later for hasPendingRequirements.
                dataFragment.setPassengers(ApiClient.JsonParser.fromJson(cursor.getString(0), FormField[].class), cursor.getString(1));
            }
        }
    }

    /**
     * A deep link matching the results filter clears the shared result caches and is parsed. Any
     * other intent yields the SEARCH_PARAMS extra, which may be null and then sends onCreate to
     * home.
     */
    private Order readSearchParams(Intent data) {
        if (DeepLinkFilters.resultsFilter.match(getContentResolver(), data, false, null) > 0) {
            SearchResultsFragment.clearCaches();

            Uri uri = data.getData();
            return parseSearchUri(uri);
        }

        final Intent intent = data;
        return (Order) intent.getParcelableExtra(Extra.SEARCH_PARAMS);
    }

    /**
     * Runs when a search starts and fixes the total step count. Document selection counts once per
     * selectable document rule, the other steps once each. For example, if names are needed, two
     * document rules are selectable and management info is pending, the total is 1+2+1=4.
     * refreshFragments then finds the same 4 open, so the first screen shows step 0 of 4.
     */
    private void countRequirements() {
        DocumentSelection documentSelection = new DocumentSelection(dataFragment, IdentificationDocumentMetadata.get(this));
        Map<CarrierDocumentRule, List<Identification>> options = dataFragment.getOptionsMap();

        boolean needsNames = documentSelection.hasAnyDocument(passengers);
        boolean needsDocumentNumbers = documentSelection.hasDocumentsWithName(passengers);
        boolean needsAges = documentSelection.canSelectAll(passengers);
        boolean needsSelectedDocuments = documentSelection.hasUnselectedPassengers(passengers, options);
        // Birth dates are only a separate step when the ages step isn't already shown, since both
        // use the birth date screen.
        boolean needsBirthdates = (!needsAges) && documentSelection.hasMissingDocuments(passengers);

        bookingRequirementsCount = 0;
        if (needsNames) {
            bookingRequirementsCount++;
        }

        if (needsDocumentNumbers) {
            bookingRequirementsCount++;
        }

        if (needsAges) {
            bookingRequirementsCount++;
        }

        if (needsSelectedDocuments) {
            bookingRequirementsCount += documentSelection.getSelectablePassengers().size();
        }

        if (needsBirthdates) {
            bookingRequirementsCount++;
        }

        if (hasPendingRequirements()) {
            bookingRequirementsCount++;
        }

        refreshFragments(false);
    }

    /**
     * Recomputes which steps are still open and numbers the current one as total minus open. After
     * names are done in the 4-step example, 3 remain, so currentStep is 1. The first open step is
     * shown in a fixed order: names, phone, ages, documents, birth dates, management info. With
     * none open it resets the total and notifies the result fragment. A true cancelAges drops the
     * optional birth date step.
     */
    private void refreshFragments(boolean cancelAges) {
        DocumentSelection documentSelection = new DocumentSelection(dataFragment, IdentificationDocumentMetadata.get(this));
        Map<CarrierDocumentRule, List<Identification>> options = dataFragment.getOptionsMap();

        boolean needsNames = documentSelection.hasAnyDocument(passengers);
        boolean needsDocumentNumbers = documentSelection.hasDocumentsWithName(passengers);
        boolean needsAges = documentSelection.canSelectAll(passengers);
        boolean needsSelectedDocuments = documentSelection.hasUnselectedPassengers(passengers, options);
        boolean needsBirthdates = (!needsAges) && (!cancelAges) && documentSelection.hasMissingDocuments(passengers);
        boolean needsManagementInfo = hasPendingRequirements();

        int getStepCount;
        List<CarrierDocumentRule> documents;
        getStepCount = 0;

        if (needsNames) {
            getStepCount++;
        }

        if (needsDocumentNumbers) {
            getStepCount++;
        }

        if (needsAges) {
            getStepCount++;
        }

        if (needsSelectedDocuments) {
            documents = documentSelection.getSelectablePassengers();
            getStepCount += documents.size();
        } else {
            documents = null;
        }

        if (needsBirthdates) {
            getStepCount++;
        }

        if (needsManagementInfo) {
            getStepCount++;
        }

        int currentStep = bookingRequirementsCount - getStepCount;

        // Every step screen receives the same ids, in the order loadPassengers returned them.
        List<String> ids = Stream.of(passengers)
                .map(BaseModel.idExtractor())
                .collect(Collectors.toList());
        if (needsNames) {
            showPassengerNames(bookingRequirementsCount, currentStep, ids);
        } else if (needsDocumentNumbers) {
            // The phone screen is told whether several documents apply, through
            // hasMultipleDocuments.
            showPassengerPhone(bookingRequirementsCount, currentStep, ids, documentSelection.hasMultipleDocuments());
        } else if (needsAges) {
            showBirthDates(bookingRequirementsCount, currentStep, ids, true);
        } else if (needsSelectedDocuments) {
            showIdentificationDocuments(bookingRequirementsCount, currentStep, ids, documents);
        } else if (needsBirthdates) {
            showBirthDates(bookingRequirementsCount, currentStep, ids, false);
        } else if (needsManagementInfo) {
            showManagementInfo(bookingRequirementsCount, currentStep);
        } else {
            // Reset before notifying, so the next search starts counting afresh.
            bookingRequirementsCount = 0;
            // The inward list takes precedence once it exists, since it is the later screen in the
            // flow.
            if (inwardResultFragment != null) {
                inwardResultFragment.onRequirementsFulfilled();
            } else {
                outwardResultFragment.onRequirementsFulfilled();
            }
        }
    }

    /**
     * Answers shouldSearch with the same checks as refreshFragments, without counting. The birth
     * date check lacks the !canSelectAll guard, which changes nothing in an OR, because when
     * canSelectAll holds the result is already true.
     */
    private boolean hasRequirements(boolean skipAges) {
        DocumentSelection documentSelection = new DocumentSelection(dataFragment, IdentificationDocumentMetadata.get(this));
        Map<CarrierDocumentRule, List<Identification>> options = dataFragment.getOptionsMap();

        return documentSelection.hasAnyDocument(passengers)
                || documentSelection.hasDocumentsWithName(passengers)
                || documentSelection.canSelectAll(passengers)
                || documentSelection.hasUnselectedPassengers(passengers, options)
                || (!skipAges && documentSelection.hasMissingDocuments(passengers))
                || hasPendingRequirements();
    }

    /**
     * True only for a non-null user with an organization. It gates the management information
     * lookup, restore and step.
     */
    private boolean isCardValid(User user) {
        return user != null && user.hasOrganization();
    }

    private boolean hasPassengerAssignments(List<KeyValuePair> passengerAssignments) {
        return passengerAssignments != null
                && !passengerAssignments.isEmpty();
    }

    /**
     * A null or empty form gives false, so an organization without form fields never opens the
     * management step.
     */
    private boolean hasBookingRequirements(FormField[] requirements) {
        return requirements != null
                && requirements.length > 0;
    }

    /**
     * The management step is open when the user has an organization, the form has at least one
     * field, and no answers (null or empty) are stored in dataFragment yet.
     */
    private boolean hasPendingRequirements() {
        final User user = getAccount().getUser();
        final List<KeyValuePair> passengerInfos = dataFragment.getPassengerInfos();
        final FormField[] formFields = dataFragment.getPassengers();
        return isCardValid(user)
               && hasBookingRequirements(formFields)
               && !hasPassengerAssignments(passengerInfos);
    }

    /**
     * Opened from onResultsEmpty of either result listener. An instance already found by tag is
     * not added again; only its book listener is bound again.
     */
    private void showBookingDetails() {
        final FragmentManager fm = getSupportFragmentManager();
        bookingDetailsFragment = (BookingDetailsFragment) fm.findFragmentByTag("fragment:bookingDetails");
        if (bookingDetailsFragment == null) {
            bookingDetailsFragment = BookingDetailsFragment.newInstance(searchParams, trackingSource);
            // pop all until root fragment
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The back stack entry lets handleBackPressed and onOptionsItemSelected pop this
            // screen to return to the empty root.
            fm.beginTransaction().addToBackStack("fragment:bookingDetails")
                    .replace(R.id.content, bookingDetailsFragment, "fragment:bookingDetails")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        bookingDetailsFragment.setBookListener(bookingDetailsListener);
    }

    /**
     * Opened from the outward list's onCoachSearch with the chosen outward id. It replaces the
     * content without a back stack entry, so popBackStack never returns to the outward list; back
     * goes through the result fragment instead.
     */
    private void showInwardResult(String folderIdSearched, String outwardId) {
        FragmentManager manager = getSupportFragmentManager();
        inwardResultFragment = (SearchResultFragment) manager.findFragmentByTag("fragment:inwardSearchResult");
        if (inwardResultFragment == null) {
            // The extended factory also passes order state, locale, country and the paid flag; the
            // short one omits them.
            if (hasExtendedSearch) {
                inwardResultFragment = SearchResultFragment.newInstance(folderIdSearched, outwardId,
                        searchParams.firstName,
                        searchParams.arrivalCode,
                        searchParams.passengerIds,
                        searchParams.orderState,
                        searchParams.locale,
                        searchParams.country,
                        searchParams.isPaid,
                        trackingSource,
                        searchParams.passengers);
            } else {
                inwardResultFragment = SearchResultFragment.newInstanceFromSearch(folderIdSearched, outwardId,
                        searchParams.firstName,
                        searchParams.arrivalCode,
                        searchParams.passengerIds,
                        trackingSource,
                        searchParams.passengers);
            }

            manager.beginTransaction().replace(R.id.content, inwardResultFragment, "fragment:inwardSearchResult")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        inwardResultFragment.setCallbacks(inwardResultListener);
    }

    /**
     * Reads organizationId from the account's user, which exists here, since refreshFragments
     * picks this step only when hasPendingRequirements saw a user with an organization.
     */
    private void showManagementInfo(int requirementsCount, int currentStep) {
        final FragmentManager fm = getSupportFragmentManager();
        managementInfoFragment = (ManagementInformationFragment) fm.findFragmentByTag("fragment:managementInfo");
        if (managementInfoFragment == null) {
            dataFragment.getLanguage();
            final String organizationId = getAccount().getUser().organizationId;
            managementInfoFragment = ManagementInformationFragment.newInstance(requirementsCount,
                    currentStep,
                    trackingSource,
                    dataFragment.getLanguage(),
                    organizationId);
            fm.beginTransaction().addToBackStack("fragment:managementInfo")
                    .replace(R.id.content, managementInfoFragment, "fragment:managementInfo")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        managementInfoFragment.setListener(managementInfoListener);
    }

    /**
     * Each show method reuses a fragment found by its tag. Otherwise it replaces the content and
     * pushes a back stack entry of the same name, so back and discard can pop it. The listener is
     * bound on every call.
     */
    private void showPassengerNames(int requirementsCount, int currentStep, List<String> ids) {
        final FragmentManager fm = getSupportFragmentManager();

        passengerNamesFragment = (PassengerNamesFragment) fm.findFragmentByTag("fragment:passengerNames");
        if (passengerNamesFragment == null) {
            passengerNamesFragment = PassengerNamesFragment.newInstance(requirementsCount, currentStep, ids);
            fm.beginTransaction().addToBackStack("fragment:passengerNames")
                    .replace(R.id.content, passengerNamesFragment, "fragment:passengerNames")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        passengerNamesFragment.setListener(passengerNamesListener);
    }

    private void showPassengerPhone(int requirementsCount, int currentStep, List<String> ids, boolean requiresDocuments) {
        final FragmentManager fm = getSupportFragmentManager();

        phoneFragment = (PassengerPhoneFragment) fm.findFragmentByTag("fragment:passengerPhone");
        if (phoneFragment == null) {
            // The phone screen gets a flag saying whether several documents apply.
            phoneFragment = PassengerPhoneFragment.newInstance(requirementsCount, currentStep, ids, requiresDocuments, trackingSource);
            fm.beginTransaction().addToBackStack("fragment:passengerPhone")
                    .replace(R.id.content, phoneFragment, "fragment:passengerPhone")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        phoneFragment.setListener(passengerPhoneListener);
    }

    /**
     * updateAll is true for the ages step over all passengers and false for the step that fills
     * missing birth dates.
     */
    private void showBirthDates(int requirementsCount, int currentStep, List<String> passengerIds, boolean updateAll) {
        FragmentManager manager = getSupportFragmentManager();

        birthDateFragment = (PassengerBirthDateFragment) manager.findFragmentByTag("fragment:passengersBirthDate");
        if (birthDateFragment == null) {
            birthDateFragment = PassengerBirthDateFragment.newInstance(requirementsCount, currentStep, passengerIds, updateAll, trackingSource);

            manager.beginTransaction().addToBackStack("fragment:passengersBirthDate")
                    .replace(R.id.content, birthDateFragment, "fragment:passengersBirthDate")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        birthDateFragment.setListener(birthDateListener);
    }

    /**
     * Receives the selectable document rules, the same list whose size countRequirements added to
     * the total.
     */
    private void showIdentificationDocuments(int requirementsCount,
                                             int currentStep,
                                             List<String> ids,
                                             List<CarrierDocumentRule> documents) {
        final FragmentManager fm = getSupportFragmentManager();

        documentsFragment = (PassengerIdentificationFragment) fm.findFragmentByTag("fragment:passengersIdentificationDocument");
        if (documentsFragment == null) {
            documentsFragment = PassengerIdentificationFragment.newInstance(requirementsCount, currentStep, ids, documents, trackingSource);
            fm.beginTransaction().addToBackStack("fragment:passengersIdentificationDocument")
                    .replace(R.id.content, documentsFragment, "fragment:passengersIdentificationDocument")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        documentsFragment.setDocumentsCallback(documentsListener);
    }

    /**
     * Called on resume and on each back stack change. When any requirement screen is visible it
     * sets display mode (2, 6) and stops at the first match; with none visible it does nothing.
     */
    private void dismissVisibleFragment() {
        if (passengerNamesFragment != null
                && passengerNamesFragment.isVisible()) {
            setDisplayMode(2, 6);
            return;
        }

        if (birthDateFragment != null
                && birthDateFragment.isVisible()) {
            setDisplayMode(2, 6);
            return;
        }

        if (phoneFragment != null
                && phoneFragment.isVisible()) {
            setDisplayMode(2, 6);
            return;
        }

        if (documentsFragment != null
                && documentsFragment.isVisible()) {
            setDisplayMode(2, 6);
            return;
        }

        if (managementInfoFragment != null
                && managementInfoFragment.isVisible()) {
            setDisplayMode(2, 6);
        }
    }

    public Fragment getDataFragment() {
        return dataFragment;
    }

    /**
     * Without an extra the path is just "results". With one, "results" is appended to the incoming
     * path and its label is kept.
     */
    public TrackingContext readTrackingSource(Intent intent) {
        TrackingContext as = intent.getParcelableExtra(Extra.SOURCE_TRACKING);
        if (as == null) {
            return new TrackingContext(TrackingPath.of("results"));
        }

        return new TrackingContext(as.getPath().append("results"), as.getLabel());
    }

    /**
     * Returns the inward list first, then the outward one, but only the one actually displayed. It
     * is null while a requirement or booking screen covers them, which lets back, discard and done
     * fall through to those screens.
     */
    public SearchResultFragment getResultFragment() {
        if (inwardResultFragment != null && inwardResultFragment.isDisplayed()) {
            return inwardResultFragment;
        }

        if (outwardResultFragment != null && outwardResultFragment.isDisplayed()) {
            return outwardResultFragment;
        }

        return null;
    }

    /**
     * The result list handles back itself. A requirement screen clears its partial input before
     * popping. The documents step also drops the collected options from dataFragment, so the next
     * pass asks for them again. Booking details pages back internally and pops only from its first
     * page.
     */
    @Override
    public boolean handleBackPressed() {
        SearchResultFragment resultFragment = getResultFragment();
        if (resultFragment != null) {
            return resultFragment.handleBackPressed();
        } else if (passengerNamesFragment != null && passengerNamesFragment.isDisplayed()) {
            passengerNamesFragment.clearPendingPassengers();
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (phoneFragment != null && phoneFragment.isDisplayed()) {
            phoneFragment.clearPhone();
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (birthDateFragment != null && birthDateFragment.isDisplayed()) {
            birthDateFragment.clearBirthDates();
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (documentsFragment != null && documentsFragment.isDisplayed()) {
            documentsFragment.clearDocuments();
            dataFragment.setOptions(null);
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (bookingDetailsFragment != null && bookingDetailsFragment.isDisplayed()) {
            if (!bookingDetailsFragment.goToPreviousPage()) {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        } else if (managementInfoFragment != null && managementInfoFragment.isDisplayed()) {
            getSupportFragmentManager().popBackStack();
            return true;
        }

        return super.handleBackPressed();
    }

    /**
     * Like back, but also resets bookingRequirementsCount, so the next search recounts from
     * scratch. Booking details isn't handled here.
     */
    @Override
    public void onDiscardClicked(DiscardDoneBar discardDoneBar) {
        super.onDiscardClicked(discardDoneBar);

        SearchResultFragment resultFragment = getResultFragment();
        if (resultFragment != null) {
            resultFragment.onDiscardClicked(discardDoneBar);
        } else if (phoneFragment != null && phoneFragment.isDisplayed()) {
            phoneFragment.clearPhone();
            getSupportFragmentManager().popBackStack();
            bookingRequirementsCount = 0;
        } else if (birthDateFragment != null && birthDateFragment.isDisplayed()) {
            birthDateFragment.clearBirthDates();
            getSupportFragmentManager().popBackStack();
            bookingRequirementsCount = 0;
        } else if (documentsFragment != null && documentsFragment.isDisplayed()) {
            documentsFragment.clearDocuments();
            dataFragment.setOptions(null);
            getSupportFragmentManager().popBackStack();
            bookingRequirementsCount = 0;
        } else if (passengerNamesFragment != null && passengerNamesFragment.isDisplayed()) {
            passengerNamesFragment.clearPendingPassengers();
            getSupportFragmentManager().popBackStack();
            bookingRequirementsCount = 0;
        } else if (managementInfoFragment != null && managementInfoFragment.isDisplayed()) {
            getSupportFragmentManager().popBackStack();
            bookingRequirementsCount = 0;
        }
    }

    /**
     * Order matters here. metadataRepository must exist before readSearchParams, because parsing a
     * deep link runs passengerFilter. The fragments must be found or added before the passengers
     * and management form are loaded into dataFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appIndexing = new TrainIndexer(this);
        metadataRepository = Metadata.get(this);

        Intent intent = getIntent();
        searchParams = readSearchParams(intent);
        trackingSource = readTrackingSource(intent);
        hasExtendedSearch = (searchParams != null && searchParams.orderState != null
                && searchParams.locale != null && searchParams.country != null);

        Account2 account = getAccount();
        // Without params, home opens plainly. With incomplete params, the home intent carries a
        // search URI rebuilt from them; the return date is included only when arrivalDate is set.
        if (searchParams == null || !searchParams.isComplete(account)) {
            Intent createIntent = HomeActivity.createIntent(this);
            if (searchParams != null) {
                SearchUriBuilder builder = new SearchUriBuilder(this)
                        .setDestination(createStation(searchParams.departureCode,
                                searchParams.arrivalCode,
                                searchParams.departureName))
                        .setOrigin(createStation(
                                searchParams.id,
                                searchParams.firstName,
                                searchParams.lastName))
                        .setDepartureDate(ZonedInstant.of(searchParams.departureDate.toMillis(), 0));
                DateComponents arrivalDate = searchParams.arrivalDate;
                createIntent.setData(builder
                        .setReturnDate(arrivalDate == null ? null : ZonedInstant.of(arrivalDate.toMillis(), 0))
                        .build());
            }
            startActivity(createIntent);
            finish();
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr;

        outwardResultFragment = (SearchResultFragment) fm.findFragmentByTag("fragment:outwardSearchResult");
        inwardResultFragment = (SearchResultFragment) fm.findFragmentByTag("fragment:inwardSearchResult");
        dataFragment = (SearchResultsFragment) fm.findFragmentByTag("fragment:dataSearchResult");
        phoneFragment = (PassengerPhoneFragment) fm.findFragmentByTag("fragment:passengerPhone");
        birthDateFragment = (PassengerBirthDateFragment) fm.findFragmentByTag("fragment:passengersBirthDate");
        documentsFragment = (PassengerIdentificationFragment) fm.findFragmentByTag("fragment:passengersIdentificationDocument");
        passengerNamesFragment = (PassengerNamesFragment) fm.findFragmentByTag("fragment:passengerNames");
        // Booking details is only restored for a session account, and management info only for a
        // user with an organization; otherwise those fields stay null.
        if (account.isSessionAccount()) {
            bookingDetailsFragment = (BookingDetailsFragment) fm.findFragmentByTag("fragment:bookingDetails");
        }
        if (isCardValid(account.getUser())) {
            managementInfoFragment = (ManagementInformationFragment) fm.findFragmentByTag("fragment:managementInfo");
        }

        // Finish if a restored result fragment has no results left to show
        if (dataFragment != null
                && !dataFragment.isSearching()
                && ((outwardResultFragment != null
                && dataFragment.getOutwardResults().getGroups().isEmpty())
                || (inwardResultFragment != null
                && dataFragment.getReturnResults().getGroups().isEmpty()))) {
            finish();
            return;
        }

        // One reordering-allowed transaction adds whatever is missing; it is committed only when
        // something was added.
        tr = fm.beginTransaction().setReorderingAllowed(true);

        if (dataFragment == null) {
            dataFragment = SearchResultsFragment.newInstance(searchParams);
            tr.add(dataFragment, "fragment:dataSearchResult");
        }

        // A fresh outward list is created only when neither list was restored, so recreation keeps
        // whichever list was showing.
        if (outwardResultFragment == null && inwardResultFragment == null) {
            outwardResultFragment = SearchResultFragment.newInstanceFromStations(searchParams,
                    trackingSource);
            tr.add(R.id.content,
                    outwardResultFragment, "fragment:outwardSearchResult");
        }

        // Callbacks are plain fields that recreation doesn't restore, so every restored fragment
        // gets its listener again here.
        if (outwardResultFragment != null) {
            outwardResultFragment.setCallbacks(outwardResultListener);
        }
        if (inwardResultFragment != null) {
            inwardResultFragment.setCallbacks(inwardResultListener);
        }
        if (phoneFragment != null) {
            phoneFragment.setListener(passengerPhoneListener);
        }
        if (birthDateFragment != null) {
            birthDateFragment.setListener(birthDateListener);
        }
        if (passengerNamesFragment != null) {
            passengerNamesFragment.setListener(passengerNamesListener);
        }
        if (documentsFragment != null) {
            documentsFragment.setDocumentsCallback(documentsListener);
        }
        if (bookingDetailsFragment != null) {
            bookingDetailsFragment.setBookListener(bookingDetailsListener);
        }
        if (managementInfoFragment != null) {
            managementInfoFragment.setListener(managementInfoListener);
        }

        fm.addOnBackStackChangedListener(backStackListener);

        if (!tr.isEmpty()) {
            tr.commit();
        }

        // Passengers are loaded from the ids the Order carries. The management form is only loaded
        // for organization users, matching isCardValid in hasPendingRequirements.
        passengers = loadPassengers(searchParams.passengerIds);
        if (isCardValid(account.getUser())) {
            loadManagementInformation(account.getUser().organizationId);
        }

        // Restoring the total keeps step numbers consistent across recreation; a fresh start keeps
        // 0 until a search starts.
        if (savedInstanceState != null) {
            bookingRequirementsCount = savedInstanceState.getInt(State.BOOKING_REQUIREMENTS_COUNT, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending calls are cancelled only when the activity really ends, not when it is
        // recreated.
        if (isFinishing() && dataFragment != null) {
            dataFragment.cancelAllCalls();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up first pops booking details, then lets the displayed result list handle it, and only
        // then falls back to the default handling.
        if (item.getItemId() == android.R.id.home) {
            SearchResultFragment resultFragment = getResultFragment();
            if (bookingDetailsFragment != null && bookingDetailsFragment.isDisplayed()) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            if (resultFragment != null && resultFragment.onUpPressed()) {
                return true;
            } else if (super.onOptionsItemSelected(item)) {
                return true;
            }

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragments are resumed at this point, so the visibility checks in dismissVisibleFragment are
     * meaningful.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        dismissVisibleFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(State.BOOKING_REQUIREMENTS_COUNT, bookingRequirementsCount);
    }

    /**
     * Calling finish() in onCreate skips onStart and onStop, so searchParams is set whenever these
     * two run; the search is indexed while started and removed on stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        appIndexing.index(searchParams);
    }

    @Override
    protected void onStop() {
        appIndexing.remove(searchParams);
        super.onStop();
    }

    /**
     * Done submits whichever screen is displayed. Each screen's submit ends in its listener, which
     * pops it and moves to the next step.
     */
    @Override
    public void onDoneClicked(DiscardDoneBar discardDoneBar) {
        super.onDoneClicked(discardDoneBar);

        SearchResultFragment resultFragment = getResultFragment();
        if (resultFragment != null) {
            resultFragment.onDoneClicked(discardDoneBar);
        } else if (phoneFragment != null && phoneFragment.isDisplayed()) {
            phoneFragment.submit();
        } else if (birthDateFragment != null && birthDateFragment.isDisplayed()) {
            birthDateFragment.submit();
        } else if (documentsFragment != null && documentsFragment.isDisplayed()) {
            documentsFragment.submitCurrentPage();
        } else if (passengerNamesFragment != null && passengerNamesFragment.isDisplayed()) {
            passengerNamesFragment.loadFromCursor();
        } else if (managementInfoFragment != null && managementInfoFragment.isDisplayed()) {
            managementInfoFragment.onSubmitClicked();
        }
    }


    /**
     * Keeps the display mode in step with whichever requirement screen becomes visible after a
     * push or pop.
     */
    final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            dismissVisibleFragment();
        }
    };

    /**
     * The outward list starts the step count when a search starts, vetoes or allows searches
     * through hasRequirements, opens the inward list for coach searches, finishes for train
     * searches, and opens booking details when results are empty.
     */
    private final SearchResultFragment.Callbacks outwardResultListener = new SearchResultFragment.Callbacks() {
        @Override
        public void onSearchStarted(String folderIdToSearch) {
            countRequirements();
        }

        @Override
        public void onCoachSearch(String folderIdSearched) {
            showInwardResult(folderIdSearched, dataFragment.getOutwardId());
        }

        @Override
        public void onTrainSearch(String folderIdSearched) {
            finish();
        }

        @Override
        public void onResultsEmpty() {
            showBookingDetails();
        }

        @Override
        public boolean shouldSearch(String folderIdSearched, boolean cancelToUpdate) {
            return hasRequirements(cancelToUpdate);
        }

        // Only a different folder is stored, and it also drops the collected document options so
        // the documents step runs again; reselecting the same folder keeps them.
        @Override
        public void onFolderSelected(String previousFolderId, String folderId) {
            if (!TextUtils.equals(dataFragment.getOutwardId(), folderId)) {
                dataFragment.setOutwardId(folderId);
                dataFragment.setOptions(null);
            }
        }
    };

    /**
     * Same as the outward listener but for the return leg; a coach search here opens nothing
     * further.
     */
    private final SearchResultFragment.Callbacks inwardResultListener = new SearchResultFragment.Callbacks() {
        @Override
        public void onSearchStarted(String folderIdToSearch) {
            countRequirements();
        }

        @Override
        public void onCoachSearch(String folderIdSearched) {
        }

        @Override
        public void onTrainSearch(String folderIdSearched) {
            finish();
        }

        @Override
        public void onResultsEmpty() {
            showBookingDetails();
        }

        @Override
        public boolean shouldSearch(String folderIdSearched, boolean cancelToUpdate) {
            return hasRequirements(cancelToUpdate);
        }

        @Override
        public void onFolderSelected(String previousFolderId, String folderId) {
            if (!TextUtils.equals(dataFragment.getReturnId(), folderId)) {
                dataFragment.setReturnId(folderId);
                dataFragment.setOptions(null);
            }
        }
    };

    /**
     * Reloads passengers from the provider before recounting, so the checks read the rows as they
     * are now.
     */
    private final PassengerNamesFragment.OnNamesDoneListener passengerNamesListener = new PassengerNamesFragment.OnNamesDoneListener() {
        @Override
        public void onDone() {
            getSupportFragmentManager().popBackStack();
            passengers = loadPassengers(searchParams.passengerIds);
            refreshFragments(false);
        }
    };

    private final PassengerPhoneFragment.Listener passengerPhoneListener = new PassengerPhoneFragment.Listener() {
        @Override
        public void onPhoneSaved() {
            getSupportFragmentManager().popBackStack();
            passengers = loadPassengers(searchParams.passengerIds);
            refreshFragments(false);
        }
    };

    /**
     * Both paths reload and recount. A skip passes true, which drops only the optional birth date
     * step; an open ages step still shows.
     */
    private final PassengerBirthDateFragment.BirthDateListener birthDateListener = new PassengerBirthDateFragment.BirthDateListener() {
        @Override
        public void onNoPassengersLeft() {
            getSupportFragmentManager().popBackStack();
            passengers = loadPassengers(searchParams.passengerIds);
            refreshFragments(false);
        }

        @Override
        public void onSkipRequested() {
            getSupportFragmentManager().popBackStack();
            passengers = loadPassengers(searchParams.passengerIds);
            refreshFragments(true);
        }

    };

    /**
     * The collected map is stored in dataFragment, where getOptionsMap hands it to
     * hasUnselectedPassengers; the passengers themselves are not reloaded.
     */
    private final PassengerIdentificationFragment.DocumentsCollectedListener documentsListener = new PassengerIdentificationFragment.DocumentsCollectedListener() {
        @Override
        public void onDocumentsCollected(Map<CarrierDocumentRule, List<Identification>> result) {
            getSupportFragmentManager().popBackStack();
            dataFragment.setOptions(result);
            refreshFragments(false);
        }
    };

    final ManagementInformationFragment.ManagementInformationListener managementInfoListener = new ManagementInformationFragment.ManagementInformationListener() {
        @Override
        public void onResult(List<KeyValuePair> pairs) {
            getSupportFragmentManager().popBackStack();
            // Storing the answers makes hasPendingRequirements false, which ends the management
            // info step. It is the last step, so an optional birthdate step before it was skipped:
            // the skip holds for the rest of this pass.
            dataFragment.setPassengerInfos(pairs);
            refreshFragments(true);
        }
    };

    /**
     * Booking retries through dataFragment, which holds the search state.
     */
    private final BookingDetailsFragment.OnBookListener bookingDetailsListener = new BookingDetailsFragment.OnBookListener() {
        @Override
        public void onBook() {
            dataFragment.retryBooking();
        }
    };

    /**
     * Keys for the intent extras written by putSearchParams.
     */
    private interface Extra {
        String SEARCH_PARAMS = "com.raldatra.android.extra.SEARCH_PARAMS";
        String SOURCE_TRACKING = "com.raldatra.android.extra.SOURCE_TRACKING";
    }

    /**
     * Key for the total step count kept in the saved state.
     */
    private interface State {
        String BOOKING_REQUIREMENTS_COUNT = "state:bookingRequirementsCount";
    }

    /**
     * Columns for loadPassengers, whose rows Passenger.FROM_CURSOR maps.
     */
    private interface PassengerColumns {
        String[] PROJECTION = new String[]{
                "passenger_id",
                "passenger_first_name",
                "passenger_last_name",
                "passenger_birth_date",
                "passenger_phone",
                "passenger_email",
                "passenger_is_ego",
                "passenger_is_peer",
                "passenger_is_read_only",
                "passenger_needs_verification"
        };
    }

    /**
     * The positions matter. 0 groups rows per passenger, 1 is the card id collected, 2 is the
     * selected flag and 3 the reference looked up in metadata. Reordering these breaks
     * passengerFilter and parseSearchUri.
     */
    private interface CardColumns {
        String[] PROJECTION = new String[]{
                "passenger_id",
                "card_id",
                "card_is_selected",
                "card_reference"
        };
    }
}
