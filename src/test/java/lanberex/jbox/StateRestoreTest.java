package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateRestoreTest {
    @Test
    public void aScreenRecreatedAfterProcessDeathGetsItsStateBack() {
        // The bundle a screen saved before the process was killed.
        Bundle saved = new Bundle();
        saved.putInt("game_level", 12);
        saved.putBoolean("is_sound_enabled", false);
        saved.putInt("screen_height", 700);
        saved.putInt("screen_width", 480);
        // Only the HD room size is saved; roomSize, cellSize and innerBoxSize must all follow from
        // it.
        saved.putInt("room_size_hd", 40);
        saved.putInt("total_points", 345);
        saved.putInt("last_moved_box", 2);
        saved.putSerializable("player_mode", GameState.LevelMode.My_Creation_Play);
        // Saved as a Serializable Integer, so the restore has to read it as one.
        saved.putSerializable("points_from_ad", 7);

        // Media is hosted before the restore, which loads images and sounds again.
        AppDriver.hostMedia();
        AppUtils.restoreState(RuntimeEnvironment.getApplication(), saved);

        assertEquals(12, GameState.gameLevel);
        assertEquals(false, GameState.soundEnabled);
        assertEquals(700, GameState.screenHeight);
        assertEquals(480, GameState.screenWidth);
        assertEquals(345, GameState.totalPoints);
        assertEquals(2, GameState.lastMovedBox);
        assertEquals(GameState.LevelMode.My_Creation_Play, GameState.playerMode);
        assertEquals(7, GameState.pointsFromAd);
        // Boxes, the board and the dialogs place things on one cell size, and the sizes that
        // follow from it are computed again.
        assertEquals(40, GameState.roomSize);
        assertEquals(40, GameState.roomSizeHd);
        assertEquals(40, GameState.cellSize);
        assertTrue(GameState.innerBoxSize > 0 && GameState.innerBoxSize < 40);
        // Images and sounds are loaded again, since the process lost them.
        assertTrue(GameState.startButtonImage != null && GameState.backgroundMusic != null);
    }
}
