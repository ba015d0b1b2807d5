/*
 * Lists the backend sales systems by wire name, giving each a label resource and a
 * TransportCompany. Several systems share a company: RAVEL, SNCF and PAO_SNCF all point to SNCF,
 * and OUIGO and PAO_OUIGO both point to OUIGO. TIMETABLE and DISTRIBUSION carry a label of 0 and
 * no company, and FLIXBUS has a label but no company. fromValue and toValue convert through the
 * serializer, and the two Mapper constants expose those conversions to stream code.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

public enum PaymentSystem {
    @SerializedName("benerail")
    BENERAIL(R.string.ui_payment_systems_benerail, TransportCompany.BENERAIL),
    @SerializedName("busbud")
    BUSBUD(R.string.ui_payment_systems_busbud, TransportCompany.BUSBUD),
    @SerializedName("db")
    DB(R.string.ui_payment_systems_db, TransportCompany.DB),
    @SerializedName("hkx")
    HKX(R.string.ui_payment_systems_hkx, TransportCompany.HKX),
    @SerializedName("idtgv")
    IDTGV(R.string.ui_payment_systems_idtgv, TransportCompany.IDTGV),
    @SerializedName("locomore")
    LOCOMORE(R.string.ui_payment_systems_locomore, TransportCompany.LOCOMORE),
    @SerializedName("ntv")
    NTV(R.string.ui_payment_systems_ntv, TransportCompany.NTV),
    /**
     * The linked company does not share this constant's name, so code that needs the company must
     * read the paymentSystem field instead of matching names.
     */
    @SerializedName("ocebo")
    OCEBO(R.string.ui_payment_systems_ocebo, TransportCompany.IZY),
    @SerializedName("ouigo")
    OUIGO(R.string.ui_payment_systems_ouigo, TransportCompany.OUIGO),
    @SerializedName("ravel")
    RAVEL(R.string.ui_payment_systems_ravel, TransportCompany.SNCF),
    @SerializedName("renfe")
    RENFE(R.string.ui_payment_systems_renfe, TransportCompany.RENFE),
    @SerializedName("sncf")
    SNCF(R.string.ui_payment_systems_sncf, TransportCompany.SNCF),
    @SerializedName("thello")
    THELLO(R.string.ui_payment_systems_thello, TransportCompany.THELLO),
    @SerializedName("ilsa")
    ILSA(R.string.ui_payment_systems_ilsa, TransportCompany.ILSA),
    /**
     * Has no label resource, shown as 0, and no company, so anything reading either must first
     * handle this constant.
     */
    @SerializedName("timetable")
    TIMETABLE(0, null),
    @SerializedName("trenitalia")
    TRENITALIA(R.string.ui_payment_systems_trenitalia, TransportCompany.TRENITALIA),
    @SerializedName("westbahn")
    WESTBAHN(R.string.ui_payment_systems_westbahn, TransportCompany.WESTBAHN),
    /**
     * Has a label but a null company, so code reading paymentSystem must handle null here too.
     */
    @SerializedName("flixbus")
    FLIXBUS(R.string.ui_payment_systems_flixbus, null),
    @SerializedName("pao_ouigo")
    PAO_OUIGO(R.string.ui_payment_systems_ouigo, TransportCompany.OUIGO),
    @SerializedName("pao_sncf")
    PAO_SNCF(R.string.ui_payment_systems_sncf, TransportCompany.SNCF),
    @SerializedName("leoexpress")
    LEO_EXPRESS(R.string.ui_payment_systems_leoexpress, TransportCompany.LEOEXPRESS),
    @SerializedName("city_airport_train")
    CITY_AIRPORT_TRAIN(R.string.ui_payment_systems_cat, TransportCompany.CAT),
    /**
     * Takes its label from a carrier string rather than from the payment systems strings used by
     * the other constants.
     */
    @SerializedName("obb")
    OBB(R.string.data_carrier_obb, TransportCompany.OBB),
    @SerializedName("cff")
    CFF(R.string.ui_payment_systems_cff, TransportCompany.CFF),
    @SerializedName("distribusion")
    DISTRIBUSION(0, null);

    private final int labelResId;

    /**
     * Despite its name, this holds the transport company; it is null for TIMETABLE, FLIXBUS and
     * DISTRIBUSION.
     */
    public final TransportCompany paymentSystem;

    PaymentSystem(int labelResId, TransportCompany paymentSystem) {
        this.labelResId = labelResId;
        this.paymentSystem = paymentSystem;
    }

    public static PaymentSystem fromValue(String value) {
        return serializer.fromSerializedName(value);
    }

    public static String toValue(PaymentSystem value) {
        return serializer.toSerializedName(value);
    }

    private static final EnumSerializedNames<PaymentSystem> serializer = EnumSerializedNames.of(PaymentSystem.class);

    /**
     * Wraps toValue and fromValue as mappers so lists of systems and wire names can be converted
     * in streams.
     */
    public static final Mapper<PaymentSystem, String> TO_RAW_FUNCTION = new Mapper<PaymentSystem, String>() {
        @Override
        public String apply(PaymentSystem paymentSystem) {
            return PaymentSystem.toValue(paymentSystem);
        }
    };

    public static final Mapper<String, PaymentSystem> FROM_RAW_FUNCTION = new Mapper<String, PaymentSystem>() {
        @Override
        public PaymentSystem apply(String value) {
            return PaymentSystem.fromValue(value);
        }
    };

}
