/*
 * Model of an approval request: who asked, who supervises, why, its status, its creation time and
 * any refusal reason. Gson fills it from JSON. It is written to and read from database columns
 * prefixed "inquiry_" through toContentValues and fromCursor, whose column names must stay in
 * step. Static helpers build display text: the reason in italics between fixed start and end
 * strings, and an approval deadline phrased as today, tomorrow or a dated time, with today's
 * deadline highlighted.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.Instant;
import com.google.gson.annotations.SerializedName;

public final class Inquiry extends BaseModel implements ContentValuesSource {

  @SerializedName("created_at")
  public Instant createdAt;

  @SerializedName("reason")
  public String reason;

  @SerializedName("refusal_reason")
  public String refusalReason;

  @SerializedName("requester_id")
  public String requesterId;

  @SerializedName("status")
  public InquiryStatus status;

  @SerializedName("supervisor_id")
  public String supervisorId;

  /**
   * One span instance shared by every formatReason call, so the reason text is always rendered
   * italic.
   */
  private static final CharacterStyle italicStyle = new StyleSpan(Typeface.ITALIC);

  /**
   * Reads the status column as its API string and converts it back; only accepted and pending
   * pass, while expired, refused and waiting are rejected.
   */
  public static final CursorPredicate acceptedOrPendingFilter =
      new CursorPredicate() {
        @Override
        public boolean test(Cursor pCursor, int pColumn) {
          final InquiryStatus s = InquiryStatus.fromApiValue(CursorUtils.getString(pCursor, pColumn));
          return s == InquiryStatus.ACCEPTED || s == InquiryStatus.PENDING;
        }
      };

  public enum InquiryStatus {
    @SerializedName("accepted")
    ACCEPTED,

    @SerializedName("expired")
    EXPIRED,

    @SerializedName("pending")
    PENDING,

    @SerializedName("refused")
    REFUSED,

    @SerializedName("waiting")
    WAITING;

    private static final EnumSerializedNames<InquiryStatus> apiValues =
        EnumSerializedNames.of(InquiryStatus.class);

    public static InquiryStatus fromApiValue(String value) {
      return apiValues.fromSerializedName(value);
    }

    public static String toApiValue(InquiryStatus s) {
      return apiValues.toSerializedName(s);
    }

    /**
     * Instance form of toApiValue, giving the same string for this constant.
     */
    public String getApiValue() {
      return apiValues.toSerializedName(this);
    }
  }

  /**
   * The result is startString + reason + endString with only the reason italic. It appends to and
   * returns the caller's builder, so any text already in it comes first and calls can be chained.
   */
  public static SpannedBuilder formatReason(Context pContext, String reason, SpannedBuilder b) {
    return b.append(pContext.getString(R.string.ui_inquiries_reasonStart))
        .openSpan(italicStyle)
        .append(reason)
        .closeSpan()
        .append(pContext.getString(R.string.ui_inquiries_reasonEnd));
  }

  @Override
  public ContentValues toContentValues(boolean pUpdate) {
    // pUpdate is not read, so inserts and updates write the same columns. createdAt is stored as
    // its millis value, or null when absent, and status as its API string so that fromCursor can
    // reverse it.
    final ContentValues values = new ContentValues();
    values.put("inquiry_id", id);
    values.put("inquiry_created_at", createdAt != null ? createdAt.millis : null);
    values.put("inquiry_reason", reason);
    values.put("inquiry_refusal_reason", refusalReason);
    values.put("inquiry_requester_id", requesterId);
    values.put("inquiry_status", InquiryStatus.toApiValue(status));
    values.put("inquiry_supervisor_id", supervisorId);
    return values;
  }

  /**
   * Reads back exactly the columns toContentValues writes; renaming a column in one method without
   * the other loses that field.
   */
  public static Inquiry fromCursor(Cursor pCursor) {
    final Inquiry trip = new Inquiry();
    trip.id = CursorUtils.getString(pCursor, "inquiry_id");
    trip.createdAt = CursorUtils.getDateTime(pCursor, "inquiry_created_at");
    trip.reason = CursorUtils.getString(pCursor, "inquiry_reason");
    trip.refusalReason = CursorUtils.getString(pCursor, "inquiry_refusal_reason");
    trip.requesterId = CursorUtils.getString(pCursor, "inquiry_requester_id");
    trip.status = InquiryStatus.fromApiValue(CursorUtils.getString(pCursor, "inquiry_status"));
    trip.supervisorId = CursorUtils.getString(pCursor, "inquiry_supervisor_id");
    return trip;
  }

  /**
   * Builds from the caller's builder, so the reason follows any content the builder already holds.
   */
  public CharSequence getReasonText(Context context, SpannedBuilder builder) {
    return formatReason(context, reason, builder).build();
  }

  /**
   * Same formatting as getReasonText, applied to refusalReason.
   */
  public CharSequence getRefusalReasonText(Context context, SpannedBuilder builder) {
    return formatReason(context, refusalReason, builder).build();
  }

  /**
   * Three cases. Today and tomorrow nest a day-and-time phrase inside an outer template. Any other
   * day uses a long month-day plus time template. Only the today case returns a span-carrying
   * copy.
   */
  public static CharSequence formatExpiration(
      Context context, BackgroundColorSpan spanIfExpired, Instant expirationDate) {
    final String time = DateFormatter.formatHourMinute(context, expirationDate);

    // True when the deadline falls today.
    final boolean isToday = DateComparisons.isToday(expirationDate);
    // When the deadline is tomorrow, isToday is false, so the same nested phrasing is used but no
    // highlight is applied.
    final boolean isTomorrow = DateComparisons.isTomorrow(expirationDate);

    final CharSequence result;
    if (isToday || isTomorrow) {
      final CharSequence dayTime =
          PlaceholderText.fromResource(
                  context,
                  isToday
                      ? R.string.ui_inquiries_toApproveBeforeTodayTime
                      : R.string.ui_inquiries_toApproveBeforeTomorrowTime)
              .put("expirationTime", time)
              .build();

      // The inner phrase is placed into the outer template as a CharSequence, so it can be located
      // again by text search below.
      result =
          PlaceholderText.fromResource(context, R.string.ui_inquiries_toApproveBeforeDateTime)
              .put("expirationDateTime", dayTime)
              .build();

      // Highlight the day and time part when the deadline is today
      if (isToday) {
        // The span runs from where dayTime starts to the end of the whole text. If result were "To
        // approve before today at 14:30", dayTime "today at 14:30" starts at index 18 and the span
        // covers 18 to 32.
        final SpannableString spannableResult = new SpannableString(result);
        spannableResult.setSpan(
            spanIfExpired, TextUtils.indexOf(result, dayTime), result.length(), 0);
        return spannableResult;
      }
    } else {
      // Deadlines beyond tomorrow, or in the past, fall here and show an explicit date.
      final String date = DateFormatter.formatLongMonthDay(context, expirationDate);
      result =
          PlaceholderText.fromResource(context, R.string.ui_inquiries_toApproveBeforeDateAtTime)
              .put("expirationDate", date)
              .put("expirationTime", time)
              .build();
    }
    return result;
  }
}
