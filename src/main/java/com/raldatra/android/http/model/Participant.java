/*
 * Builds participants from cursor rows and writes them back as participant_-prefixed rows. The
 * three factories share readParticipant and differ only in the column prefix they read, so each
 * role (requester, supervisor, booker) comes from its own set of columns.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.google.gson.annotations.SerializedName;

public final class Participant extends BaseModel implements ContentValuesSource {
    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    /**
     * Takes the three column names as parameters so that every role reuses the same id, first-name
     * and last-name reads.
     */
    private static Participant readParticipant(Cursor cursor, String idCol, String firstNameCol, String lastNameCol) {
        Participant participant = new Participant();
        participant.id = CursorUtils.getString(cursor, idCol);
        participant.firstName = CursorUtils.getString(cursor, firstNameCol);
        participant.lastName = CursorUtils.getString(cursor, lastNameCol);
        return participant;
    }

    public static Participant fromInquiryRequester(Cursor cursor) {
        return readParticipant(cursor, "inquiry_requester_id", "inquiry_requester_first_name",
                "inquiry_requester_last_name");
    }

    public static Participant fromInquirySupervisor(Cursor cursor) {
        return readParticipant(cursor, "inquiry_supervisor_id", "inquiry_supervisor_first_name",
                "inquiry_supervisor_last_name");
    }

    public static Participant fromPnrBooker(Cursor cursor) {
        return readParticipant(cursor, "pnr_booker_id", "pnr_booker_first_name", "pnr_booker_last_name");
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues row = new ContentValues();
        row.put("participant_id", id);
        row.put("participant_first_name", firstName);
        row.put("participant_last_name", lastName);
        return row;
    }

    public String getFullName() {
        // Leaves the joining of the first and last names to Stations.joinWords.
        return Stations.joinWords(firstName, lastName);
    }
}
