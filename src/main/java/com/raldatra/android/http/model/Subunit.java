/*
 * Gson holder for a subunit count and the number of subunits per unit.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public class Subunit {

    @SerializedName("subunit")
    public int subunit;

    @SerializedName("subunit_to_unit")
    public int subunitToUnit;
}
