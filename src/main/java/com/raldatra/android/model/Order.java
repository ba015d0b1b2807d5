/*
 * Holds one order's customer, route, date, passenger and payment details as a mostly immutable
 * value that can travel in an Android Parcel. Instances are made either through Builder, whose
 * chained setters gather values that build() hands to the private constructor, or through CREATOR,
 * which rebuilds one from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, because the Parcel carries no field names. The passengers list, tag and
 * mainPassengerId stay writable after construction, and isComplete checks the required fields
 * against an Account2's rules.
 */
package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.request.CardsRequest;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.os.ParcelUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComponents;

import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

    /**
     * Uses the loader-aware creator so the Parcel constructor receives the ClassLoader it passes
     * on when reading the nested DateComponents values and the contact id lists.
     */
    public static final DefaultLoaderCreator<Order> CREATOR = new DefaultLoaderCreator<Order>() {
        @Override
        public Order createFromParcel(Parcel in, ClassLoader classLoader) {
            return new Order(in, classLoader);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
    public final String email;

    public final String currency;
    public final DateComponents departureDate;
    public final DateComponents arrivalDate;
    public final List<String> passengerIds;
    public final List<List<String>> contactIds;

    public final TravelDocumentDirection orderState;
    public final String locale;
    public final String country;
    public final boolean isPaid;
    /**
     * Left non-final and shared with the list given to Builder.setPassengers, since the
     * constructor stores that reference as is.
     */
    public List<CardsRequest> passengers;
    /**
     * Builder never sets this, so a freshly built order has a null tag until it is assigned; it is
     * still written to and read from the Parcel.
     */
    public String tag;
    /**
     * The passenger chosen as the booking's main passenger; set on the selection after the order is built.
     */
    public String mainPassengerId;
    public final String id;
    public final String firstName;
    public final String lastName;
    public final String phone;
    public final String reference;
    public final String status;
    public final String departureCode;
    public final String arrivalCode;
    public final String departureName;
    public final String arrivalName;
    public final String paymentId;
    public final String paymentStatus;
    public final String paymentMethod;

    /**
     * Receives every builder value in one call; tag and mainPassengerId are not among them and so
     * start null.
     */
    private Order(String id, String firstName, String lastName, String email, String phone, String reference, String status, String currency,
          String departureCode, String arrivalCode, String departureName, String arrivalName, DateComponents departureDate, DateComponents arrivalDate, List<String> passengerIds, List<List<String>> contactIds,
          String paymentId, String paymentStatus, String paymentMethod, TravelDocumentDirection orderState, String locale, String country, boolean isPaid, List<CardsRequest> passengers) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.reference = reference;
        this.status = status;
        this.currency = currency;
        this.departureCode = departureCode;
        this.arrivalCode = arrivalCode;
        this.departureName = departureName;
        this.arrivalName = arrivalName;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.passengerIds = passengerIds;
        this.contactIds = contactIds;
        this.paymentId = paymentId;
        this.paymentStatus = paymentStatus;
        this.paymentMethod = paymentMethod;
        this.orderState = orderState;
        this.locale = locale;
        this.country = country;
        this.isPaid = isPaid;
        this.passengers = passengers;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving one read
     * without the matching write shifts every later value into the wrong field.
     */
    private Order(Parcel in, ClassLoader classLoader) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        reference = in.readString();
        status = in.readString();
        currency = in.readString();
        departureCode = in.readString();
        arrivalCode = in.readString();
        departureName = in.readString();
        arrivalName = in.readString();
        departureDate = in.readParcelable(classLoader);
        arrivalDate = in.readParcelable(classLoader);
        passengerIds = in.createStringArrayList();
        // The outer list comes back through the untyped readArrayList, with the given loader used
        // for its elements.
        contactIds = in.readArrayList(classLoader);
        paymentId = in.readString();
        paymentStatus = in.readString();
        paymentMethod = in.readString();
        // The state travels as its API string and is mapped back through fromApiValue, the
        // counterpart of the toApiValue call in writeToParcel.
        orderState = TravelDocumentDirection.fromApiValue(in.readString());
        locale = in.readString();
        country = in.readString();
        isPaid = ParcelUtils.readBoolean(in);
        // After unparceling, passengers is always a fresh ArrayList, filled using CardsRequest's
        // own class loader rather than the one passed in.
        passengers = new ArrayList<CardsRequest>();
        in.readList(passengers, CardsRequest.class.getClassLoader());
        mainPassengerId = in.readString();
        tag = in.readString();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false as soon as any of id, firstName, lastName, arrivalCode, departureCode,
     * departureName or departureDate is null; arrivalName and arrivalDate are not checked. Only
     * after that is the account consulted: if it requires passengers, the result depends solely on
     * passengerIds being non-empty as judged by StringListUtils.isEmpty, otherwise it is
     * account.canComplete().
     */
    public boolean isComplete(Account2 account) {
        if (firstName == null || id == null ||
                lastName == null || arrivalCode == null ||
                departureCode == null || departureName == null || departureDate == null) {
            return false;
        }

        if (account.requiresPassengers()) {
            return !StringListUtils.isEmpty(passengerIds);
        }

        return account.canComplete();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(reference);
        dest.writeString(status);
        dest.writeString(currency);
        dest.writeString(departureCode);
        dest.writeString(arrivalCode);
        dest.writeString(departureName);
        dest.writeString(arrivalName);
        dest.writeParcelable(departureDate, flags);
        dest.writeParcelable(arrivalDate, flags);
        dest.writeStringList(passengerIds);
        dest.writeList(contactIds);
        dest.writeString(paymentId);
        dest.writeString(paymentStatus);
        dest.writeString(paymentMethod);
        // Written as a string so the reading side can restore it through fromApiValue at the same
        // position.
        dest.writeString(TravelDocumentDirection.toApiValue(orderState));
        dest.writeString(locale);
        dest.writeString(country);
        // Must stay paired with ParcelUtils.readBoolean at the same position in the Parcel
        // constructor.
        ParcelUtils.writeBoolean(dest, isPaid);
        dest.writeList(passengers);
        // mainPassengerId and tag come last, after the passengers list, and the reader takes them
        // in that same order.
        dest.writeString(mainPassengerId);
        dest.writeString(tag);
    }

    /**
     * Collects values in mutable fields, and each setter returns this so calls can chain; any
     * field never set reaches build() as null, or false for isPaid.
     */
    public static class Builder {

        private String id;
        private String firstName;
        private String lastName;
        private String phone;
        private String reference;
        private String status;
        private String currency;
        private String departureCode;
        private String arrivalCode;
        private String departureName;
        private DateComponents departureDate;
        private DateComponents arrivalDate;
        private String arrivalName;
        private List<String> passengerIds;
        private List<List<String>> contactIds;
        private String paymentId;
        private String paymentStatus;
        private String paymentMethod;
        private boolean isPaid;
        private TravelDocumentDirection orderState;
        private String locale;
        private String country;
        private String email;
        private List<CardsRequest> passengers;

        /**
         * Sets the order id, the first and last name and the email together.
         */
        public Builder setDeparture(String id, String firstName, String lastName, String email) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            return this;
        }

        /**
         * Sets phone, reference, status and currency together.
         */
        public Builder setArrival(String phone, String reference, String status, String currency) {
            this.phone = phone;
            this.reference = reference;
            this.status = status;
            this.currency = currency;
            return this;
        }

        public Builder setLocation(String departureCode, String arrivalCode, String departureName, String arrivalName) {
            this.departureCode = departureCode;
            this.arrivalCode = arrivalCode;
            this.departureName = departureName;
            this.arrivalName = arrivalName;
            return this;
        }

        /**
         * Stores a new DateComponents built from the argument instead of the caller's instance;
         * null clears the date.
         */
        public Builder setDepartureDate(DateComponents departureDate) {
            this.departureDate = departureDate != null ? new DateComponents(departureDate) : null;
            return this;
        }

        public Builder setArrivalDate(DateComponents arrivalDate) {
            this.arrivalDate = arrivalDate != null ? new DateComponents(arrivalDate) : null;
            return this;
        }

        public Builder setPassengerIds(List<String> passengerIds) {
            this.passengerIds = ListUtils.toArrayList(passengerIds);
            return this;
        }

        /**
         * Keeps the caller's list reference, so the built Order sees later changes made to that
         * list.
         */
        public Builder setPassengers(List<CardsRequest> passengers) {
            this.passengers = passengers;
            return this;
        }

        /**
         * One list of card ids per passenger, index by index with the passenger ids.
         */
        public Builder setContactIds(List<List<String>> contactIds) {
            this.contactIds = ListUtils.toArrayList(contactIds);
            return this;
        }

        public Builder setPayment(String paymentId, String paymentStatus) {
            this.paymentId = paymentId;
            this.paymentStatus = paymentStatus;
            return this;
        }


        /**
         * Writes paymentId as well as paymentMethod, so whichever of setPayment and setStatus runs
         * last decides paymentId.
         */
        public Builder setStatus(String id, String paymentMethod) {
            this.paymentId = id;
            this.paymentMethod = paymentMethod;
            return this;
        }

        public Builder setPaid(boolean isPaid) {
            this.isPaid = isPaid;
            return this;
        }

        public Builder setOrderState(TravelDocumentDirection orderState) {
            this.orderState = orderState;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new Order from the current builder
         * values, and all of them share the same passengers list.
         */
        public Order build() {
            return new Order(id, firstName, lastName, email, phone, reference, status, currency,
                    departureCode, arrivalCode, departureName, arrivalName, departureDate, arrivalDate, passengerIds, contactIds,
                    paymentId, paymentStatus, paymentMethod, orderState, locale, country, isPaid, passengers);
        }
    }
}
