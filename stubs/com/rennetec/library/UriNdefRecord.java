// Stand-in for the proximity SDK's own UriNdefRecord (missing from the tree): reads the URI of an NDEF URI
// record (well-known "U" or absolute URI).
package com.rennetec.library;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

public class UriNdefRecord {
    private final Uri uri;

    private UriNdefRecord(Uri uri) {
        this.uri = uri;
    }

    public static boolean isUriRecord(NdefRecord record) {
        return (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI))
                || record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI;
    }

    public static UriNdefRecord parse(NdefRecord record) {
        if (!isUriRecord(record)) {
            throw new IllegalArgumentException("Not a URI record");
        }
        return new UriNdefRecord(record.toUri());
    }

    public Uri getUri() {
        return uri;
    }
}
