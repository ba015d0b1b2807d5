/*
 * A KeySpec whose only content is a public, mutable KeyParameters field.
 */
package com.solretix.messages;

import java.security.spec.KeySpec;

public class KeyMaterialSpec implements KeySpec {
    public KeyParameters key;
}
