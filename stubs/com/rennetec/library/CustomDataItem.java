// Stand-in for the proximity SDK's own CustomDataItem (missing from the tree): one custom key/value of a
// proximity object, handed to custom actions as intent extras.
package com.rennetec.library;

import java.io.Serializable;

public class CustomDataItem implements Serializable {
    private final String key;
    private final String value;

    public CustomDataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
