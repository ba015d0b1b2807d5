/*
 * Holds a booking id and the ids of its PNRs.
 */
package com.raldatra.android.http.model.response;

public class BookResponse$Book {
    public String id;
    public String[] pnrIds;
}
