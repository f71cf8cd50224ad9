/*
 * Checks that the exit button on the board, the pack screen and the start screen opens a
 * DisplayMsgBox with a question and closes only the screen it was tapped on. Robolectric does not
 * pass a box's result back on its own, so confirm and answer take the box's result code and hand
 * it to the screen's last request for a result, the way Android would. button finds a box's OK or
 * Cancel image by the drawable resource it was made from.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    @Test
    public void exitAsksThenClosesTheScreenItWasTappedOn() {
        MainBoard main = AppDriver.startApp();

        // On the board: OK closes the board, the start screen stays.
        AppDriver.image(main, GameState.startButtonImage).performClick();
        // follow skips any other screens the start screen started before the board.
        GameBoard board = AppDriver.follow(main, GameBoard.class);
        board.findViewById(R.id.action_bar_exit).performClick();
        confirm(board, "Want to close the game ?");
        assertTrue(board.isFinishing());
        // The board ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertFalse(main.isFinishing());

        // On the pack screen: Cancel keeps it, OK closes it.
        main.findViewById(R.id.action_bar_select_pack).performClick();
        SelectPackLevel packs = AppDriver.follow(main, SelectPackLevel.class);
        packs.findViewById(R.id.action_bar_exit).performClick();
        DisplayMsgBox box = AppDriver.follow(packs, DisplayMsgBox.class);
        button(box, GameState.cancelImageId).performClick();
        // The box's Cancel result goes back to the pack screen, which must then stay open.
        answer(packs, shadowOf(box).getResultCode());
        assertFalse(packs.isFinishing());
        packs.findViewById(R.id.action_bar_exit).performClick();
        confirm(packs, "Want to close the game ?");
        assertTrue(packs.isFinishing());
        assertFalse(main.isFinishing());

        // On the start screen: OK closes the app.
        main.findViewById(R.id.action_bar_exit).performClick();
        confirm(main, "This will close the App. Want to proceed ?");
        assertTrue(main.isFinishing());
    }

    /** Taps OK in the box the screen opened and hands its result back. */
    private static void confirm(Activity screen, String question) {
        // Fails unless the box shows the given question, so each screen's own wording is checked
        // as well.
        DisplayMsgBox box = AppDriver.follow(screen, DisplayMsgBox.class);
        AppDriver.text(box, question);
        button(box, GameState.confirmImageId).performClick();
        assertTrue(box.isFinishing());
        answer(screen, shadowOf(box).getResultCode());
    }

    /** Hands a result back for the screen's last request, as Android does. */
    private static void answer(Activity screen, int result) {
        // Drains every request for a result the screen made and keeps the last one, so the result
        // is delivered against the request that opened the box.
        android.content.Intent request = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            request = next.intent;
        }
        shadowOf(screen).receiveResult(request, result, null);
    }

    /**
     * Matches on the resource id the drawable was created from, because the OK and Cancel images
     * carry no text.
     */
    private static View button(Activity box, int res) {
        for (View view : AppDriver.views(box)) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == res) {
                return view;
            }
        }
        throw new AssertionError("no button " + res);
    }
}
