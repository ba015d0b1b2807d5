/*
 * Runs a cached TER ticket through its whole read path. TerPaoTicketLoader parses JSON from a
 * Reader with Gson and TerPaoTicketMapper. TerPaoTicketModelMapper then turns the result into the
 * screen's view model, decoding the picture with BitmapDecoder. The list joiner passed to the
 * model mapper decides how passenger types and periods of use become single strings.
 */
package com.raldatra.android.feature.ter_pao_tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.raldatra.android.feature.ter_pao_tickets.interactor.TerPaoTicketLoader;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketMapper;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketModelMapper;
import com.raldatra.android.feature.ter_pao_tickets.model.TerPaoTicketViewModel;
import com.raldatra.android.util.bitmap.decoder.BitmapDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class TerPaoTicketTest {

    @Test
    public void cachedTerTicketBecomesTheScreenModel() {
        // A real PNG is built so the picture field can be decoded. It is a 40×20 ARGB bitmap
        // compressed at quality 100.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line, so no newline ends up inside the JSON string.
        String json = "{\"barcode\":\"TER-42-AZTEC\",\"picture\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\","
                + "\"label\":{\"journey\":\"Lyon - Grenoble\",\"direction\":\"Aller\",\"travelClass\":\"2\","
                + "\"passengerTypes\":[\"Adulte\",\"Enfant\"],\"periodOfUse\":[\"01/03\",\"02/03\"],"
                + "\"customerName\":\"Jeanne Martin\",\"customerBirthdate\":\"1990-04-02\",\"price\":\"21,40 EUR\","
                + "\"fareName\":\"Tarif Illico\",\"fare\":\"Plein tarif\",\"distance\":\"104\",\"purchaseDate\":\"2026-02-27\",\"vias\":\"Voiron\"}}";

        TerPaoTicketModelMapper modelMapper = new TerPaoTicketModelMapper(new BitmapDecoder(),
                items -> String.join(", ", items), 100, 100);
        TerPaoTicketViewModel model = modelMapper.toModel(
                new TerPaoTicketLoader(new TerPaoTicketMapper(), new StringReader(json), new Gson()).load().toBlocking().value());

        assertEquals("TER-42-AZTEC", model.barcode);
        assertEquals("Jeanne Martin", model.customerName);
        assertEquals("1990-04-02", model.customerDateOfBirth);
        assertEquals("01/03, 02/03", model.periodOfUse);
        assertEquals("Adulte, Enfant", model.passengerTypes);
        // The JSON "fare" field ends up in priceClassName, while "fareName" keeps its name.
        // customerBirthdate likewise becomes customerDateOfBirth.
        assertEquals("Plein tarif", model.priceClassName);
        assertEquals("Tarif Illico", model.fareName);
        assertEquals("Aller", model.direction);
        assertEquals("2", model.travelClass);
        assertEquals("21,40 EUR", model.price);
        assertEquals("2026-02-27", model.purchaseDate);
        assertEquals("Lyon - Grenoble", model.journey);
        assertEquals("Voiron", model.vias);
        // Only the presence of the image is checked, not its decoded size.
        assertNotNull(model.ticketImage);
    }
}
