package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheStartScreenAndStartOpensTheCurrentLevel() {
        MainBoard main = AppDriver.startApp();
        AppDriver.text(main, "Welcome to the Jbox warehouse");
        // The intro opens over the start screen on a first start.
        AppDriver.follow(main, JboxIntro.class);

        AppDriver.image(main, GameState.startButtonImage).performClick();
        GameBoard board = AppDriver.follow(main, GameBoard.class);
        assertEquals(1, GameState.gameLevel);
        // The dog and one box per box cell of level 1's layout are on the board.
        assertNotNull(GameBoard.playerBox);
        int boxes = 0;
        for (int[] row : GameState.initialGrid) {
            for (int cell : row) {
                // Codes 3 and 4 are a box and a box on red. The dog is not in boxList.
                if (cell == 3 || cell == 4) {
                    boxes++;
                }
            }
        }
        // Guards against both counts being zero.
        assertTrue(boxes > 0);
        assertEquals(boxes, GameBoard.boxList.size());
        assertTrue(GameBoard.playerBox.isShown());
    }

    /** Started by its class name alone, as another app may, above the game's own screens. */
    @Test
    public void aStartWithNoActionStillBuildsTheStartScreen() {
        GameState.gameLevel = 1;
        ActivityController<MainBoard> start = Robolectric.buildActivity(MainBoard.class,
                new Intent(RuntimeEnvironment.getApplication(), MainBoard.class));
        // Not being task root stands for a start above the game's own screens. The start screen
        // must still build and not finish itself.
        shadowOf(start.get()).setIsTaskRoot(false);
        MainBoard main = AppDriver.startApp(start);
        AppDriver.idle(1000);
        AppDriver.text(main, "Welcome to the Jbox warehouse");
        assertFalse(main.isFinishing());
    }
}
