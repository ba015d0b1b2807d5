/*
 * Checks CursorSectionIndexer against a cursor of eight rows sorted on the letter column. The
 * sections are the distinct letters in order, and lookups work both ways: row to section and
 * section to first row. A section or position out of range gives -1.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionIndexingTest {

    @Test
    public void sectionsStartWhereTheSortedColumnChanges() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "letter"});
        String[] letters = {"A", "A", "A", "B", "C", "C", "C", "C"};
        for (int i = 0; i < letters.length; i++) {
            cursor.addRow(new Object[]{i, letters[i]});
        }
        // The cursor is left on row 2 so the last assertion can show that building and querying
        // the indexer puts it back there.
        cursor.moveToPosition(2);

        CursorSectionIndexer indexer = new CursorSectionIndexer(cursor, 1);

        assertArrayEquals(new String[]{"A", "B", "C"}, indexer.getSections());
        assertEquals(3, indexer.getPositionForSection(1));
        assertEquals(4, indexer.getPositionForSection(2));
        assertEquals(-1, indexer.getPositionForSection(3));
        assertEquals(0, indexer.getSectionForPosition(2));
        assertEquals(2, indexer.getSectionForPosition(6));
        assertEquals(-1, indexer.getSectionForPosition(8));
        assertEquals(2, cursor.getPosition());
    }
}
