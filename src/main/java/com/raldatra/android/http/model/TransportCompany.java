/*
 * Lists the transport operators. Each constant carries a serialized name for Gson and a string
 * resource for its display label. One EnumSerializedNames converter, built from this enum's
 * annotations, drives both parsing and raw-name lookup. The mapper constants and the comparator
 * all go through parse and getRawValue.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;

/**
 * The list of supported transportation operators.
 */
public enum TransportCompany {

    @SerializedName("benerail")
    BENERAIL(R.string.ui_cart_from_benerail),

    @SerializedName("busbud")
    BUSBUD(R.string.ui_cart_from_busbud),

    @SerializedName("db")
    DB(R.string.ui_cart_from_db),

    @SerializedName("hkx")
    HKX(R.string.ui_cart_from_hkx),

    @SerializedName("idtgv")
    IDTGV(R.string.ui_cart_from_idtgv),

    /**
     * This constant's label comes from the ui_cart_from_ocebo resource.
     */
    @SerializedName("izy")
    IZY(R.string.ui_cart_from_ocebo),

    @SerializedName("locomore")
    LOCOMORE(R.string.ui_cart_from_locomore),

    @SerializedName("ntv")
    NTV(R.string.ui_cart_from_ntv),

    @SerializedName("ouibus")
    OUIBUS(R.string.ui_cart_from_ouibus),

    @SerializedName("ouigo")
    OUIGO(R.string.ui_cart_from_ouigo),

    @SerializedName("renfe")
    RENFE(R.string.ui_cart_from_renfe),

    @SerializedName("sncf")
    SNCF(R.string.ui_cart_from_sncf),

    @SerializedName("thello")
    THELLO(R.string.ui_cart_from_thello),

    @SerializedName("ilsa")
    ILSA(R.string.ui_cart_from_ilsa),

    @SerializedName("trenitalia")
    TRENITALIA(R.string.ui_cart_from_trenitalia),

    @SerializedName("westbahn")
    WESTBAHN(R.string.ui_cart_from_westbahn),

    /**
     * This serialized name is mixed case, unlike the others, so it is matched and sorted by its
     * capital letter.
     */
    @SerializedName("LeoExpress")
    LEOEXPRESS(R.string.ui_cart_from_leoexpress),

    /**
     * The constant name differs from the serialized name; JSON and getRawValue use
     * "cityairporttrain".
     */
    @SerializedName("cityairporttrain")
    CAT(R.string.ui_cart_from_city_airport_train),

    @SerializedName("obb")
    OBB(R.string.ui_cart_from_obb),

    @SerializedName("cff")
    CFF(R.string.ui_cart_from_cff),

    @SerializedName("sitbus")
    SITBUS(R.string.ui_cart_from_sitbus),

    @SerializedName("national_express")
    NATIONAL_EXPRESS(R.string.ui_cart_from_national_express),

    @SerializedName("le_bus_direct")
    LE_BUS_DIRECT(R.string.ui_cart_from_le_bus_direct),

    @SerializedName("fiumicino_express")
    FIUMICINO_EXPRESS(R.string.ui_cart_from_fiumicino_express),

    @SerializedName("marozzi")
    MAROZZI(R.string.ui_cart_from_marozzi),

    @SerializedName("marino")
    MARINO(R.string.ui_cart_from_marino),

    @SerializedName("autostradale")
    AUTOSTRADALE(R.string.ui_cart_from_autostradale),

    @SerializedName("baltour")
    BALTOUR(R.string.ui_cart_from_baltour),

    @SerializedName("beauvais_bus")
    BEAUVAIS_BUS(R.string.ui_cart_from_beauvais_bus),

    @SerializedName("sindbad")
    SINDBAD(R.string.ui_cart_from_sindbad),

    @SerializedName("magical_shuttle")
    MAGICAL_SHUTTLE(R.string.ui_cart_from_magical_shuttle);

    /**
     * Built once from the enum's SerializedName annotations; parse and getRawValue both depend on
     * it.
     */
    private static final EnumSerializedNames<TransportCompany> CONVERTER = EnumSerializedNames.of(TransportCompany.class);

    /**
     * Wraps getRawValue for use in stream map steps.
     */
    public static final Mapper<TransportCompany, String> TO_RAW_FUNCTION = new Mapper<TransportCompany, String>() {
        @Override
        public String apply(TransportCompany input) {
            return input.getRawValue();
        }
    };

    /**
     * Wraps parse, so strings are converted exactly as parse converts them.
     */
    public static final Mapper<String, TransportCompany> FROM_RAW_FUNCTION = new Mapper<String, TransportCompany>() {
        @Override
        public TransportCompany apply(String input) {
            return parse(input);
        }
    };

    /**
     * Captures List<TransportCompany> so Gson can decode a JSON array of operators.
     */
    public static final Type TERMS_OF_TRANSPORTATION_LIST_TYPE = new TypeToken<List<TransportCompany>>() {
    }.getType();

    /**
     * Orders by serialized name, not by declaration order or label.
     */
    public static final Comparator<TransportCompany> ALPHA_COMPARATOR = new Comparator<TransportCompany>() {
        @Override
        public int compare(TransportCompany lhs, TransportCompany rhs) {
            // String.compareTo is case-sensitive and uppercase letters sort before lowercase ones,
            // so "Zb" comes before "ab".
            return lhs.getRawValue().compareTo(rhs.getRawValue());
        }
    };

    public static TransportCompany parse(String s) {
        return CONVERTER.fromSerializedName(s);
    }

    /**
     * String resource id for the display label, fixed per constant.
     */
    private final int labelRes;

    private TransportCompany(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        // Resolved at call time, so the label follows the context's current locale.
        return context.getString(labelRes);
    }

    public String getRawValue() {
        return CONVERTER.toSerializedName(this);
    }
}
