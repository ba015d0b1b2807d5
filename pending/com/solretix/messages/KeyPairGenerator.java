/*
 * Builds an AsymmetricKeyPair from the first value returned by PrimeGenerator.a and the result of
 * PrimeGenerator.b on it, using the public certainty, size and random fields.
 */
package com.solretix.messages;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class KeyPairGenerator {
    public int certainty;
    public int sizeBits;
    public SecureRandom random;

    /**
     * The public fields are read at call time, so they must be set before this is called.
     */
    public final AsymmetricKeyPair generateKeyPair() {
        BigInteger[] gen = PrimeGenerator.a(certainty, sizeBits, random);
        BigInteger p = gen[0];
        BigInteger q = gen[1];
        return new AsymmetricKeyPair(p, PrimeGenerator.b(p, random));
    }
}
