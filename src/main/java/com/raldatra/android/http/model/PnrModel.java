/*
 * Holds one booking record (PNR) and moves it between Gson-mapped JSON fields, a local database
 * row whose keys all start with pnr_, and localized status text. toContentValues flattens the
 * record, encoding nested lists and objects as JSON strings with ApiClient.GSON and instants as
 * epoch millis. fromCursor rebuilds it from the same column names, so the two must change together
 * when a field is added. Exchangeable and refundable parts carry a time limit that the active-part
 * filters and canBeExchanged/canBeRefunded compare with the clock at call time. Both
 * expiration-text entry points share buildExpirationText: the cursor variant passes escape false
 * and the instance variant passes true.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.Inquiry.InquiryStatus;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class PnrModel extends BaseModel implements ContentValuesSource {

    /**
     * One itinerary part that may still be exchanged until timeLimit. It is parcelled as the
     * part's API string followed by the time limit.
     */
    public static final class ExchangeablePart implements Parcelable {
        /**
         * A part counts as active while the current time, read anew on each test, is before
         * timeLimit.
         */
        private static final Predicate<ExchangeablePart> ACTIVE_FILTER = new Predicate<ExchangeablePart>() {
            @Override
            public boolean test(ExchangeablePart element) {
                return (Instant.of(System.currentTimeMillis()).isBefore(element.timeLimit));
            }
        };

        /**
         * Gson needs this captured generic type to turn a JSON array into List<ExchangeablePart>,
         * because erasure drops the element type. fromCursor uses it for the
         * pnr_exchangeable_parts column.
         */
        public static final Type listType = new TypeToken<List<ExchangeablePart>>() {
        }.getType();

        @SerializedName("part")
        public TravelDocumentDirection part;

        @SerializedName("time_limit")
        public Instant timeLimit;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the private constructor's read order: the part string first,
            // then the time limit.
            dest.writeString(TravelDocumentDirection.toApiValue(part));
            dest.writeParcelable(timeLimit, flags);
        }

        /**
         * Reached only through CREATOR. The supplied class loader lets readParcelable instantiate
         * the stored Instant.
         */
        private ExchangeablePart(Parcel in, ClassLoader loader) {
            part = TravelDocumentDirection.fromApiValue(in.readString());
            timeLimit = in.readParcelable(loader);
        }

        /**
         * Creator that hands its class loader to the private constructor.
         */
        public static DefaultLoaderCreator<ExchangeablePart> CREATOR = new DefaultLoaderCreator<ExchangeablePart>() {
            @Override
            public ExchangeablePart createFromParcel(Parcel source, ClassLoader loader) {
                return new ExchangeablePart(source, loader);
            }

            @Override
            public ExchangeablePart[] newArray(int size) {
                return new ExchangeablePart[size];
            }
        };
    }

    /**
     * Same shape as ExchangeablePart, plus the passenger ids the refund covers. Parcel order is
     * part, time limit, then passenger ids.
     */
    public static final class RefundablePart implements Parcelable {
        private static final Predicate<RefundablePart> ACTIVE_FILTER = new Predicate<RefundablePart>() {
            @Override
            public boolean test(RefundablePart element) {
                return (Instant.of(System.currentTimeMillis()).isBefore(element.timeLimit));
            }
        };

        public static final Type listType = new TypeToken<List<RefundablePart>>() {
        }.getType();

        @SerializedName("part")
        public TravelDocumentDirection part;

        @SerializedName("time_limit")
        public Instant timeLimit;

        @SerializedName("passenger_ids")
        public List<String> passengerIds;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(TravelDocumentDirection.toApiValue(part));
            dest.writeParcelable(timeLimit, flags);
            // Third field written, so the constructor reads it last, after the time limit.
            dest.writeStringList(passengerIds);
        }

        private RefundablePart(Parcel in, ClassLoader loader) {
            part = TravelDocumentDirection.fromApiValue(in.readString());
            timeLimit = in.readParcelable(loader);
            // Written with writeStringList and read back as a string list.
            passengerIds = in.createStringArrayList();
        }

        public static DefaultLoaderCreator<PnrModel.RefundablePart> CREATOR = new DefaultLoaderCreator<PnrModel.RefundablePart>() {
            @Override
            public PnrModel.RefundablePart createFromParcel(Parcel source, ClassLoader loader) {
                return new RefundablePart(source, loader);
            }

            @Override
            public PnrModel.RefundablePart[] newArray(int size) {
                return new PnrModel.RefundablePart[size];
            }
        };
    }

    /**
     * Instruction texts delivered as one JSON object. The whole object is stored as a JSON string
     * in pnr_formatted_instructions.
     */
    public static final class FormattedInstructions {
        @SerializedName("primary")
        public String primary;

        @SerializedName("alternate")
        public String alternate;

        @SerializedName("warning")
        public String warning;

        @SerializedName("aftersale")
        public String aftersale;
    }

    /**
     * Label/value pair; a list of these is stored as JSON in pnr_captured_mi_data.
     */
    public static final class MgmtInfoValue {
        public static final Type listType = new TypeToken<List<MgmtInfoValue>>() {
        }.getType();

        @SerializedName("label")
        public String label;

        @SerializedName("value")
        public String value;

    }


    /**
     * Rebuilds a PnrModel from the cursor's current row by column name. JSON columns are decoded
     * with the same Gson instance and list types that toContentValues encodes with. folderIds,
     * proofIds and lastName are neither written nor read by this pair, so they stay null on the
     * result.
     */
    public static PnrModel fromCursor(Cursor cursor) {
        final PnrModel pnr = new PnrModel();
        pnr.id = CursorUtils.getString(cursor, "pnr_id");
        pnr.afterSaleUrl = CursorUtils.getString(cursor, "pnr_after_sale_url");
        pnr.bookerId = CursorUtils.getString(cursor, "pnr_booker_id");
        pnr.cents = CursorUtils.getInt(cursor, "pnr_cents");
        pnr.code = CursorUtils.getString(cursor, "pnr_code");
        pnr.currency = CursorUtils.getString(cursor, "pnr_currency");
        pnr.exchangeableParts = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_exchangeable_parts"),
                ExchangeablePart.listType
        );
        pnr.formattedInstructions = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_formatted_instructions"),
                FormattedInstructions.class
        );
        pnr.groupId = CursorUtils.getString(cursor, "pnr_group_id");
        pnr.identificationDocument = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_identification_document"),
                DocumentTypeLabel.class
        );
        pnr.inquiryId = CursorUtils.getString(cursor, "pnr_inquiry_id");
        pnr.isClassic = CursorUtils.getBoolean(cursor, "pnr_is_classic");
        pnr.isEmitted = CursorUtils.getBoolean(cursor, "pnr_is_emitted");
        pnr.isPaid = CursorUtils.getBoolean(cursor, "pnr_is_paid");
        pnr.isQuarantined = CursorUtils.getBoolean(cursor, "pnr_is_quarantined");
        pnr.isSelected = CursorUtils.getBoolean(cursor, "pnr_is_selected");
        pnr.messages = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_messages"),
                Message2.MESSAGE_LIST_TYPE
        );
        pnr.needsRefresh = CursorUtils.getBoolean(cursor, "pnr_needs_refresh");
        pnr.orderId = CursorUtils.getString(cursor, "pnr_order_id");
        pnr.publicToken = CursorUtils.getString(cursor, "pnr_public_token");
        pnr.refundableParts = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_refundable_parts"),
                RefundablePart.listType
        );
        pnr.revision = CursorUtils.getString(cursor, "pnr_revision");
        pnr.sortDate = CursorUtils.getInstant(cursor, "pnr_sort_date");
        // Read from pnr_reservation_system, the key toContentValues fills with
        // PaymentSystem.toValue.
        pnr.system = PaymentSystem.fromValue(CursorUtils.getString(cursor, "pnr_reservation_system"));
        pnr.termsOfTransportation = readTermsOfTransportation(cursor);
        pnr.ticketTimeLimit = CursorUtils.getInstant(cursor, "pnr_ticket_expiration_date");
        pnr.userId = CursorUtils.getString(cursor, "pnr_user_id");
        pnr.mgmtInfoCapturedValues = ApiClient.GSON.fromJson(
                CursorUtils.getString(cursor, "pnr_captured_mi_data"),
                MgmtInfoValue.listType
        );
        return pnr;
    }

    /**
     * Quarantine takes precedence over pending emission. Paid and quarantined gives the
     * quarantined text whatever the emitted flag. Paid, not emitted and not quarantined gives
     * emission in progress. Unpaid, or paid and emitted without quarantine, gives null.
     */
    public static String getStatusMessage(Context context, boolean paid, boolean emitted, boolean quarantined) {
        String statusMessage = null;
        if (paid && quarantined) {
            statusMessage = context.getString(R.string.ui_pnr_quarantined);
        } else if (paid && !emitted) {
            statusMessage = context.getString(R.string.ui_pnr_emissionInProgress);
        }
        return statusMessage;
    }

    public static CharSequence getExpirationText(Context context, BackgroundColorSpan colorSpan, SpannableStringBuilder output,
                                                 Cursor cursor, CursorColumns columns) {
        // Pulls paid state, ticket limit and reservation system from the row through
        // CursorColumns. It builds the text with escape set to false, unlike the instance
        // getExpirationText, which escapes.
        final boolean paid = columns.isPaid(cursor, 1);
        final Instant ticketExpirationDate = columns.getTicketTimeLimit(cursor, 3);
        final PaymentSystem system = PaymentSystem.fromValue(columns.getString(cursor, 2));
        return buildExpirationText(context, colorSpan, output, paid, ticketExpirationDate, system, false);
    }

    private static CharSequence buildExpirationText(Context context, BackgroundColorSpan colorSpan, SpannableStringBuilder output, boolean paid, Instant expiration, PaymentSystem system, boolean escape) {
        // shouldShowExpiration accepts a null expiration, so this explicit null test is what keeps
        // null away from the formatters below.
        if (!shouldShowExpiration(paid, expiration, system) || expiration == null) {
            return null;
        }

        // Formatted once and used by both branches.
        final String timeString = DateFormatter.formatHourMinute(context, expiration);
        final CharSequence messageDisplayed;
        // An expiration later today gets a time-only phrase nested in the outer message and
        // highlighted. Any other day gets a plain date-and-time message with no span.
        if (DateComparisons.isToday(expiration)) {
            final CharSequence date = escapeIfNeeded(PlaceholderText.fromResource(context, R.string.ui_pnr_availableUntilTodayDateTime)
                    .put("expirationTime", timeString)
                    .format(), escape);
            messageDisplayed = PlaceholderText.fromResource(context, R.string.ui_pnr_availableUntilToday)
                    .put("expirationDateTime", date)
                    .build();
            // The span position comes from finding the inserted phrase in the final message,
            // because the resource decides where the placeholder sits. For example, a 5-character
            // phrase found at index 12 is spanned from 12 to 17.
            final int start = TextUtils.indexOf(messageDisplayed, date);

            // Reuses the caller's builder, clearing its text and old spans before appending, and
            // returns that same object. A later call therefore overwrites what an earlier call
            // returned.
            output.clear();
            output.clearSpans();
            output.append(messageDisplayed);
            output.setSpan(colorSpan, start, start + date.length(), 0);

            return output;
        } else {
            final String dateString = DateFormatter.formatShortWeekdayDay(context, expiration);

            return PlaceholderText.fromResource(context, R.string.ui_pnr_availableUntilX)
                    .put("expirationDate", escapeIfNeeded(dateString, escape))
                    .put("expirationTime", escapeIfNeeded(timeString, escape))
                    .build();
        }
    }

    /**
     * Produces text only for a PENDING inquiry. expiration is formatted without a null check, so a
     * pending inquiry needs a ticket time limit. Values are not escaped and no span is added,
     * unlike the expiration text.
     */
    private static CharSequence buildPendingApprovalText(Context context, InquiryStatus status, Instant expiration, String supervisorNameFirst, String supervisorNameLast) {
        if (status != InquiryStatus.PENDING) {
            return null;
        }

        final String timeString = DateFormatter.formatHourMinute(context, expiration);
        // First and last names are joined by Stations.joinWords into one placeholder value.
        final String fullSupervisorName = Stations.joinWords(supervisorNameFirst, supervisorNameLast);

        if (DateComparisons.isToday(expiration)) {
            final CharSequence date = PlaceholderText.fromResource(context, R.string.ui_pnr_pendingForApprovalUntilTodayDateTime)
                    .put("expirationTime", timeString)
                    .build();

            return PlaceholderText.fromResource(context, R.string.ui_pnr_pendingForApprovalUntilToday)
                    .put("supervisorName", fullSupervisorName)
                    .put("expirationDateTime", date)
                    .build();
        } else {
            final String dateString = DateFormatter.formatShortWeekdayDay(context, expiration);

            return PlaceholderText.fromResource(context, R.string.ui_pnr_pendingForApprovalUntilX)
                    .put("supervisorName", fullSupervisorName)
                    .put("expirationDate", dateString)
                    .put("expirationTime", timeString)
                    .build();
        }
    }

    @SerializedName("after_sale_url")
    public String afterSaleUrl;

    @SerializedName("booker_id")
    public String bookerId;

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("code")
    public String code;

    @SerializedName("currency")
    public String currency;

    @SerializedName("exchangeable_parts")
    public List<ExchangeablePart> exchangeableParts;

    @SerializedName("folder_ids")
    public List<String> folderIds;

    @SerializedName("formatted_instructions")
    public FormattedInstructions formattedInstructions;

    @SerializedName("group_id")
    public String groupId;

    @SerializedName("identification_document")
    public DocumentTypeLabel identificationDocument;

    @SerializedName("inquiry_id")
    public String inquiryId;

    @SerializedName("is_classic")
    public Boolean isClassic;

    @SerializedName("is_emitted")
    public Boolean isEmitted;

    @SerializedName("is_paid")
    public Boolean isPaid;

    @SerializedName("is_quarantined")
    public Boolean isQuarantined;

    @SerializedName("is_selected")
    public Boolean isSelected;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("messages")
    public List<Message2> messages;

    @SerializedName("needs_refresh")
    public Boolean needsRefresh;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("proof_ids")
    public List<String> proofIds;

    @SerializedName("public_token")
    public String publicToken;

    @SerializedName("refundable_parts")
    public List<RefundablePart> refundableParts;

    @SerializedName("revision")
    public String revision;

    @SerializedName("sort_date")
    public Instant sortDate;

    @SerializedName("system")
    public PaymentSystem system;

	@SerializedName("terms_of_transportation")
	public List<TransportCompany> termsOfTransportation;

    @SerializedName("ticket_time_limit")
    public Instant ticketTimeLimit;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("mgmt_info_captured_values")
    public List<MgmtInfoValue> mgmtInfoCapturedValues;

    @Override
    public ContentValues toContentValues(boolean includeSelection) {
        // Keys mirror the names fromCursor reads. Nested objects and lists become JSON strings,
        // and absent ones become a null column.
        final ContentValues v = new ContentValues();

        v.put("pnr_id", id);
        v.put("pnr_after_sale_url", afterSaleUrl);
        v.put("pnr_booker_id", bookerId);
        v.put("pnr_cents", cents);
        v.put("pnr_code", code);
        v.put("pnr_currency", currency);
        v.put("pnr_exchangeable_parts", exchangeableParts != null ? ApiClient.GSON.toJson(exchangeableParts) : null);
        v.put("pnr_formatted_instructions", formattedInstructions != null ? ApiClient.GSON.toJson(formattedInstructions) : null);
        v.put("pnr_group_id", groupId);
        v.put("pnr_identification_document", identificationDocument != null ? ApiClient.GSON.toJson(identificationDocument) : null);
        v.put("pnr_inquiry_id", inquiryId);
        v.put("pnr_is_classic", isClassic);
        v.put("pnr_is_emitted", isEmitted);
        v.put("pnr_is_paid", isPaid);
        v.put("pnr_is_quarantined", isQuarantined);
        // Without includeSelection the key is left out entirely, so an update built from these
        // values keeps the selection the row already has.
        if (includeSelection) {
            v.put("pnr_is_selected", isSelected);
        }
        v.put("pnr_messages", messages != null ? ApiClient.GSON.toJson(messages) : null);
        v.put("pnr_needs_refresh", needsRefresh);
        v.put("pnr_order_id", orderId);
        v.put("pnr_public_token", publicToken);
        v.put("pnr_refundable_parts", refundableParts != null ? ApiClient.GSON.toJson(refundableParts) : null);
        v.put("pnr_revision", revision);
        // Instants are stored as epoch millis, which fromCursor reads back with
        // CursorUtils.getInstant.
        v.put("pnr_sort_date", sortDate != null ? Long.valueOf(sortDate.millis) : null);
        v.put("pnr_reservation_system", PaymentSystem.toValue(system));
        v.put("pnr_terms_of_transportation", termsOfTransportation != null ? ApiClient.GSON.toJson(termsOfTransportation) : null);
        v.put("pnr_ticket_expiration_date", ticketTimeLimit != null ? Long.valueOf(ticketTimeLimit.millis) : null);
        v.put("pnr_user_id", userId);
        // An empty list is also written as null, so it does not come back as an empty list after a
        // round trip.
        v.put("pnr_captured_mi_data", mgmtInfoCapturedValues != null && !mgmtInfoCapturedValues.isEmpty() ? ApiClient.GSON.toJson(mgmtInfoCapturedValues) : null);

        return v;
    }

	/**
	 * Returns null when there is no parts list, otherwise a new list that may be empty. Unlike
	 * canBeExchanged, it ignores the emitted and quarantine state.
	 */
	public List<ExchangeablePart> getActiveExchangeableParts() {
		return (exchangeableParts != null ? Stream.of(exchangeableParts)
				.filter(ExchangeablePart.ACTIVE_FILTER).collect(Collectors.<ExchangeablePart>toList()) : null);
	}

	public List<RefundablePart> getActiveRefundableParts() {
		return (refundableParts != null ? Stream.of(refundableParts)
				.filter(RefundablePart.ACTIVE_FILTER).collect(Collectors.<RefundablePart>toList()) : null);
	}

    /**
     * Unboxes isPaid, isEmitted and isQuarantined, so all three must be set.
     */
    public String getStatusMessage(Context context) {
        return getStatusMessage(context, isPaid, isEmitted, isQuarantined);
    }

    /**
     * Escapes the date and time values before substituting them. It unboxes isPaid, so that field
     * must be set.
     */
    public CharSequence getExpirationText(Context context, BackgroundColorSpan colorSpan, SpannableStringBuilder output) {
        return buildExpirationText(context, colorSpan, output, isPaid, ticketTimeLimit, system, true);
    }

    /**
     * inquiry and supervisor are dereferenced directly, so neither may be null.
     */
    public CharSequence getPendingApprovalMessage(Context context, Inquiry inquiry, Participant supervisor) {
        return buildPendingApprovalText(context, inquiry.status, ticketTimeLimit, supervisor.firstName, supervisor.lastName);
    }

    private static boolean shouldShowExpiration(boolean paid, Instant expiration, PaymentSystem system) {
        // True only for an unpaid booking whose limit is absent or still ahead and whose system is
        // not PaymentSystem.DB. For example, unpaid with a limit one hour ahead on another system
        // shows; the same booking once paid does not.
        return !paid && (expiration == null || expiration.isInFuture()) && system != PaymentSystem.DB;
    }

    /**
     * The cursor path passes false, so its values reach the placeholders unchanged.
     */
    private static String escapeIfNeeded(String string, boolean escape) {
        return escape ? StringUtils.escape(string) : string;
    }

    /**
     * Return true if this PNR is emitted, not quarantined, and has at least
     * one exchangeable part whose time limit has not passed yet.
     */
    public boolean canBeExchanged() {
        // Both flags are Boolean and unbox here, so a null isEmitted or isQuarantined throws
        // NullPointerException instead of returning false.
        if (isEmitted && !isQuarantined) {
            // The clock is read once and shared by every part checked; the loop returns at the
            // first part whose limit is still ahead.
            final Instant now = Instant.of(System.currentTimeMillis());
            if (exchangeableParts != null) {
                for (ExchangeablePart part : exchangeableParts) {
                    if (now.isBefore(part.timeLimit)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return true if this PNR is emitted, not quarantined, and has at least
     * one refundable part whose time limit has not passed yet.
     */
    public boolean canBeRefunded() {
        // Applies the same rules as canBeExchanged to refundableParts, including unboxing both
        // flags.
        if (isEmitted && !isQuarantined) {
            final Instant now = Instant.of(System.currentTimeMillis());
            if (refundableParts != null) {
                for (RefundablePart part : refundableParts) {
                    if (now.isBefore(part.timeLimit)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mapper that reads only the terms-of-transportation column, for callers that need the terms
     * without building a full PnrModel.
     */
    public static final CursorMapper<List<TransportCompany>> TERMS_OF_TRANSPORTATION_READER = new CursorMapper<List<TransportCompany>>() {
        @Override
        public List<TransportCompany> map(Cursor cursor) {
            return readTermsOfTransportation(cursor);
        }
    };

    /**
     * Exposes ticketTimeLimit as a Mapper for stream operations; the result may be null.
     */
    public static final Mapper<PnrModel, Instant> EXPIRATION_GETTER = new Mapper<PnrModel, Instant>() {
        @Override
        public Instant apply(PnrModel input) {
            return input.ticketTimeLimit;
        }
    };

    /**
     * Decodes the JSON that toContentValues writes under pnr_terms_of_transportation. fromCursor
     * and TERMS_OF_TRANSPORTATION_READER both go through here.
     */
    public static List<TransportCompany> readTermsOfTransportation(Cursor cursor) {
        return ApiClient.GSON.fromJson(CursorUtils.getString(cursor, "pnr_terms_of_transportation"), TransportCompany.TERMS_OF_TRANSPORTATION_LIST_TYPE);
    }
}
