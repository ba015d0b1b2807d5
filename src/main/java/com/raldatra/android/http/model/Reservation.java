/*
 * Option value with a price in whole cents and its currency.
 */
package com.raldatra.android.http.model;

public class Reservation extends OptionValue {
    public Integer cents;
    public String currency;
}
