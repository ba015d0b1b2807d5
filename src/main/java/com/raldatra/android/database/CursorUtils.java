/*
 * Gathers the typed reads used across the database code; each by-name method turns the name into
 * an index and calls its by-index counterpart. isNullAt is the one gate every nullable read
 * passes, and it treats a missing column (negative index) the same as SQL NULL. So a by-name read
 * on a projection that lacks the column gives null, 0 or false instead of reaching the cursor.
 * Primitive by-name forms map null to 0. Enum reads hand the stored API string to each model
 * type's own parser.
 */
package com.raldatra.android.database;

import android.database.Cursor;

import com.raldatra.android.http.model.CardType;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Gender;
import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.SeatType;
import com.raldatra.android.http.model.TrainBrand;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.date.ZonedInstant;

/**
 * Reads typed values from cursor columns, by index or by name. A SQL NULL (or, by name, a column
 * the cursor does not hold) reads as null; booleans are stored as integers, non-zero being true.
 * Dates are stored as epoch milliseconds, their zones as UTC offsets in milliseconds.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    static int index(Cursor cursor, String column) {
        // Cursor.getColumnIndex returns -1 for a name the cursor lacks, and isNullAt then treats
        // that as NULL.
        return cursor.getColumnIndex(column);
    }

    static boolean isNullAt(Cursor cursor, int column) {
        // The index test runs first, so a negative index never reaches cursor.isNull.
        return column < 0 || cursor.isNull(column);
    }

    // region Cursor state

    public static boolean isEmpty(Cursor cursor) {
        // A null cursor counts as empty, so a query result can be tested before being checked for
        // null.
        return cursor == null || cursor.getCount() == 0;
    }

    public static boolean moveToFirst(Cursor cursor) {
        // Gives false for a null cursor just as for a cursor without rows; a true result leaves
        // the cursor on row 0.
        return cursor != null && cursor.moveToFirst();
    }

    public static void close(Cursor cursor) {
        // Skipping an already closed cursor lets the method be called again on the same cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Closes the cursor, ignoring a failure while closing. */
    public static void closeQuietly(Cursor cursor) {
        try {
            // Only RuntimeException is swallowed; an Error still propagates.
            close(cursor);
        } catch (RuntimeException ignored) {
            // Nothing to do: the cursor is given up either way.
        }
    }

    // endregion

    // region By index

    /** True for NULL and for an empty string. */
    public static boolean isEmpty(Cursor cursor, int column) {
        if (isNullAt(cursor, column)) {
            return true;
        }
        // Tests the text form, so a stored number such as 0 is not empty but a stored "" is.
        String value = cursor.getString(column);
        return value == null || value.isEmpty();
    }

    public static String getString(Cursor cursor, int column) {
        return isNullAt(cursor, column) ? null : cursor.getString(column);
    }

    public static Integer getInteger(Cursor cursor, int column) {
        // Checking NULL first keeps a stored 0 apart from no value, which Cursor.getInt alone
        // cannot tell apart.
        return isNullAt(cursor, column) ? null : cursor.getInt(column);
    }

    public static Long getLong(Cursor cursor, int column) {
        return isNullAt(cursor, column) ? null : cursor.getLong(column);
    }

    public static Double getDoubleOrNull(Cursor cursor, int column) {
        return isNullAt(cursor, column) ? null : cursor.getDouble(column);
    }

    /** False for NULL. */
    public static boolean getBoolean(Cursor cursor, int column) {
        // For example, stored 2 reads true, 0 reads false, and NULL or a missing column also reads
        // false. A false therefore cannot tell a cleared flag from an absent one.
        return !isNullAt(cursor, column) && cursor.getInt(column) != 0;
    }

    public static boolean isTrue(Cursor cursor, int column) {
        return getBoolean(cursor, column);
    }

    public static Instant getInstant(Cursor cursor, int column) {
        return isNullAt(cursor, column) ? null : Instant.of(cursor.getLong(column));
    }

    public static DateComponents getDateComponents(Cursor cursor, int column) {
        return isNullAt(cursor, column) ? null : DateComponents.fromMillis(cursor.getLong(column));
    }

    /** The instant of the first column in the offset of the second (0 when the offset is NULL). */
    public static ZonedInstant getZonedInstant(Cursor cursor, int millisColumn, int offsetColumn) {
        if (isNullAt(cursor, millisColumn)) {
            return null;
        }
        // A NULL offset falls back to 0, while a NULL instant gives null. For example, millis 1000
        // with offset 3600000 (one hour) gives ZonedInstant.of(1000, 3600000), and with a NULL
        // offset ZonedInstant.of(1000, 0).
        int offset = isNullAt(cursor, offsetColumn) ? 0 : cursor.getInt(offsetColumn);
        return ZonedInstant.of(cursor.getLong(millisColumn), offset);
    }

    // endregion

    // region By name

    public static String getString(Cursor cursor, String column) {
        return getString(cursor, index(cursor, column));
    }

    public static Integer getInteger(Cursor cursor, String column) {
        return getInteger(cursor, index(cursor, column));
    }

    /** 0 for NULL. */
    public static int getInt(Cursor cursor, String column) {
        // Guards the unboxing: the null from a missing or NULL column becomes 0 rather than a
        // NullPointerException.
        Integer value = getInteger(cursor, column);
        return value != null ? value : 0;
    }

    /** 0 for NULL. */
    public static long getLong(Cursor cursor, String column) {
        Long value = getLong(cursor, index(cursor, column));
        return value != null ? value : 0L;
    }

    /** 0 for NULL. */
    public static double getDouble(Cursor cursor, String column) {
        Double value = getDoubleOrNull(cursor, index(cursor, column));
        return value != null ? value : 0d;
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        return getBoolean(cursor, index(cursor, column));
    }

    public static Instant getInstant(Cursor cursor, String column) {
        return getInstant(cursor, index(cursor, column));
    }

    public static Instant getDateTime(Cursor cursor, String column) {
        return getInstant(cursor, column);
    }

    public static DateComponents getDateComponents(Cursor cursor, String column) {
        return getDateComponents(cursor, index(cursor, column));
    }

    public static DateComponents getDate(Cursor cursor, String column) {
        return getDateComponents(cursor, column);
    }

    public static ZonedInstant getZonedInstant(Cursor cursor, String millisColumn, String offsetColumn) {
        // Each name is looked up on its own. If only the offset column is missing, the offset
        // reads as 0; if the millis column is missing, the result is null.
        return getZonedInstant(cursor, index(cursor, millisColumn), index(cursor, offsetColumn));
    }

    // endregion

    // region Enums, stored as their API values

    public static Gender getGender(Cursor cursor, int column) {
        // A NULL or missing column passes null to Gender.fromValue, and the result is whatever
        // that parser returns for null; the other enum readers below work the same way.
        return Gender.fromValue(getString(cursor, column));
    }

    public static Gender getGender(Cursor cursor, String column) {
        return getGender(cursor, index(cursor, column));
    }

    public static PaymentSystem readPaymentSystem(Cursor cursor, int column) {
        return PaymentSystem.fromValue(getString(cursor, column));
    }

    public static PaymentSystem getPaymentSystem(Cursor cursor, String column) {
        return readPaymentSystem(cursor, index(cursor, column));
    }

    public static Direction getDirection(Cursor cursor, String column) {
        return Direction.fromValue(getString(cursor, column));
    }

    public static TravelDocumentDirection getTravelDocumentDirection(Cursor cursor, String column) {
        return TravelDocumentDirection.fromApiValue(getString(cursor, column));
    }

    public static FlexibilityLevel getFlexibilityLevel(Cursor cursor, String column) {
        return FlexibilityLevel.fromString(getString(cursor, column));
    }

    public static CardType getCardType(Cursor cursor, String column) {
        return CardType.fromValue(getString(cursor, column));
    }

    public static Carrier getCarrier(Cursor cursor, String column) {
        return Carrier.fromSerializedName(getString(cursor, column));
    }

    public static ReservationStatus getReservationStatus(Cursor cursor, String column) {
        return ReservationStatus.fromValue(getString(cursor, column));
    }

    public static SeatType getSeatType(Cursor cursor, String column) {
        return SeatType.fromValue(getString(cursor, column));
    }

    public static TrainBrand getTrainBrand(Cursor cursor, String column) {
        return TrainBrand.fromValue(getString(cursor, column));
    }

    public static TransportType getTransportType(Cursor cursor, String column) {
        return TransportType.parse(getString(cursor, column));
    }

    public static PnrTravelClass getTravelClass(Cursor cursor, String column) {
        return PnrTravelClass.fromValue(getString(cursor, column));
    }

    // endregion
}
