/*
 * Checks the SQL selection builders in SqlHelper and the in-memory cursor helpers CursorQuery,
 * CursorColumns and CursorUtils against MatrixCursor rows. The cursor tests also check that
 * querying leaves the cursor at the position it had before.
 */
package com.raldatra.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.raldatra.android.database.function.CursorPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CursorSelectionTest {

    @Test
    public void buildsSelectionsWithEscapedValues() {
        // Values are quoted and single quotes are doubled, so it's becomes 'it''s'. An empty IN
        // list becomes the always-false selection "0", and a null NOT IN list becomes the
        // always-true "1".
        assertEquals("id IN ('a', 'it''s')", SqlHelper.inClause("id", Arrays.asList("a", "it's")));
        assertEquals("0", SqlHelper.inClause("id", Collections.<String>emptyList()));
        assertEquals("1", SqlHelper.notInClause("id", null));
        // Empty parts are skipped and each remaining part is wrapped in parentheses, so operators
        // inside one part cannot bind across the AND or OR.
        assertEquals("(a = 1) AND (b = 2) AND (c = 3)", SqlHelper.and("a = 1", "b = 2", "", "c = 3"));
        assertEquals("(a = 1) OR (b = 2)", SqlHelper.or("a = 1", "b = 2"));
    }

    @Test
    public void queriesRowsOfACursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"pnr_id", "selected", "cents"});
        cursor.addRow(new Object[]{"p1", 1, 500});
        cursor.addRow(new Object[]{"p1", 1, 500});
        cursor.addRow(new Object[]{"p2", 0, 300});
        cursor.addRow(new Object[]{null, 1, null});
        // The cursor is left on row 2 so the end of the test can check that no query moved it.
        cursor.moveToPosition(2);

        // Filtering column 1 with IS_TRUE keeps rows 0, 1 and 3 (value 1). That gives three rows
        // whose pnr_id values are p1, p1 and null.
        CursorQuery selected = CursorQuery.from(cursor).filter(1, CursorPredicate.IS_TRUE);
        assertEquals(3, selected.count());
        assertEquals(Arrays.asList("p1", "p1", null), selected.getStrings(0));
        // Each PNR counts once, as in the cart's options price.
        assertEquals(800, CursorQuery.of(cursor).where(0, CursorPredicate.IS_NOT_NULL).distinct(0).sumInt(2));
        assertTrue(CursorQuery.from(cursor).anyMatch(0, CursorPredicate.IS_NULL));
        // allMatch is false because the third selected row has a null pnr_id.
        assertFalse(selected.allMatch(0, CursorPredicate.IS_NOT_NULL));
        assertEquals(2, cursor.getPosition());
        cursor.close();
    }

    @Test
    public void readsTypedValuesThroughAProjectionMap() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"a", "departure", "offset"});
        cursor.addRow(new Object[]{"x", 1_497_947_400_000L, 7_200_000});
        cursor.moveToFirst();
        // The builder maps logical index 0 to cursor column 1 and index 1 to column 2.
        // getZonedInstant(cursor, 0, 1) therefore reads the instant from departure and the offset
        // from offset.
        CursorColumns columns = CursorColumns.builder().put(0, 1).put(1, 2).build();
        assertEquals(7_200_000, columns.getZonedInstant(cursor, 0, 1).offset);
        assertEquals(Long.valueOf(1_497_947_400_000L), columns.getLong(cursor, 0));
        assertEquals("x", CursorUtils.getString(cursor, "a"));
        // Looking up a column name the cursor lacks gives null instead of throwing.
        assertEquals(null, CursorUtils.getInteger(cursor, "missing"));
        cursor.close();
    }
}
