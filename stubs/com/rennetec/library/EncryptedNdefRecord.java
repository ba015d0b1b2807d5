// Stand-in for the proximity SDK's own EncryptedNdefRecord (missing from the tree): the second record of a
// secured tag, a MIME record of type application/vnd.proximity.enc whose payload is the encrypted text.
package com.rennetec.library;

import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;

public class EncryptedNdefRecord {
    static final String MIME_TYPE = "application/vnd.proximity.enc";

    private final String payload;

    private EncryptedNdefRecord(String payload) {
        this.payload = payload;
    }

    public static boolean isEncrypted(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_MIME_MEDIA
                && MIME_TYPE.equals(new String(record.getType(), StandardCharsets.US_ASCII));
    }

    public static EncryptedNdefRecord parse(NdefRecord record) {
        if (!isEncrypted(record)) {
            throw new IllegalArgumentException("Not an encrypted record");
        }
        return new EncryptedNdefRecord(new String(record.getPayload(), StandardCharsets.UTF_8));
    }

    public String getPayload() {
        return payload;
    }
}
