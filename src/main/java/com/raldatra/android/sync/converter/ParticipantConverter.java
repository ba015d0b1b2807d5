/*
 * Extracts participants from inquiry and booking responses into the participants table. Only the
 * id column exists and no reference types are declared, so all column values come from the base
 * converter.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.Participant;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class ParticipantConverter extends TypeConverter<Participant> {

    public static final String[] PARTICIPANT_COLUMNS = {
            "participant_id"};

    ParticipantConverter() {
        // "Participant" is the type name that InquiryConverter and PnrConverter put in their
        // reference maps, so renaming it means changing those entries too.
        super("Participant");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Participants.participantsUri;
    }

    @Override
    public List<Participant> extractItems(final BaseResponse response) {
        if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).participants;
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).participants;
        }

        return super.extractItems(response);

    }
}
