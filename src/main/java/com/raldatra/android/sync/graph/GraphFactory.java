/*
 * Builds DataGraph instances from two sources: the local content provider tables, read through
 * cursors, and the model lists of HTTP responses. loadGraph queries each table for its converter's
 * columns, or uses an empty cursor when a flag says to skip that table. It then hands every cursor
 * to buildGraph with a type label and closes the cursors afterwards. The response builders call
 * loadFromModels on the response lists with the same labels and mostly finish with
 * clearPendingRelations. Items from the two sources line up only when an entity kind carries the
 * same label string in every builder, so a renamed label must change everywhere.
 */
package com.raldatra.android.sync.graph;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.util.Pair;

import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.converter.AddressConverter;
import com.raldatra.android.sync.converter.AfterSalesChargeConverter;
import com.raldatra.android.sync.converter.CardConverter;
import com.raldatra.android.sync.converter.ConditionConverter;
import com.raldatra.android.sync.converter.CouponConverter;
import com.raldatra.android.sync.converter.CuiConverter;
import com.raldatra.android.sync.converter.FolderConverter;
import com.raldatra.android.sync.converter.IdentificationDocumentConverter;
import com.raldatra.android.sync.converter.InquiryConverter;
import com.raldatra.android.sync.converter.OrderConverter;
import com.raldatra.android.sync.converter.OrganizationConverter;
import com.raldatra.android.sync.converter.ParticipantConverter;
import com.raldatra.android.sync.converter.PassengerConverter;
import com.raldatra.android.sync.converter.PaymentCardConverter;
import com.raldatra.android.sync.converter.PnrConverter;
import com.raldatra.android.sync.converter.ProofConverter;
import com.raldatra.android.sync.converter.SegmentConverter;
import com.raldatra.android.sync.converter.StationConverter;
import com.raldatra.android.sync.converter.SuggestedStationConverter;
import com.raldatra.android.sync.converter.SuggestedTravelConverter;
import com.raldatra.android.sync.converter.SupervisorConverter;
import com.raldatra.android.sync.converter.TravelDocumentConverter;
import com.raldatra.android.sync.converter.TravellerConverter;
import com.raldatra.android.sync.converter.TripConverter;
import com.raldatra.android.sync.converter.UserConverter;

/**
 * Builds DataGraph instances, either from the local provider tables or from HTTP responses.
 * The type strings passed in ("Pnr", "Traveller", "Organizations" and so on) must match across
 * these builders so that items from both sources get the same (type, id) keys.
 */
public class GraphFactory {

	/**
	 * Passes false for both flags, so no table is skipped and every cursor comes from a real
	 * provider query.
	 */
	public static DataGraph loadDefaultGraph(final ContentResolver contentResolver) {
		return loadGraph(contentResolver, false, false);
	}

