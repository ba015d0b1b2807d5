// Stand-in for json-smart as the Cardinal Mobile SDK bundles it (the tree names it com.solretix.dependencies.internal.minidev.json; the served net.minidev:json-smart sits in another package): only the members the SDK calls.
package com.solretix.dependencies.internal.minidev.json;

import java.io.IOException;

/** How JSON text is punctuated; this compact style writes arrays as [a,b]. */
public class JSONStyle {
    public void arrayStart(Appendable out) throws IOException {
        out.append('[');
    }

    public void arrayStop(Appendable out) throws IOException {
        out.append(']');
    }

    public void arrayNextElm(Appendable out) throws IOException {
        out.append(',');
    }
}
