package com.raldatra.android.text.format;

import java.util.List;

public interface ListFormatSource {
    /**
     * Joins the items into a single display string.
     */
    String formatList(List<String> items);
}
