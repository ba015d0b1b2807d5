/*
 * Parses an RFC 2397 "data:" string into a media type and raw payload bytes. parse splits the
 * header off at the first comma and scans its semicolon-separated parts for a media type, a
 * charset parameter and the base64 flag. It then turns the payload into bytes: base64-decoded when
 * flagged, otherwise encoded with the named charset or the platform default. Header parts, and the
 * payload unless useBase64Binary is set, are URL-decoded as UTF-8 first.
 */
package com.raldatra.android.net;

import android.util.Base64;

import com.raldatra.android.util.ObjectUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Parsed representation of a data uri (<em>RFC 2397</em>).
 */
public final class DataUri {

    public static DataUri parse(String uri, boolean useBase64Binary) {
        // data:[media-type][;base64],encoded-data

        if (!uri.startsWith("data:")) {
            throw new IllegalArgumentException("DataUri must start with 'data:'");
        }

        // The first comma ends the header, so any later commas stay in the payload.
        final int indexOfPayload = uri.indexOf(',');
        if (indexOfPayload == -1) {
            throw new IllegalArgumentException("DataUri must contain a ','");
        }

        String mimeType = "text/plain";
        String charset = null;
        boolean base64 = false;

        final String header = uri.substring("data:".length(), indexOfPayload);
        final String[] parts = header.split(";");
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];

            // mime type
            // charset
            // base64

            final int indexOfEquals = part.indexOf('=');
            if (indexOfEquals == -1) {
                // Only the first part can be the media type; "data:;base64,x" gives an empty first
                // part and keeps text/plain.
                if (i == 0 && !part.isEmpty()) {
                    // this should be the mime type
                    mimeType = urlDecode(part);
                } else if ("base64".equals(part)) {
                    base64 = true;
                }
            } else {
                // Parameters other than charset are parsed and then dropped.
                final String key = urlDecode(part.substring(0, indexOfEquals));
                if ("charset".equals(key)) {
                    charset = urlDecode(part.substring(indexOfEquals + 1));
                }
            }
        }

        String payload = uri.substring(indexOfPayload + 1);

        // When true, the payload is kept as given, so percent escapes in it are not decoded.
        if (!useBase64Binary) {
            payload = urlDecode(payload);
        }

        // We favor base64 over charset
        final byte[] bytes;
        // Charset is ignored for base64 payloads; malformed base64 and unknown charset names both
        // surface as IllegalArgumentException subclasses.
        if (base64) {
            bytes = Base64.decode(payload, 0);
        } else if (charset == null) {
            bytes = payload.getBytes();
        } else {
            bytes = payload.getBytes(Charset.forName(charset));
        }

        return new DataUri(mimeType, bytes);
    }

    private static String urlDecode(String content) {
        try {
            return URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            throw new IllegalArgumentException();
        }
    }

    private final String mimeType;
    private final byte[] bytes;

    public DataUri(String mimeType, byte[] bytes) {
        this.mimeType = ObjectUtils.checkNotNullObject(mimeType);
        this.bytes = ObjectUtils.checkNotNullObject(bytes);
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
