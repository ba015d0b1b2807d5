/*
 * Maps each train brand between its JSON name and an enum constant, and carries three resources
 * per brand: a colour icon, a monochrome icon and a display label. One serialized-name lookup is
 * built for the class and serves both fromValue and toValue. Icon IDs are returned as stored, but
 * the label is resolved from the given context on every call, so it follows that context's current
 * configuration.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

/**
 * An enum representing the different brand of train.
 */
public enum TrainBrand {
    @SerializedName("frecciabianca")
    FRECCIABIANCA(R.drawable.ic_frecciabianca_color, R.drawable.ic_frecciabianca_mono, R.string.data_brand_frecciabianca),
    @SerializedName("frecciargento")
    FRECCIARGENTO(R.drawable.ic_frecciargento_color, R.drawable.ic_frecciargento_mono, R.string.data_brand_frecciargento),
    @SerializedName("frecciarossa")
    FRECCIAROSSA(R.drawable.ic_frecciarossa_color, R.drawable.ic_frecciarossa_mono, R.string.data_brand_frecciarossa),
    @SerializedName("tgvmax")
    TGVMAX(R.drawable.ic_brand_detailed_tgvmax, R.drawable.ic_brand_outlined_tgvmax, R.string.data_brand_tgvmax),
    @SerializedName("tgv_inoui")
    TGV_INOUI(R.drawable.ic_tgv_inoui_color, R.drawable.ic_tgv_inoui_mono, R.string.data_brand_tgvinoui),
    @SerializedName("freccialink")
    FRECCIALINK(R.drawable.ic_brand_detailed_freccialink, R.drawable.ic_brand_outlined_freccialink, R.string.data_brand_freccialink);

    private static final EnumSerializedNames<TrainBrand> lookup = EnumSerializedNames.of(TrainBrand.class);

    private final int colorIconRes;
    private final int monoIconRes;
    private final int labelRes;

    /**
     * Argument order is colour icon, then monochrome icon, then label; swapping the first two
     * would show the wrong icon variant.
     */
    private TrainBrand(int pColorIconRes, int pMonoIconRes, int pLabelRes) {
        colorIconRes = pColorIconRes;
        monoIconRes = pMonoIconRes;
        labelRes = pLabelRes;
    }

    public int getColorIconRes() {
        return colorIconRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }

    public int getMonoIconRes() {
        return monoIconRes;
    }

    public static TrainBrand fromValue(String value) {
        return lookup.fromSerializedName(value);
    }

    public static String toValue(TrainBrand trainBrand) {
        return lookup.toSerializedName(trainBrand);
    }
}
