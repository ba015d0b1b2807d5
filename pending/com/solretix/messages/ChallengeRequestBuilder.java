/*
 * Assembles a RequestFields for a challenge request from ChallengeRequestData, choosing one of
 * five private builders by a two-character type string. Each of the five starts from
 * buildBaseFields and then passes more field names to d. Two static ints, counter and marker, are
 * read and rewritten throughout with add-like bit arithmetic reduced modulo 128. Their parity
 * picks branches, including the boolean given to d in some checks, so results depend on what
 * earlier calls left in them. buildFieldsByType is the only non-private method, and it reaches a
 * type-specific builder only when a0 is "N" in any case.
 */
package com.solretix.messages;

public final class ChallengeRequestBuilder {
    // Shared state mixed on every path; its parity guards several branches.
    private static int counter = 0;
    /**
     * Starts at 1, and each update reduces it modulo 128, so the starting values fix the parity
     * sequence seen by the first call.
     */
    private static int marker = 1;

    /**
     * Package-private and empty; every member is static.
     */
    ChallengeRequestBuilder() {
    }

    // Picks the field set by the two-digit UI type code; unknown codes get only the base fields.
    static RequestFields buildFieldsByType(ChallengeRequestData data) {
        // Unlike what its name suggests, this value is the string matched against "01" to "05"
        // below and passed to Strings.b with 2.
        String acsSignedContent = data.C();
        RequestFields fields = new RequestFields();
        // ChallengeCompletionInd goes to d only when r returns false for a0.
        if (!Strings.r(data.a0())) {
            int state = marker;
            int both = state & 0x57;
            // The expression reduces to marker + 87, since 2(a|b) - (a^b) = a + b; with marker 1
            // this gives 88.
            counter = (((state ^ 0x57 | both) << 1) - ~-((state | 0x57) & ~both) - 1) % 128;
            fields.d(false, "ChallengeCompletionInd");
            int after = marker;
            int mixed = after ^ 0x59;
            int carry = (after & 0x59) << 1;
            // Same identity with a carry term: counter becomes (marker + 89) % 128.
            counter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
        }
        // When c() is false at this point, the fields return without looking at the type string.
        if (!fields.c()) {
            marker = (counter + 89) % 128;
            return fields;
        }
        int state = marker;
        int mixed = state ^ 3;
        // Reduces to marker + 3; for example, marker 1 gives 4, which is even, so control goes on
        // to the "N" test.
        int step = ((state & 3 | mixed) << 1) - ~-mixed - 1;
        counter = step % 128;
        if (step % 2 != 0) {
            data.a0().equalsIgnoreCase("N");
            throw null;
        }
        // Only "N", compared case-insensitively, reaches the type dispatch; any other a0 falls
        // through to base fields alone.
        if (data.a0().equalsIgnoreCase("N")) {
            // Whether c() is true after this b call decides between dispatching on the type and
            // adding AcsUiType.
            fields.b(Strings.b(acsSignedContent, 2));
            if (fields.c()) {
                int current = counter;
                int index = -1;
                // Reduces to counter + 23, because -2 - ~x equals x - 1.
                int check = -2 - ~(((current | 0x18) << 1) - (current ^ 0x18));
                marker = check % 128;
                // The switch on hashCode jumps out of the labeled block whose following equals
                // test matches. For example, "01".hashCode() is 48 * 31 + 49 = 1537, and each step
                // up to "05" adds 1, giving 1541. The equals test then confirms the match, since
                // other strings can share these hash codes.
                resolved: {
                    matchOne: {
                        matchTwo: {
                            matchThree: {
                                matchFour: {
                                    if (check % 2 == 0) {
                                        int hashCode = acsSignedContent.hashCode();
                                        int fault = 82 / 0;
                                        switch (hashCode) {
                                            case 1537:
                                                break matchOne;
                                            case 1538:
                                                break matchTwo;
                                            case 1539:
                                                break matchThree;
                                            case 1540:
                                                break matchFour;
                                            case 1541:
                                                break;
                                            default:
                                                break resolved;
                                        }
                                    } else {
                                        switch (acsSignedContent.hashCode()) {
                                            case 1537:
                                                break matchOne;
                                            case 1538:
                                                break matchTwo;
                                            case 1539:
                                                break matchThree;
                                            case 1540:
                                                break matchFour;
                                            case 1541:
                                                break;
                                            default:
                                                break resolved;
                                        }
                                    }
                                    // "05" maps to index 0, which selects buildHtmlFields.
                                    if (acsSignedContent.equals("05")) {
                                        int now = counter;
                                        int sum = (now & 0x52) + (now | 0x52);
                                        marker = (~sum + (sum << 1)) % 128;
                                        index = 0;
                                    }
                                    break resolved;
                                }
                                // "04" maps to index 3, which selects buildOobFields.
                                if (acsSignedContent.equals("04")) {
                                    int now = marker;
                                    int both = now & 0x1b;
                                    counter = (((now ^ 0x1b | both) << 1) - ((now | 0x1b) & ~both)) % 128;
                                    index = 3;
                                }
                                break resolved;
                            }
                            // "03" maps to index 2, which selects buildChallengeFields.
                            if (!acsSignedContent.equals("03")) {
                                break resolved;
                            }
                            int now = counter;
                            int doubled = (now ^ 0x79 | now & 0x79) << 1;
                            int negated = -(~now & 0x79 | now & ~0x79);
                            int next = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
                            marker = next;
                            counter = (((next ^ 0x65 | next & 0x65) << 1) - (next & ~0x65 | ~next & 0x65)) % 128;
                            index = 2;
                            break resolved;
                        }
                        // "02" maps to index 4, which selects buildSelectFields.
                        if (acsSignedContent.equals("02")) {
                            int now = counter;
                            int both = now & 0x53;
                            int either = -(-(now ^ 0x53 | both));
                            marker = (((both | either) << 1) - (either ^ both)) % 128;
                            index = 4;
                        }
                        break resolved;
                    }
                    // "01" maps to index 1, which selects buildSubmitFields.
                    if (acsSignedContent.equals("01")) {
                        int now = marker;
                        int both = now & 0x35;
                        int either = -(-(now | 0x35));
                        int next = ((both ^ either) + ((either & both) << 1)) % 128;
                        counter = next;
                        int wider = next | 0x5d;
                        marker = ((wider << 1) - (wider & ~(next & 0x5d))) % 128;
                        index = 1;
                    }
                }
                // index stays -1 when no case matched or when a hash matched but equals failed;
                // that case falls to buildBaseFields.
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                if (index != 4) {
                                    RequestFields result = buildBaseFields(data);
                                    // marker + 125; for example, marker 3 gives 128, so counter
                                    // becomes 0.
                                    int next = marker + 125;
                                    counter = next % 128;
                                    if (next % 2 != 0) {
                                        throw null;
                                    }
                                    return result;
                                }
                                RequestFields result = buildSelectFields(data);
                                int now = marker;
                                int both = now & 0x63;
                                int either = -(-(now ^ 0x63 | both));
                                // Reduces to marker + 99, because (a&b) + (a|b) equals a + b.
                                int sum = (both & either) + (either | both);
                                counter = sum % 128;
                                if (sum % 2 != 0) {
                                    int fault = 63 / 0;
                                }
                                return result;
                            }
                            RequestFields result = buildOobFields(data);
                            int now = marker;
                            // Reduces to marker + 7.
                            counter = (((now ^ 7 | now & 7) << 1) - ~-(~now & 7 | now & ~7) - 1) % 128;
                            return result;
                        }
                        RequestFields result = buildChallengeFields(data);
                        // The parity of counter + 39 is stored in marker before it is tested.
                        int next = counter + 39;
                        marker = next % 128;
                        if (next % 2 == 0) {
                            int fault = 50 / 0;
                        }
                        return result;
                    }
                    RequestFields result = buildSubmitFields(data);
                    int now = counter;
                    int either = now | 0x17;
                    // Reduces to counter + 23.
                    int sum = (either << 1) - (~(now & 0x17) & either);
                    marker = sum % 128;
                    if (sum % 2 == 0) {
                        throw null;
                    }
                    return result;
                }
                RequestFields result = buildHtmlFields(data);
                int now = counter;
                // sum is counter + 84, and ~sum + 2·sum is sum - 1, so marker becomes counter +
                // 83.
                int sum = ((now | 0x54) << 1) - (now ^ 0x54);
                marker = (~sum + (sum << 1)) % 128;
                return result;
            }
            // When c() is false after b, the name AcsUiType goes to a and the fields built so far
            // are returned without a type builder.
            fields.a("AcsUiType");
            int now = marker;
            int flipped = now ^ 0x21;
            int carry = -(-((now & 0x21) << 1));
            int sum = (flipped & carry) + (carry | flipped);
            counter = sum % 128;
            if (sum % 2 != 0) {
                int fault = 6 / 0;
            }
            return fields;
        }
        // Reached when a0 is not "N"; only the base names are applied.
        RequestFields result = buildBaseFields(data);
        int now = marker;
        // Reduces to marker + 59.
        int sum = (now & 0x3b) + (now | 0x3b);
        counter = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Base fields plus, when r returns false for w(), a b(false) call and AcsHTML passed to a.
     */
    private static RequestFields buildHtmlFields(ChallengeRequestData data) {
        int state = marker;
        int doubled = (state | 0x6b) << 1;
        int negated = -(state ^ 0x6b);
        // doubled + negated equals 2(a|b) - (a^b), so counter becomes marker + 107; marker 1 gives
        // 108, which is even.
        int step = (doubled ^ negated) + ((negated & doubled) << 1);
        counter = step % 128;
        if (step % 2 != 0) {
            buildBaseFields(data);
            Strings.r(data.w());
            throw null;
        }
        RequestFields fields = buildBaseFields(data);
        if (!Strings.r(data.w())) {
            int current = marker;
            int sum = (current ^ 0x3a) + ((current & 0x3a) << 1) - 1;
            counter = sum % 128;
            int parity = sum % 2;
            fields.b(false);
            fields.a("AcsHTML");
        }
        int current = counter;
        int common = current & 5;
        // Reduces to counter + 5, because common - ~x - 1 equals common + x.
        int check = common - ~(current ^ 5 | common) - 1;
        marker = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
        return fields;
    }

    /**
     * Base fields, then SubmitAuthenticationLabel when c returns false for k0(), then
     * ChallengeInfoText when c returns false for c0(), in that order.
     */
    private static RequestFields buildSubmitFields(ChallengeRequestData data) {
        int state = counter;
        int both = state & 0x53;
        // -(-x) is x and ~x is -x - 1, so marker becomes counter + 83.
        marker = (both - ~-(-(state ^ 0x53 | both)) - 1) % 128;
        RequestFields fields = buildBaseFields(data);
        if (!Strings.c(data.k0())) {
            int current = marker;
            int mixed = current & ~0x11 | ~current & 0x11;
            int carry = -(-((current & 0x11) << 1));
            counter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
            fields.d(false, "SubmitAuthenticationLabel");
            int after = counter;
            int doubled = (after ^ 0x25 | after & 0x25) << 1;
            int negated = -(~after & 0x25 | after & ~0x25);
            marker = ((doubled & negated) + (negated | doubled)) % 128;
        }
        if (!Strings.c(data.c0())) {
            int current = counter;
            marker = ((current & 0x15) + (current | 0x15)) % 128;
            fields.d(false, "ChallengeInfoText");
            int after = marker;
            int doubled = (after ^ 0x1f | after & 0x1f) << 1;
            int negated = -(~after & 0x1f | after & ~0x1f);
            counter = ((doubled & negated) + (negated | doubled)) % 128;
        }
        int current = counter;
        int mixed = current ^ 0x6d;
        int carry = -(-((current & 0x6d) << 1));
        // Reduces to counter + 109, and its parity decides whether the fields are returned.
        int check = (mixed ^ carry) + ((carry & mixed) << 1);
        marker = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
        return fields;
    }

    /**
     * Passes ChallengeInfoText before SubmitAuthenticationLabel, which is the reverse of
     * buildSubmitFields, and adds ChallengeSelectInfo when n0() is empty.
     */
    private static RequestFields buildChallengeFields(ChallengeRequestData data) {
        int state = counter;
        int both = state & 0x65;
        int either = state ^ 0x65 | both;
        // either equals counter | 0x65, so marker becomes counter + 101.
        marker = (((both | either) << 1) - (either ^ both)) % 128;
        RequestFields fields = buildBaseFields(data);
        if (!Strings.c(data.c0())) {
            int current = marker;
            int sum = (current & ~0x35 | ~current & 0x35) + ((current & 0x35) << 1);
            counter = sum % 128;
            int parity = sum % 2;
            fields.d(false, "ChallengeInfoText");
            int after = marker;
            int shifted = (after & 0x18) + (after | 0x18);
            counter = (~shifted + (shifted << 1)) % 128;
        }
        if (!Strings.c(data.k0())) {
            int current = counter;
            marker = ((current & 0x11) + (current | 0x11)) % 128;
            fields.d(false, "SubmitAuthenticationLabel");
            int after = marker;
            counter = ((after ^ 0x2f) + ((after & 0x2f) << 1)) % 128;
        }
        // size() of zero or less adds ChallengeSelectInfo; a list with entries skips it.
        if (data.n0().size() <= 0) {
            int current = marker;
            counter = (((current | 0xf) << 1) - (current ^ 0xf)) % 128;
            fields.d(false, "ChallengeSelectInfo");
            int after = marker;
            int common = after & 0x6f;
            int rest = (after | 0x6f) & ~common;
            int carry = -(-(common << 1));
            counter = ((rest & carry) + (rest | carry)) % 128;
        }
        int current = counter;
        int common = current & 0x7b;
        // marker becomes counter + 123 modulo 128; for example, counter 10 gives 133, which
        // reduces to 5.
        marker = (common - ~(current ^ 0x7b | common) - 1) % 128;
        return fields;
    }

    /**
     * Creates a new RequestFields and passes a field name to d for each accessor that r returns
     * false for. The three transaction and counter names get true or false from the parity of the
     * running state, and the rest always get false.
     */
    private static RequestFields buildBaseFields(ChallengeRequestData data) {
        RequestFields fields = new RequestFields();
        if (!Strings.r(data.X())) {
            int state = marker;
            // Reduces to marker + 107; marker 1 gives 108, which is even, so ThreeDSServerTransID
            // goes with false.
            int step = (state & 0x6b) + (state | 0x6b);
            counter = step % 128;
            if (step % 2 != 0) {
                fields.d(true, "ThreeDSServerTransID");
            } else {
                fields.d(false, "ThreeDSServerTransID");
            }
        }
        if (!Strings.r(data.i0())) {
            // Here an even sum selects true, the opposite of the ThreeDSServerTransID test above.
            int step = counter + 89;
            marker = step % 128;
            if (step % 2 == 0) {
                fields.d(true, "AcsCounterAtoS");
            } else {
                fields.d(false, "AcsCounterAtoS");
            }
        }
        if (!Strings.r(data.a())) {
            int state = counter;
            int both = state & 0x79;
            int either = (state | 0x79) & ~both;
            int carry = both << 1;
            // either + carry equals counter + 121; an even result selects true.
            int step = ((either | carry) << 1) - (either ^ carry);
            marker = step % 128;
            if (step % 2 == 0) {
                fields.d(true, "AcsTransID");
            } else {
                fields.d(false, "AcsTransID");
            }
            int shifted = marker + 76;
            // ~x + 2x equals x - 1, so counter becomes marker + 75.
            counter = (~shifted + (shifted << 1)) % 128;
        }
        // Unlike the surrounding tests, this one is not negated. When r returns true for a0, only
        // the exact case-sensitive "Y" can lead to TransStatus, and then only if Strings.b(m(), 1)
        // is false.
        if (Strings.r(data.a0())) {
            if (data.a0().equals("Y")) {
                int state = marker;
                counter = ((state & 0x33) + (state | 0x33)) % 128;
                if (!Strings.b(data.m(), 1)) {
                    int current = marker;
                    int either = current | 0x17;
                    int doubled = either << 1;
                    int negated = -(~(current & 0x17) & either);
                    int step = ((doubled | negated) << 1) - (negated ^ doubled);
                    counter = step % 128;
                    int parity = step % 2;
                    fields.d(false, "TransStatus");
                }
            }
        } else {
            // This branch runs when r returns false for a0, adding ChallengeCompletionInd with
            // false.
            int state = counter;
            int step = (state ^ 0x43) + ((state & 0x43) << 1);
            marker = step % 128;
            int parity = step % 2;
            fields.d(false, "ChallengeCompletionInd");
            int after = marker;
            int both = after & 0x2d;
            int either = after ^ 0x2d | both;
            counter = ((both ^ either) + ((either & both) << 1)) % 128;
        }
        if (!Strings.r(data.f())) {
            marker = (counter + 43) % 128;
            fields.d(false, "MessageVersion");
            int state = counter;
            int either = state | 0x4f;
            // Reduces to counter + 79.
            marker = ((either << 1) - (~(state & 0x4f) & either)) % 128;
        }
        if (!Strings.r(data.e0())) {
            int state = counter;
            int doubled = (state ^ 0x5f | state & 0x5f) << 1;
            int negated = -(~state & 0x5f | state & ~0x5f);
            // Reduces to counter + 95.
            marker = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
            fields.d(false, "SdkTransID");
            int after = marker;
            counter = (((after | 0x31) << 1) - (after ^ 0x31)) % 128;
        }
        int state = counter;
        int both = state & 0x79;
        int either = -(-(state ^ 0x79 | both));
        // Reduces to counter + 121, leaving marker ready for the caller's next parity test.
        marker = ((both ^ either) + ((either & both) << 1)) % 128;
        return fields;
    }

    /**
     * Base fields, then ChallengeInfoText when c returns false for c0() and OobContinueLabel when
     * r returns false for d().
     */
    private static RequestFields buildOobFields(ChallengeRequestData data) {
        // counter becomes marker + 15 before buildBaseFields, which reads it.
        counter = (marker + 15) % 128;
        RequestFields fields = buildBaseFields(data);
        if (!Strings.c(data.c0())) {
            int state = counter;
            int both = state & 0x17;
            // Reduces to counter + 23; an even result passes true with ChallengeInfoText.
            int step = both - ~(state ^ 0x17 | both) - 1;
            marker = step % 128;
            if (step % 2 == 0) {
                fields.d(true, "ChallengeInfoText");
            } else {
                fields.d(false, "ChallengeInfoText");
            }
            int after = marker;
            int doubled = (after ^ 0x2d | after & 0x2d) << 1;
            int negated = -(~after & 0x2d | after & ~0x2d);
            counter = ((doubled & negated) + (negated | doubled)) % 128;
        }
        if (!Strings.r(data.d())) {
            int state = counter;
            int both = state & 0x7b;
            int either = -(-(state ^ 0x7b | both));
            // Reduces to counter + 123.
            marker = ((both & either) + (either | both)) % 128;
            fields.d(false, "OobContinueLabel");
            int after = counter;
            marker = ((after & 0x43) + (after | 0x43)) % 128;
        }
        int state = counter;
        int both = state & 0x4f;
        int doubled = (state ^ 0x4f | both) << 1;
        int negated = -((state | 0x4f) & ~both);
        // doubled + negated equals 2(a|b) - (a^b), so marker becomes counter + 79.
        int check = (doubled ^ negated) + ((negated & doubled) << 1);
        marker = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
        return fields;
    }

    /**
     * Applies the same three names under the same conditions and order as buildChallengeFields,
     * with different state updates.
     */
    private static RequestFields buildSelectFields(ChallengeRequestData data) {
        int current = counter;
        // Reduces to counter + 55, and its parity picks one of the two paths into the labeled
        // block.
        int step = (current ^ 0x37) + ((current & 0x37) << 1);
        marker = step % 128;
        RequestFields fields;
        // Breaking out of this block skips ChallengeInfoText when c returns true for c0().
        checkInfoText: {
            if (step % 2 == 0) {
                fields = buildBaseFields(data);
                boolean blank = Strings.c(data.c0());
                int fault = 88 / 0;
                if (blank) {
                    break checkInfoText;
                }
            } else {
                fields = buildBaseFields(data);
                if (Strings.c(data.c0())) {
                    break checkInfoText;
                }
            }
            int state = marker;
            int mixed = state ^ 0x5d;
            int carry = -(-((state & 0x5d) << 1));
            counter = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
            fields.d(false, "ChallengeInfoText");
            int after = marker;
            counter = ((after & 0x11) + (after | 0x11)) % 128;
        }
        if (!Strings.c(data.k0())) {
            int state = marker;
            // Reduces to marker + 23.
            counter = (((state | 0x17) << 1) - (state ^ 0x17)) % 128;
            fields.d(false, "SubmitAuthenticationLabel");
            int after = counter;
            int mixed = after ^ 7;
            int carry = -(-((after & 7) << 1));
            marker = (((mixed | carry) << 1) - (carry ^ mixed)) % 128;
        }
        if (data.n0().size() <= 0) {
            int state = counter;
            int both = state & 0x41;
            int either = (state | 0x41) & ~both;
            int carry = both << 1;
            marker = ((either & carry) + (either | carry)) % 128;
            fields.d(false, "ChallengeSelectInfo");
            marker = (counter + 87) % 128;
        }
        int state = counter;
        int both = state & 0x33;
        // ~-y equals y - 1, so check becomes counter + 51.
        int check = ((state ^ 0x33 | both) << 1) - ~-((state | 0x33) & ~both) - 1;
        marker = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
        return fields;
    }
}
