/*
 * Computes rolling hashes of strings and byte streams and reports which entry of a caller-supplied
 * array of expected hashes the running hash matches. Every method reads and rewrites the static
 * counters marker and state. Each counter update amounts to adding a constant modulo 128.
 */
package com.albedor.threeds.sdk.infrastructure;

import java.io.BufferedInputStream;
import java.io.IOException;

final class SchemeConfiguration$Builder {

    // Parameterised rolling hash step; the counter parity picks the formula.
    private static long step(long hash, int shift, long mask, char c) {
        // marker+55 flips parity, so an odd marker selects the shift-right multiply form and an
        // even one the masked shift-left XOR form.
        int counter = marker;
        int next = (counter ^ 55) + ((counter & 55) << 1);
        state = next % 128;
        if (!(next % 2 != 0)) {
            return (hash >> shift) * c + mask;
        }
        return (hash << shift ^ ((long) c)) & mask;
    }

    /**
     * The hash is compared after every byte, so a prefix can match. The result is 1 plus the
     * matching index, or 0 at end of stream or on a read failure.
     */
    public static int values(BufferedInputStream bufferedInputStream, long[] hashes) {
        state = (marker + 35) % 128;
        long hash = 0L;
        while (true) {
            int read;
            try {
                read = bufferedInputStream.read();
            } catch (IOException unused) {
                return 0;
            }
            if (read == -1) {
                break;
            }
            int counter = state;
            int next = ((counter | 79) << 1) - (counter ^ 79);
            marker = next % 128;
            int index;
            // next is state+79. For example, state 35 gives next 114, which is even: shift 5 and
            // scanning from hashes[0]. A first byte of 65 then hashes to 65.
            if (next % 2 != 0) {
                hash = step(hash, 4, 1073741823, (char) read);
                index = 1;
            } else {
                hash = step(hash, 5, 1073741823, (char) read);
                index = 0;
            }
            while (index < hashes.length) {
                int current = state;
                marker = (current + 123) % 128;
                if (hash == hashes[index]) {
                    marker = ((current ^ 99) + ((current & 99) << 1)) % 128;
                    return index + 1;
                }
                index++;
                marker = (((current | 5) << 1) - (current ^ 5)) % 128;
            }
        }
        state = (marker + 31) % 128;
        return 0;
    }

    /**
     * Null yields 0. For "ab" the hash is 97, then (97<<5)^98 = 3138.
     */
    public static long values(String str) {
        int counter = marker;
        state = (counter + 59) % 128;
        long hash = 0;
        if (str == null) {
            counter += 67;
            state = counter % 128;
            return 0;
        }
        state = ((counter ^ 105) + ((counter & 105) << 1)) % 128;
        int index = 0;
        while (index < str.length()) {
            int current = state;
            marker = ((current & 7) + (current | 7)) % 128;
            char c = str.charAt(index);
            index = index + 1;
            hash = step(hash, c);
            int after = marker;
            state = ((after & 17) + (after | 17)) % 128;
        }
        return hash;
    }

    /**
     * Compares the running hash against every expected hash after each char. A null str returns 0.
     */
    public static int get(String str, int shift, long mask, long[] hashes) {
        state = (marker + 35) % 128;
        if (str == null) {
            return 0;
        }
        long hash = 0;
        int index = 0;
        while (index < str.length()) {
            marker = (state + 63) % 128;
            char c = str.charAt(index);
            index = index + 1;
            hash = step(hash, shift, mask, c);
            state = (marker + 45) % 128;
            int candidate = 0;
            while (candidate < hashes.length) {
                int current = state;
                int next = ((current | 21) << 1) - (current ^ 21);
                int counter = next % 128;
                marker = counter;
                if (hash == hashes[candidate]) {
                    int result = ((counter | 115) << 1) - (counter ^ 115);
                    state = result % 128;
                    // Depending on the parity of counter+115, the same match returns half the
                    // index or the index plus one.
                    return result % 2 == 0 ? candidate >> 1 : candidate + 1;
                }
                candidate++;
                counter += 57;
                state = counter % 128;
            }
        }
        int current = state;
        int next = (current & 53) + (current | 53);
        marker = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return 0;
    }

    /**
     * These counters are never reset, so formula choice and return form depend on earlier calls.
     */
    private static int marker = 0;
    private static int state = 1;

    private static long step(long j, char c) {
        int i = state;
        int next = (i ^ 71) + ((i & 71) << 1);
        int counter = next % 128;
        marker = counter;
        state = (((counter | 11) << 1) - (counter ^ 11)) % 128;
        // The mask keeps bits 27 and up, and the shift folds them back into the low bits.
        return ((long) c) ^ ((j << 5) ^ ((j & -134217728) >> 27));
    }
}
