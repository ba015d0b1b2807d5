/*
 * A one-method contract mapping an EcPoint and a BigInteger to an EcPoint.
 */
package com.solretix.messages;

import java.math.BigInteger;

public interface PointMultiplier {
    EcPoint multiply(EcPoint point, BigInteger bigInteger);
}
