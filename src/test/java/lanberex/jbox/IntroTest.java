/*
 * Checks the first-run intro: the start screen opens JboxIntro, whose pages move forward with ">>"
 * up to 4/4, and Skip decides whether it comes back. The app is started three times in one test so
 * that what the first two runs store is read by the next start.
 */
package lanberex.jbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void theIntroPagesForwardAndOnceSkippedNeverComesBack() {
        MainBoard main = AppDriver.startApp();
        JboxIntro intro = AppDriver.follow(main, JboxIntro.class);
        View skip = AppDriver.text(intro, "Skip");
        // Each ">>" tap must show the next page counter, from "2/4" to "4/4".
        for (int page = 2; page <= 4; page++) {
            AppDriver.text(intro, ">>").performClick();
            AppDriver.text(intro, page + "/4");
        }
        AppDriver.text(intro, "My Creation pack");
        assertFalse(skip.isShown());
        AppDriver.text(intro, "X").performClick();
        assertTrue(intro.isFinishing());

        // Closed without Skip, it is shown again; Skip closes it for good.
        main.finish();
        // The first intro was closed with X, so this start must open it again.
        main = AppDriver.startApp();
        intro = AppDriver.follow(main, JboxIntro.class);
        AppDriver.text(intro, "Skip").performClick();
        assertTrue(intro.isFinishing());
        main.finish();
        main = AppDriver.startApp();
        // After Skip, no intent started by the third start may target JboxIntro.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(JboxIntro.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
