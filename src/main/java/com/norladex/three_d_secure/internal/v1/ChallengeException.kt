/*
 * Unchecked exception that carries the message of a failed challenge.
 */
package com.norladex.three_d_secure.internal.v1

public class ChallengeException(message: String) : RuntimeException(message)
