/*
 * Maps a segment row to a one-element list holding the transport company of its reservation
 * system, read from column 3; loadPnrData uses it for rows without usable terms of transportation.
 */
package com.raldatra.android;

import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.http.model.TransportCompany;

import java.util.Collections;
import java.util.List;

class SingletonTravelerMapper implements CursorMapper<List<TransportCompany>> {

    final PaymentFragment paymentFragment;

    SingletonTravelerMapper(PaymentFragment paymentFragment) {
        this.paymentFragment = paymentFragment;
    }

    @Override
    public List<TransportCompany> map(Cursor cursor) {
        return Collections.singletonList(CursorUtils.readPaymentSystem(cursor, 3).paymentSystem);
    }

}