	/**
	 * Two flags decide which tables are read. When minimal is true, the booking-side tables get
	 * empty cursors: conditions, cuis, folders, inquiries, orders, participants, pnrs, proofs,
	 * segments, travel documents, travellers and trips. When ignoreUser is true, the account-side
	 * tables do: addresses, after-sales charges, cards, coupons, identification documents,
	 * organizations, passengers, payment cards, suggested stations, suggested travels, supervisors
	 * and users. For example, loadGraph(resolver, true, false) reads only the account-side tables
	 * plus stations.
	 */
	public static DataGraph loadGraph(final ContentResolver contentResolver, final boolean minimal, final boolean ignoreUser) {
		// Reused for every table: it holds the projection of the next query, which is also the
		// column set of the empty cursor when that table is skipped.
		String[] keyColumns;

		keyColumns = AddressConverter.keyColumns;
		final Cursor addresses = queryOrEmpty(contentResolver, ProviderContract.Addresses.rawUri(), keyColumns, ignoreUser);

		keyColumns = AfterSalesChargeConverter.keyColumns;
		final Cursor afterSalesCharges = queryOrEmpty(contentResolver, ProviderContract.AfterSalesCharges.rawUri(), keyColumns, ignoreUser);

		keyColumns = CardConverter.keyColumns;
		final Cursor cards = queryOrEmpty(contentResolver, ProviderContract.Cards.rawUri(), keyColumns, ignoreUser);

		keyColumns = ConditionConverter.keyColumns;
		final Cursor conditions = queryOrEmpty(contentResolver, ProviderContract.Conditions.rawUri(), keyColumns, minimal);

		keyColumns = CouponConverter.keyColumns;
		final Cursor coupons = queryOrEmpty(contentResolver, ProviderContract.Coupons.rawUri(), keyColumns, ignoreUser);

		keyColumns = CuiConverter.keyColumns;
		final Cursor cuis = queryOrEmpty(contentResolver, ProviderContract.Cuis.rawUri(), keyColumns, minimal);

		keyColumns = FolderConverter.keyColumns;
		final Cursor folders = queryOrEmpty(contentResolver, ProviderContract.Folders.rawUri(), keyColumns, minimal);

		keyColumns = IdentificationDocumentConverter.keyColumns;
		final Cursor identificationDocuments = queryOrEmpty(contentResolver, ProviderContract.IdentificationDocuments.rawUri(), keyColumns, ignoreUser);

		keyColumns = InquiryConverter.INQUIRY_COLUMNS;
		final Cursor inquiries = queryOrEmpty(contentResolver, ProviderContract.Inquiries.rawUri(), keyColumns, minimal);

		keyColumns = OrderConverter.ORDER_COLUMNS;
		final Cursor orders = queryOrEmpty(contentResolver, ProviderContract.Orders.rawUri(), keyColumns, minimal);

		keyColumns = OrganizationConverter.ORGANIZATION_COLUMNS;
		final Cursor organizations = queryOrEmpty(contentResolver, ProviderContract.Organizations.rawUri(), keyColumns, ignoreUser);

		keyColumns = ParticipantConverter.PARTICIPANT_COLUMNS;
		final Cursor participants = queryOrEmpty(contentResolver, ProviderContract.Participants.rawUri(), keyColumns, minimal);

		keyColumns = PassengerConverter.PASSENGER_COLUMNS;
		final Cursor passengers = queryOrEmpty(contentResolver, ProviderContract.Passengers.rawUri(), keyColumns, ignoreUser);

		keyColumns = PaymentCardConverter.PAYMENT_CARD_COLUMNS;
		final Cursor paymentCards = queryOrEmpty(contentResolver, ProviderContract.PaymentCards.rawUri(), keyColumns, ignoreUser);

		keyColumns = PnrConverter.PNR_COLUMNS;
		final Cursor pnrs = queryOrEmpty(contentResolver, ProviderContract.Pnrs.rawUri(), keyColumns, minimal);

		keyColumns = ProofConverter.PROOF_COLUMNS;
		final Cursor proofs = queryOrEmpty(contentResolver, ProviderContract.Proofs.rawUri(), keyColumns, minimal);

		keyColumns = SegmentConverter.SEGMENT_COLUMNS;
		final Cursor segments = queryOrEmpty(contentResolver, ProviderContract.Segments.rawUri(), keyColumns, minimal);

		keyColumns = StationConverter.STATION_COLUMNS;
		// Stations are never skipped because the flag is hard-coded false, so even a graph built
		// with both flags true holds every station row.
		final Cursor stations = queryOrEmpty(contentResolver, ProviderContract.Stations.rawUri(), keyColumns, false);

		keyColumns = SuggestedStationConverter.SUGGESTED_STATION_COLUMNS;
		final Cursor suggestedStations = queryOrEmpty(contentResolver, ProviderContract.SuggestedStations.rawUri(), keyColumns, ignoreUser);

		keyColumns = SuggestedTravelConverter.SUGGESTED_TRAVEL_COLUMNS;
		final Cursor suggestedTravels = queryOrEmpty(contentResolver, ProviderContract.SuggestedTravels.rawUri(), keyColumns, ignoreUser);

		keyColumns = SupervisorConverter.SUPERVISOR_COLUMNS;
		final Cursor supervisors = queryOrEmpty(contentResolver, ProviderContract.Supervisors.rawUri(), keyColumns, ignoreUser);

		keyColumns = TravelDocumentConverter.TRAVEL_DOCUMENT_COLUMNS;
		// Travel documents are read from the TravelDocumentsSegments URI, and the SectionCursor
		// wrapped around that result (built with 0) is what gets loaded under the TravelDocument
		// label and closed later.
		final Cursor documents = queryOrEmpty(contentResolver, ProviderContract.TravelDocumentsSegments.rawUri(), keyColumns, minimal);
		final Cursor travelDocuments = new SectionCursor(documents, 0);

		keyColumns = TravellerConverter.keyColumns;
		final Cursor travellers = queryOrEmpty(contentResolver, ProviderContract.Travellers.rawUri(), keyColumns, minimal);

		keyColumns = TripConverter.keyColumns;
		final Cursor trips = queryOrEmpty(contentResolver, ProviderContract.Trips.rawUri(), keyColumns, minimal);

		keyColumns = UserConverter.keyColumns;
		final Cursor users = queryOrEmpty(contentResolver, ProviderContract.Users.rawUri(), keyColumns, ignoreUser);

		// Loads each cursor under its label in argument order, with Pnr as the root type. Labels
		// must match those of the response builders, for example Organizations in the plural and
		// Traveller for the travellers table.
		final DataGraph graph = buildGraph(
			"Pnr",
			new Pair<>(addresses, "Address"),
			new Pair<>(afterSalesCharges, "AfterSalesCharge"),
			new Pair<>(cards, "Card"),
			new Pair<>(conditions, "Condition"),
			new Pair<>(coupons, "Coupon"),
			new Pair<>(cuis, "Cui"),
			new Pair<>(folders, "Folder"),
			new Pair<>(identificationDocuments, "IdentificationDocument"),
			new Pair<>(inquiries, "Inquiry"),
			new Pair<>(orders, "Order"),
			new Pair<>(organizations, "Organizations"),
			new Pair<>(participants, "Participant"),
			new Pair<>(passengers, "Passenger"),
			new Pair<>(paymentCards, "PaymentCard"),
			new Pair<>(pnrs, "Pnr"),
			new Pair<>(proofs, "Proof"),
			new Pair<>(segments, "Segment"),
			new Pair<>(stations, "Station"),
			new Pair<>(suggestedStations, "SuggestedStation"),
			new Pair<>(suggestedTravels, "SuggestedTravel"),
			new Pair<>(supervisors, "Supervisor"),
			new Pair<>(travelDocuments, "TravelDocument"),
			new Pair<>(travellers, "Traveller"),
			new Pair<>(trips, "Trip"),
			new Pair<>(users, "User")
		);

		// Closing comes only after buildGraph returns, since loadFromCursor reads rows from these
		// cursors while they are still open.
		CursorUtils2.close(addresses);
		CursorUtils2.close(afterSalesCharges);
		CursorUtils2.close(cards);
		CursorUtils2.close(conditions);
		CursorUtils2.close(coupons);
		CursorUtils2.close(cuis);
		CursorUtils2.close(folders);
		CursorUtils2.close(identificationDocuments);
		CursorUtils2.close(inquiries);
		CursorUtils2.close(orders);
		CursorUtils2.close(organizations);
		CursorUtils2.close(participants);
		CursorUtils2.close(passengers);
		CursorUtils2.close(paymentCards);
		CursorUtils2.close(pnrs);
		CursorUtils2.close(proofs);
		CursorUtils2.close(segments);
		CursorUtils2.close(stations);
		CursorUtils2.close(suggestedStations);
		CursorUtils2.close(suggestedTravels);
		CursorUtils2.close(supervisors);
		CursorUtils2.close(travelDocuments);
		CursorUtils2.close(travellers);
		CursorUtils2.close(trips);
		CursorUtils2.close(users);

		return graph;
	}

