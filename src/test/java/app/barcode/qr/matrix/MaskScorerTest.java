/*
 * Tests the four mask-penalty rules of MaskScorer and its mask-bit predicate on small matrices
 * written as strings of 0 and 1. Rules 2 to 4 are called one by one, while rule 1 is checked
 * through computePenalty. Each expected value is a fixed score for a hand-made pattern.
 */
package app.barcode.qr.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaskScorerTest {

    private static ByteMatrix matrix(String... rows) {
        // The width is taken from the first row, so every row must have the same length. Each
        // character minus '0' gives 1 for dark and 0 for light.
        ByteMatrix m = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m.setInt(x, y, rows[y].charAt(x) - '0');
            }
        }
        return m;
    }

    @Test
    public void rule1ScoresRunsOfFiveOrMoreInRowsAndColumns() {
        // Row 0 has a run of 7 (5 points); columns are 0101... and score nothing; row 1 alternates.
        ByteMatrix m = matrix("1111111", "0101010");
        assertEquals(5, MaskScorer.computePenalty(m));
        // A 5x5 all-dark block: 5 rows and 5 columns with a run of 5, 3 points each.
        assertEquals(30, MaskScorer.computePenalty(matrix("11111", "11111", "11111", "11111", "11111")));
    }

    @Test
    public void rule2CountsOverlapping2x2Blocks() {
        // A 3 by 3 all-light matrix holds 4 overlapping 2 by 2 blocks, and 4 times 3 points gives
        // 12. The checkerboard has no single-colour block.
        assertEquals(12, MaskScorer.penaltyRule2(matrix("000", "000", "000")));
        assertEquals(0, MaskScorer.penaltyRule2(matrix("010", "101", "010")));
    }

    @Test
    public void rule3FindsFinderLikePatternWithLightSide() {
        // Four light cells followed by the dark-light pattern score 40. The same pattern with dark
        // runs on both sides scores nothing, because neither side has a light run.
        assertEquals(40, MaskScorer.penaltyRule3(matrix("00001011101")));
        assertEquals(0, MaskScorer.penaltyRule3(matrix("111110111011111")));
        // Cells past the edge count as light.
        assertEquals(40, MaskScorer.penaltyRule3(matrix("11111011101")));
        // The same pattern vertically.
        assertEquals(40, MaskScorer.penaltyRule3(matrix("1", "0", "1", "1", "1", "0", "1", "0", "0", "0", "0")));
    }

    @Test
    public void rule4PenalisesDistanceFromHalfDark() {
        // 10 dark cells of 20 is exactly half, so the score is 0.
        assertEquals(0, MaskScorer.penaltyRule4(matrix("1010101010", "0101010101")));
        // 60 dark of 100 cells: 20 points.
        String[] rows = new String[10];
        for (int y = 0; y < 10; y++) {
            rows[y] = y < 6 ? "1111111111" : "0000000000";
        }
        assertEquals(20, MaskScorer.penaltyRule4(matrix(rows)));
    }

    @Test
    public void maskBitsFollowTheEightPatterns() {
        // The first argument is the mask number. The valid masks are 0 to 7; asking for mask 8
        // throws IllegalArgumentException.
        assertTrue(MaskScorer.getMaskBit(0, 0, 0));
        assertFalse(MaskScorer.getMaskBit(0, 1, 0));
        assertTrue(MaskScorer.getMaskBit(1, 5, 2));
        assertTrue(MaskScorer.getMaskBit(2, 3, 1));
        assertFalse(MaskScorer.getMaskBit(2, 4, 1));
        assertTrue(MaskScorer.getMaskBit(5, 6, 0));
        assertThrows(IllegalArgumentException.class, () -> MaskScorer.getMaskBit(8, 0, 0));
    }
}
