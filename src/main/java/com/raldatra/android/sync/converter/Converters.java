/*
 * Registry that hands out one shared converter per item type name, plus the single relation
 * converter for travel documents and segments. The type map is filled once when the class loads
 * and is then wrapped read-only, so lookups never change it. Unknown types and unknown type pairs
 * raise IllegalArgumentException instead of returning null.
 */
package com.raldatra.android.sync.converter;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.Map;

public class Converters {

  private static final Map<String, TypeConverter> converters;

  static {
    // Keys must equal the type names used in references elsewhere, such as "Organizations" as
    // UserConverter writes it. Each converter shown here passes the same string as its key to
    // TypeConverter.
    final Map<String, TypeConverter> builder = new ArrayMap<String, TypeConverter>();
    builder.put("Address", new AddressConverter());
    builder.put("AfterSalesCharge", new AfterSalesChargeConverter());
    builder.put("Card", new CardConverter());
    builder.put("Condition", new ConditionConverter());
    builder.put("Coupon", new CouponConverter());
    builder.put("Cui", new CuiConverter());
    builder.put("Folder", new FolderConverter());
    builder.put("IdentificationDocument", new IdentificationDocumentConverter());
    builder.put("Inquiry", new InquiryConverter());
    builder.put("Order", new OrderConverter());
    builder.put("Organizations", new OrganizationConverter());
    builder.put("Participant", new ParticipantConverter());
    builder.put("Passenger", new PassengerConverter());
    builder.put("PaymentCard", new PaymentCardConverter());
    builder.put("Pnr", new PnrConverter());
    builder.put("Proof", new ProofConverter());
    builder.put("Segment", new SegmentConverter());
    builder.put("Station", new StationConverter());
    builder.put("SuggestedStation", new SuggestedStationConverter());
    builder.put("SuggestedTravel", new SuggestedTravelConverter());
    builder.put("Supervisor", new SupervisorConverter());
    builder.put("TravelDocument", new TravelDocumentConverter());
    builder.put("Traveller", new TravellerConverter());
    builder.put("Trip", new TripConverter());
    builder.put("User", new UserConverter());
    // Any caller that tries to put or remove entries gets UnsupportedOperationException.
    converters = Collections.unmodifiableMap(builder);
  }

  public static TypeConverter getConverter(String type) {
    final TypeConverter converter = converters.get(type);
    if (converter == null) {
      throw new IllegalArgumentException("The type '" + type + "' is not yet managed");
    }
    return converter;
  }

  private static final TravelDocumentSegmentConverter travelDocumentSegmentConverter = new TravelDocumentSegmentConverter();

  /**
   * Only the travel document and segment converter is tried, so any pair that its matches call
   * rejects ends in IllegalArgumentException.
   */
  public static RelationConverter getRelationshipConverter(String itemA, String itemB) {
    final RelationConverter rel = Converters.travelDocumentSegmentConverter;
    if (rel.matches(itemA, itemB)) {
      return rel;
    }
    throw new IllegalArgumentException("The types '" + itemA + "' and '" + itemB + "' do not yet have a managed relationship");
  }
}