	/**
	 * Creates the graph with the given root type and loads each (cursor, label) pair in the order
	 * given. It then calls clearPendingRelations once, after the last cursor has been loaded.
	 */
	static DataGraph buildGraph(final String rootType, final Pair<Cursor, String>... cursorTypes) {
		final DataGraph graph = new DataGraph(rootType);
		for (Pair<Cursor, String> pair : cursorTypes) {
			graph.loadFromCursor(pair.first, pair.second);
		}
		graph.clearPendingRelations();
		return graph;
	}

	// When skipped, an empty cursor with the same columns stands in for the query result.
	private static Cursor queryOrEmpty(ContentResolver contentResolver, Uri uri, String[] keyColumns, boolean minimal) {
		// The flag is whichever of minimal or ignoreUser the caller passes, or false for stations.
		// When it is true, no query runs and a MatrixCursor with the requested columns and zero
		// rows is returned, so the caller gets the expected column names but no rows.
		if (minimal) {
			return new MatrixCursor(keyColumns);
		} else {
			// Only the requested columns are fetched, and with no selection, arguments or sort
			// order the query asks for every row of the table.
			return contentResolver.query(uri, keyColumns, null, null, null);
		}
	}

	/**
	 * Card root graph from a cards response: addresses, cards, identification documents and
	 * stations. They carry the same labels as in loadGraph so these items get the same type and id
	 * keys as the provider rows.
	 */
	public static DataGraph buildCardGraph(final CardsResponse cardsResponse) {
		DataGraph graph = new DataGraph("Card");
		graph.loadFromModels(cardsResponse.addresses, "Address");
		graph.loadFromModels(cardsResponse.getCards(), "Card");
		graph.loadFromModels(cardsResponse.identificationDocuments, "IdentificationDocument");
		graph.loadFromModels(cardsResponse.stations, "Station");
		graph.clearPendingRelations();
		return graph;
	}

