package com.raldatra.android.http.model;

/**
 * Pairs a document type with its display label.
 */
public class IdentificationDocumentDisplay {

    public String label;

    public String type;
}
