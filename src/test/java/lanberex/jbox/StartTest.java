package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
                if (cell == 3 || cell == 4) {
                    boxes++;
                }
            }
        }
        assertTrue(boxes > 0);
        assertEquals(boxes, GameBoard.boxList.size());
        assertTrue(GameBoard.playerBox.isShown());
    }
}
