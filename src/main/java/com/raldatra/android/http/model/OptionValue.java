/*
 * Plain data holder for an option's title, description and value string.
 */
package com.raldatra.android.http.model;

public class OptionValue {

    public String description;
    public String title;
    public String value;
}
