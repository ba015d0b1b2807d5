/*
 * Maps payment cards to the payment cards table, taking them from account responses or from
 * dedicated payment card responses. Each row has a user id column, which initReferenceTypes
 * declares as a User reference. The indices in getColumnValue follow PAYMENT_CARD_COLUMNS, and
 * index 0 is left to the base converter.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class PaymentCardConverter extends TypeConverter<PaymentCard> {

    public static final String[] PAYMENT_CARD_COLUMNS = {
            "payment_card_id",
            "payment_card_user_id"};

    PaymentCardConverter() {
        super("PaymentCard");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        refs.put(1, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.PaymentCards.paymentCardsUri;
    }

    @Override
    public List<PaymentCard> extractItems(final BaseResponse response) {
        // Account responses are tested first and read through the public paymentCards field, while
        // the payment card response is read through its getter. A response that is an instance of
        // both takes this first branch.
        if (response instanceof AccountBaseResponse) {
            return ((AccountBaseResponse) response).paymentCards;
        } else if (response instanceof PaymentCardResponse) {
            return ((PaymentCardResponse) response).getPaymentCards();
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final PaymentCard model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.userId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