	/**
	 * Loads payment cards only, and unlike the other response builders it returns without calling
	 * clearPendingRelations.
	 */
	public static DataGraph buildPaymentCardGraph(final PaymentCardResponse paymentCardResponse) {
		DataGraph graph = new DataGraph("PaymentCard");
		graph.loadFromModels(paymentCardResponse.getPaymentCards(), "PaymentCard");
		return graph;
	}

	/**
	 * Common body of the booking builders. Every response passed to the public wrappers below
	 * reaches this method as a BookingBaseResponse, so each one yields a Pnr root graph from the
	 * same thirteen lists.
	 */
	private static DataGraph buildPnrGraph(final BookingBaseResponse response) {
		DataGraph graph = new DataGraph("Pnr");

		graph.loadFromModels(response.conditions, "Condition");
		graph.loadFromModels(response.cuis, "Cui");
		graph.loadFromModels(response.folders, "Folder");
		graph.loadFromModels(response.inquiries, "Inquiry");
		graph.loadFromModels(response.getOrders(), "Order");
		graph.loadFromModels(response.participants, "Participant");
		graph.loadFromModels(response.pnrs, "Pnr");
		graph.loadFromModels(response.proofs, "Proof");
		graph.loadFromModels(response.segments, "Segment");
		graph.loadFromModels(response.stations, "Station");
		graph.loadFromModels(response.travelDocuments, "TravelDocument");
		// Passengers of a booking response are labelled Traveller, matching the travellers table
		// in loadGraph, whereas buildUserGraph labels its passengers Passenger.
		graph.loadFromModels(response.passengers, "Traveller");
		graph.loadFromModels(response.trips, "Trip");

		graph.clearPendingRelations();
		return graph;
	}

