/*
 * Turns a domain ticket into the view model shown on screen. The Base64 picture is decoded into a
 * bitmap sized by the width and height given at construction. The list-valued label fields are
 * joined into text by the ListFormatSource, and the other label fields it uses pass through
 * unchanged.
 */
package com.raldatra.android.feature.ter_pao_tickets.mapper;

import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLabelDto;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.raldatra.android.feature.ter_pao_tickets.domain.TerPaoTicket;
import com.raldatra.android.feature.ter_pao_tickets.model.TerPaoTicketViewModel;
import com.raldatra.android.text.format.ListFormatSource;
import com.raldatra.android.util.bitmap.decoder.BitmapDecoder;

public class TerPaoTicketModelMapper {

    private final BitmapDecoder bitmapDecoder;
    private final int width;
    private final int height;

    /**
     * Despite its name, it formats the periodOfUse and passengerTypes lists.
     */
    private ListFormatSource dateFormatter;

    public TerPaoTicketModelMapper(BitmapDecoder bitmapDecoder, ListFormatSource source, int width, int height) {
        this.bitmapDecoder = bitmapDecoder;
        this.dateFormatter = source;
        this.width = width;
        this.height = height;
    }

    @NonNull
    public TerPaoTicketViewModel toModel(@NonNull TerPaoTicket ticket) {
        // Flag 0 is Base64.DEFAULT, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        final Bitmap ticketImage = bitmapDecoder.decodeSampled(Base64.decode(ticket.picture, 0), width, height);
        final TerPaoTicketLabelDto terPaoTicketLabel = ticket.label;
        // Argument order must match the TerPaoTicketViewModel constructor; periodOfUse and
        // passengerTypes are the only values that are formatted.
        return new TerPaoTicketViewModel(
            ticketImage, ticket.barcode, terPaoTicketLabel.customerName, terPaoTicketLabel.customerBirthdate, dateFormatter.formatList(terPaoTicketLabel.periodOfUse),
            dateFormatter.formatList(terPaoTicketLabel.passengerTypes), terPaoTicketLabel.purchaseDate, terPaoTicketLabel.direction, terPaoTicketLabel.price, terPaoTicketLabel.fare,
            terPaoTicketLabel.fareName, terPaoTicketLabel.journey, terPaoTicketLabel.vias, terPaoTicketLabel.travelClass
        );
    }
}
