/*
 * Maps a target schema version to the DatabaseSchema object that performs the single step reaching
 * it. Each version from 2 through 90 has exactly one case. Each call builds a fresh instance
 * around the given database. The step's SQL runs only when its getChanges() is invoked, as
 * PaymentCardsCvvUpgrade, ProofsUpgrade and TravelDocumentsUpgrade do. Asking for a version
 * outside that range throws instead of returning a no-op step.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

/**
 * Holds only the static factory method and keeps no state, so calls are independent and a given
 * version always yields a new object of the same class.
 */
public final class UpgradeFactory {

    /**
     * <p>
     * Get the {@link DatabaseSchema} instance necessary to perform the schema upgrade to
     * {@code versionTo} version number.
     * </p>
     */
    public static DatabaseSchema createUpgrade(SQLiteDatabase db, int versionTo) {
        // Every integer from 2 through 90 has its own case and every case returns, so nothing
        // falls through; version 1, zero, negatives and anything above 90 leave the switch and
        // reach the throw below.
        switch (versionTo) {
            // The case value is the version reached by the step, not the one being left: going
            // from version 1 to 2 asks for case 2 and gets RebuildUsersTableUpgrade.
            case 2:
                return new RebuildUsersTableUpgrade(db);
            // The same NoChangesUpgrade class serves versions 3, 6 and 28, so several version
            // numbers may share one step class while still each needing their own case.
            case 3:
                return new NoChangesUpgrade(db);
            case 4:
                return new AddSegmentFormattedSeatingColumnUpgrade(db);
            case 5:
                return new AddSegmentSeatNoiseConfortColumnUpgrade(db);
            case 6:
                return new NoChangesUpgrade(db);
            case 7:
                return new RebuildSegmentsTableUpgrade(db);
            case 8:
                return new AddUserSyncColumnsUpgrade(db);
            case 9:
                return new TravelDocumentPassengersUpgrade(db);
            case 10:
                return new UserAuthenticationSchemesUpgrade(db);
            case 11:
                return new StationSlugUpgrade(db);
            case 12:
                return new PnrIsClassicUpgrade(db);
            case 13:
                return new CouponsUpgrade(db);
            case 14:
                return new SegmentBoardingPeriodUpgrade(db);
            case 15:
                return new SegmentExtrasUpgrade(db);
            case 16:
                return new PnrRefundablePartsUpgrade(db);
            case 17:
                return new CuisTableUpgrade(db);
            case 18:
                return new PnrMessagesUpgrade(db);
            case 19:
                return new AmbassadorUpgrade(db);
            case 20:
                return new AddressesIdentificationUpgrade(db);
            case 21:
                return new StationsLatLongUpgrade(db);
            case 22:
                return new NoChangeUpgradeTwo(db);
            case 23:
                return new NoChangeUpgradeThree(db);
            case 24:
                return new SegmentsIdColumnUpgrade(db);
            case 25:
                return new IdentificationDocumentsUpgrade(db);
            // Version 26 drops TravelDocuments_Passengers, rebuilds TravelDocuments and creates
            // TravelDocuments_Segments.
            case 26:
                return new TravelDocumentsUpgrade(db);
            case 27:
                return new RebuildPnrsTableUpgrade(db);
            case 28:
                return new NoChangesUpgrade(db);
            case 29:
                return new AddSegmentSeatTypeColumnUpgrade(db);
            case 30:
                return new AddConditionDigestColumnUpgrade(db);
            case 31:
                return new AddCardStationColumnsUpgrade(db);
            case 32:
                return new AddCardViaStationIdColumnUpgrade(db);
            case 33:
                return new CreateSegmentsRealTimeTableUpgrade(db);
            case 34:
                return new SchemaRebuildUpgrade(db);
            case 35:
                return new PnrsInstructionsUpgrade(db);
            case 36:
                return new BookersInquiriesUpgrade(db);
            case 37:
                return new TravellersUpgrade(db);
            case 38:
                return new ParticipantsUpgrade(db);
            case 39:
                return new TravellerPassengerUpgrade(db);
            case 40:
                return new ClassicTicketsUpgrade(db);
            case 41:
                return new PnrRevisionUpgrade(db);
            case 42:
                return new FoldersUrbanTransportUpgrade(db);
            case 43:
                return new UsersTableRebuildUpgrade(db);
            case 44:
                return new UsersPermissionsUpgrade(db);
            case 45:
                return new UserEmailConfirmedUpgrade(db);
            case 46:
                return new PassengerNormalizedNameUpgrade(db);
            case 47:
                return new NoChangeUpgrade(db);
            case 48:
                return new PaymentCardsTableUpgrade(db);
            case 49:
                return new SupervisorsTableUpgrade(db);
            case 50:
                return new InquiryRefusalReasonUpgrade(db);
            case 51:
                return new UsersUpgrade(db);
            // Version 52 creates the Proofs table and reports SchemaChanges.NONE.
            case 52:
                return new ProofsUpgrade(db);
            case 53:
                return new AddUserConcurIdColumnUpgrade(db);
            case 54:
                return new CreateAfterSalesChargesTableUpgrade(db);
            case 55:
                return new AddPaymentCardOrganizationIdColumnUpgrade(db);
            case 56:
                return new AddPnrPublicTokenColumnUpgrade(db);
            case 57:
                return new RebuildIndexesUpgrade(db);
            case 58:
                return new RecreateIndexesUpgrade(db);
            case 59:
                return new RefreshIndexesUpgrade(db);
            case 60:
                return new RealTimeSuggestionsUpgrade(db);
            case 61:
                return new PnrExchangeablePartsUpgrade(db);
            case 62:
                return new TableRebuildUpgrade(db);
            case 63:
                return new SegmentBrandUpgrade(db);
            case 64:
                return new EmptyUpgrade(db);
            case 65:
                return new ExchangesUpgrade(db);
            case 66:
                return new SegmentCo2EmissionUpgrade(db);
            case 67:
                return new SegmentRealTimeUpgrade(db);
            case 68:
                return new StationsInfoScoreUpgrade(db);
            case 69:
                return new VersionOnlyUpgrade(db);
            case 70:
                return new RealTimeDelayMillisUpgrade(db);
            case 71:
                return new EmptyVersionUpgrade(db);
            case 72:
                return new CardEffectiveDateUpgrade(db);
            case 73:
                return new NoChangeUpgradeFour(db);
            case 74:
                return new UserThirdPartyIdUpgrade(db);
            case 75:
                return new StationSellableUpgrade(db);
            case 76:
                return new OrdersTableAndPnrsRebuildUpgrade(db);
            case 77:
                return new PnrTermsOfTransportationUpgrade(db);
            // Version 78 adds the payment_card_needs_cvv column to PaymentCards.
            case 78:
                return new PaymentCardsCvvUpgrade(db);
            case 79:
                return new AddPassengerNeedsVerificationColumnUpgrade(db);
            case 80:
                return new AddStationParentSlugColumnUpgrade(db);
            case 81:
                return new RebuildPaymentCardsTableUpgrade(db);
            case 82:
                return new AddSegmentTransportationMeanColumnUpgrade(db);
            case 83:
                return new AddSegmentOnboardServicesColumnUpgrade(db);
            case 84:
                return new AddTravelDocumentOnDemandAndUuidColumnsUpgrade(db);
            case 85:
                return new CreateOrganizationsTableUpgrade(db);
            case 86:
                return new UserSgpStatusUpgrade(db);
            case 87:
                return new StationCountryUpgrade(db);
            case 88:
                return new OrganizationUuidUpgrade(db);
            case 89:
                return new CardClientSideUpgrade(db);
            // Version 90 is the highest handled; a new schema version needs its own case added
            // after this one, otherwise a request for it reaches the exception below.
            case 90:
                return new IdentificationDocumentUpgrade(db);
        }

        // Reached only when no case matched, e.g. versionTo 0, 1, -3 or 91; the message carries
        // the rejected value so the failing version is visible in the stack trace.
        throw new IllegalArgumentException("getUpgrade called with bad versionTo parameter: " + versionTo);
    }
}
