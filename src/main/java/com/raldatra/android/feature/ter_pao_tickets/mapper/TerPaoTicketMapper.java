/*
 * Converts a ticket DTO into the domain TerPaoTicket, passing barcode and picture straight through
 * and rebuilding the label as a new TerPaoTicketLabelDto with the same thirteen field values.
 */
package com.raldatra.android.feature.ter_pao_tickets.mapper;

import androidx.annotation.NonNull;

import com.raldatra.android.feature.ter_pao_tickets.domain.TerPaoTicket;
import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketDto;
import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLabelDto;

public class TerPaoTicketMapper {

    @NonNull
    public TerPaoTicket toDomain(@NonNull TerPaoTicketDto dto) {
        TerPaoTicketLabelDto label = dto.label;
        // A null dto.label throws NullPointerException on the first field read, and the arguments
        // must stay in the constructor's declared parameter order.
        final TerPaoTicketLabelDto domainLabel = new TerPaoTicketLabelDto(
            label.journey, label.direction, label.travelClass, label.passengerTypes, label.periodOfUse, label.customerName,
            label.customerBirthdate, label.price, label.fareName, label.fare, label.distance, label.purchaseDate, label.vias
        );
        return new TerPaoTicket(dto.barcode, dto.picture, domainLabel);
    }
}
