/*
 * Builds sync references for users taken from account responses. No reference keys are registered,
 * so all of a user's links come from getLinks. It walks the user's single ids and id lists in a
 * fixed order and appends one GraphItemReference per id, using type names that match keys in
 * Converters. Null fields and null lists are skipped, and ids repeated across lists are kept,
 * except for the preferred supervisor.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract.Users;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class UserConverter extends TypeConverter<User> {

  public static final String[] keyColumns = new String[] {
      "user_id"
  };

  UserConverter() {
    super("User");
  }

  @Override
  public Uri getUri() { return Users.usersUri; }

  @Override
  public List<User> extractItems(BaseResponse response) {
    // Users come from a getter on the account response, and any other response reaches
    // TypeConverter and throws.
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).getUsers();
    return super.extractItems(response);
  }

  @Override
  public List<GraphItemReference> getLinks(User user) {
    final List<GraphItemReference> links = super.getLinks(user);
    final String addressId = user.addressId;
    if (addressId != null) {
      links.add(new GraphItemReference("Address", addressId));
    }
    final List<String> afterSalesIds = user.afterSalesChargeIds;
    if (afterSalesIds != null) {
      for (String id : afterSalesIds) {
        links.add(new GraphItemReference("AfterSalesCharge", id));
      }
    }
    final String orgId = user.organizationId;
    if (orgId != null) {
      // The type name is the plural "Organizations", which matches its key in Converters.
      links.add(new GraphItemReference("Organizations", orgId));
    }
    final List<String> couponIds = user.couponIds;
    if (couponIds != null) {
      for (String id : couponIds) {
        links.add(new GraphItemReference("Coupon", id));
      }
    }
    final List<String> idDoc = user.identificationDocumentIds;
    if (idDoc != null) {
      for (String id : idDoc) {
        links.add(new GraphItemReference("IdentificationDocument", id));
      }
    }
    final List<String> passengerIds = user.passengerIds;
    if (passengerIds != null) {
      for (String id : passengerIds) {
        links.add(new GraphItemReference("Passenger", id));
      }
    }
    final List<String> paymentCardIds = user.paymentCardIds;
    if (paymentCardIds != null) {
      for (String id : paymentCardIds) {
        links.add(new GraphItemReference("PaymentCard", id));
      }
    }
    // Suggested station ids are linked as plain Station references.
    final List<String> stationIds = user.suggestedStationIds;
    if (stationIds != null) {
      for (String id : stationIds) {
        links.add(new GraphItemReference("Station", id));
      }
    }
    // Each suggested travel adds two Station references, departure then arrival, so two travels
    // give four references.
    final List<User.SuggestedTravel> travels = user.suggestedTravels;
    if (travels != null) {
      for (User.SuggestedTravel travel : travels) {
        links.add(new GraphItemReference("Station", travel.departureStationId));
        links.add(new GraphItemReference("Station", travel.arrivalStationId));
      }
    }
    final List<String> supervisorIds = user.supervisorIds;
    if (supervisorIds != null) {
      for (String id : supervisorIds) {
        links.add(new GraphItemReference("Supervisor", id));
      }
    }
    // This reference is added only when links.contains finds no equal one, for example when the
    // same id was already in supervisorIds. It is the only link that is deduplicated.
    final String preferredId = user.preferredSupervisorId;
    if (preferredId != null) {
      final GraphItemReference ref = new GraphItemReference("Supervisor", preferredId);
      if (!links.contains(ref)) {
        links.add(ref);
      }
    }
    return links;
  }
}
