/*
 * Checks the start-up migration of stored progress. A fresh start marks no level completed and
 * writes 23 as the installed version. Old values are then planted (version 11 with a highest level
 * of 7), and the next start must turn them into per-level completion flags, GameState's completion
 * table and a point total, and raise the version to 23.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    @Test
    public void aFreshInstallStartsWithNothingAndAnOldInstallKeepsItsLevelsAndPoints() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(GameState.prefsName, 0);
        AppDriver.startApp().finish();
        for (int[] pack : GameState.levelNumbers) {
            for (int level : pack) {
                // The default true would make a missing key fail, so each level's flag must be
                // stored as false.
                assertFalse(prefs.getBoolean(AppUtils.completedKey(level, null), true));
            }
        }
        assertEquals(23, prefs.getInt("installed_version_key", 0));

        // What a version before 12 left: the highest level reached.
        prefs.edit().clear().putInt("installed_version_key", 11).putInt("highest_level_key", 7).commit();
        AppDriver.startApp();
        // Old levels 1-5 are the first pack, 6 opens pack 5 and 7 starts pack 2.
        for (int level = 1; level <= 7; level++) {
            assertTrue("level " + level, prefs.getBoolean(AppUtils.completedKey(level, null), false));
        }
        assertFalse(prefs.getBoolean(AppUtils.completedKey(8, null), true));
        // The table is indexed from 0, so [4][0] is the first level of the fifth pack and [1][0]
        // that of the second.
        assertTrue(GameState.levelCompleted[4][0]);
        assertTrue(GameState.levelCompleted[1][0]);
        assertFalse(GameState.levelCompleted[1][1]);
        // The expected total is 250.
        assertEquals(5 * 30 + 60 + 40, prefs.getInt("total_points_key", 0));
        assertEquals(23, prefs.getInt("installed_version_key", 0));
    }
}
