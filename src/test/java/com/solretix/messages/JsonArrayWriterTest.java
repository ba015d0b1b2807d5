/*
 * Checks that JsonArrayWriter writes an Object[] as a JSON array with the default JSONStyle:
 * strings quoted, numbers bare, null as null, nested arrays as arrays, and an empty array as [].
 */
package com.solretix.messages;

import static org.junit.Assert.assertEquals;

import com.solretix.dependencies.internal.minidev.json.JSONStyle;

import org.junit.Test;

public class JsonArrayWriterTest {

    @Test
    public void writesEachElementWithTheStyleSeparators() throws Exception {
        StringBuilder out = new StringBuilder();
        new JsonArrayWriter().writeTo(new Object[] {"01", 2, null, new Object[] {true}}, out, new JSONStyle());
        assertEquals("[\"01\",2,null,[true]]", out.toString());
        StringBuilder empty = new StringBuilder();
        new JsonArrayWriter().writeTo(new Object[0], empty, new JSONStyle());
        assertEquals("[]", empty.toString());
    }
}
