/*
 * Checks the range UpgradeFactory covers: createUpgrade returns a step for every version from 2
 * through 90 and throws IllegalArgumentException on either side, for 1 and 91.
 */
package com.raldatra.android.provider;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.provider.upgrade.UpgradeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFactoryTest {

    @Test
    public void everyVersionUpToTheCurrentOneHasAnUpgradeAndNoOtherDoes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (int version = 2; version <= 90; version++) {
            // The message names the version, so a failure reports which number had no step rather
            // than a bare null.
            assertNotNull("version " + version, UpgradeFactory.createUpgrade(db, version));
        }
        assertThrows(IllegalArgumentException.class, () -> UpgradeFactory.createUpgrade(db, 1));
        assertThrows(IllegalArgumentException.class, () -> UpgradeFactory.createUpgrade(db, 91));
        db.close();
    }
}