	/**
	 * Book, cancel, exchange, order, booking-meta and payment responses all produce the same graph
	 * shape through buildPnrGraph.
	 */
	public static DataGraph buildPnrGraphFromBook(final BookResponse bookResponse) {
		return buildPnrGraph(bookResponse);
	}

	public static DataGraph buildPnrGraphFromCancelBooking(final CancelBookingResponse cancelBookingResponse) {
		return buildPnrGraph(cancelBookingResponse);
	}

	public static DataGraph buildPnrGraphFromExchange(final ExchangeResponse exchangeResponse) {
		return buildPnrGraph(exchangeResponse);
	}

	/**
	 * Not routed through buildPnrGraph: it reads inquiries through getInquiries() and loads no
	 * orders or proofs. The resulting Pnr graph is therefore built from eleven lists instead of
	 * thirteen.
	 */
	public static DataGraph buildPnrGraphFromInquiry(final InquiryResponse inquiryResponse) {
		DataGraph graph = new DataGraph("Pnr");

		graph.loadFromModels(inquiryResponse.conditions, "Condition");
		graph.loadFromModels(inquiryResponse.cuis, "Cui");
		graph.loadFromModels(inquiryResponse.folders, "Folder");
		graph.loadFromModels(inquiryResponse.getInquiries(), "Inquiry");
		graph.loadFromModels(inquiryResponse.participants, "Participant");
		graph.loadFromModels(inquiryResponse.pnrs, "Pnr");
		graph.loadFromModels(inquiryResponse.segments, "Segment");
		graph.loadFromModels(inquiryResponse.stations, "Station");
		graph.loadFromModels(inquiryResponse.travelDocuments, "TravelDocument");
		graph.loadFromModels(inquiryResponse.passengers, "Traveller");
		graph.loadFromModels(inquiryResponse.trips, "Trip");

		graph.clearPendingRelations();
		return graph;
	}

	public static DataGraph buildPnrGraphFromOrder(final OrderResponse orderResponse) {
		return buildPnrGraph(orderResponse);
	}

	public static DataGraph buildPnrGraphFromBookingMeta(final BookingMetaResponse paymentResponse) {
		return buildPnrGraph(paymentResponse);
	}

	public static DataGraph buildPnrGraphFromPayment(final PaymentResponse paymentResponse) {
		return buildPnrGraph(paymentResponse);
	}

	/**
	 * User root graph shared by the account builders. The labels mirror loadGraph so these items
	 * match rows from the account-side tables.
	 */
	public static DataGraph buildUserGraph(final AccountBaseResponse response) {
		DataGraph graph = new DataGraph("User");

		graph.loadFromModels(response.getUsers(), "User");
		graph.loadFromModels(response.addresses, "Address");
		graph.loadFromModels(response.afterSalesCharges, "AfterSalesCharge");
		graph.loadFromModels(response.cards, "Card");
		graph.loadFromModels(response.coupons, "Coupon");
		graph.loadFromModels(response.identificationDocuments, "IdentificationDocument");
		// The response's participants list is labelled Supervisor here, matching the supervisors
		// table, while the booking builders label participants Participant.
		graph.loadFromModels(response.participants, "Supervisor");
		graph.loadFromModels(response.passengers, "Passenger");
		graph.loadFromModels(response.paymentCards, "PaymentCard");
		graph.loadFromModels(response.stations, "Station");
		// Keeps the plural label Organizations used in loadGraph; a different spelling here would
		// give these items a different type from the provider rows.
		graph.loadFromModels(response.getOrganizations(), "Organizations");

		graph.clearPendingRelations();
		return graph;
	}

	/**
	 * Account and meta-account responses both go through buildUserGraph, so they yield the same
	 * graph shape.
	 */
	public static DataGraph buildUserGraphFromAccount(final AccountResponse response) {
		return buildUserGraph(response);
	}

	public static DataGraph buildUserGraphFromMetaAccount(final MetaAccountResponse response) {
		return buildUserGraph(response);
	}
}
