/*
 * Domain form of a ticket that holds the barcode, the picture string and the label DTO, produced
 * by the mapper from TerPaoTicketDto.
 */
package com.raldatra.android.feature.ter_pao_tickets.domain;

import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLabelDto;

public class TerPaoTicket {

    public final String barcode;

    public final String picture;

    public final TerPaoTicketLabelDto label;

    public TerPaoTicket(String barcode, String picture, TerPaoTicketLabelDto label) {
        this.barcode = barcode;
        this.picture = picture;
        this.label = label;
    }
}
