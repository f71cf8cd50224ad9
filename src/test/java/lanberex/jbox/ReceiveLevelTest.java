/*
 * Follows a level that another player shared with this install through the ReceiveLevel screen and
 * into the My Creation slots of the preferences. The level arrives from the cloud store at
 * start-up, from a push message, or from a notification tap. The BOARD, DATA and LEVEL constants
 * describe one small level and the slot its first save uses. opened() waits until a screen's
 * background work starts ReceiveLevel. Other tests check that a save with an unreadable level
 * count reports an error, and that a refreshed messaging token replaces the stored one.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReceiveLevelTest {
    /** A friend's level: the dog, a box and a red cell in row 1, walls all around. */
    static final String BOARD = "0".repeat(12) + "053200000000" + "0".repeat(12 * 15);
    /** The push data as a friend's ShareLevel posts it; push services deliver every value as a string. */
    static final Map<String, String> DATA = Map.of("boardPosition", BOARD, "designerName", "Ann",
            "designerNumber", "919123456789", "hints", "push right", "highestPoints", "40");
    /**
     * The first saved My Creation level takes the number one above the base, and its preference
     * keys use that number.
     */
    static final int LEVEL = GameState.myCreationBaseLevel + 1;

    @Test
    public void aLevelSentToThisInstallOpensAtStartAndIsSavedIntoMyCreation() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(GameState.prefsName, 0);
        // The last pack, My Creation, is unlocked so that the saved level can be opened from the
        // pack screen later.
        prefs.edit().putBoolean(AppUtils.getPackUnlockedKey(GameState.packCount - 1, app), true).commit();
        // A friend's ShareLevel stored it under this install's token.
        String token = MyFirebaseInstanceIDService.getUserToken(app);
        FirebaseStore.saveLevel(token, BOARD, "Ann", "919123456789", "push right", 40);

        MainBoard main = AppDriver.startApp();
        // MainBoard's start-up finds the stored level and starts ReceiveLevel from background
        // work, so the test polls for it.
        ActivityController<ReceiveLevel> receive = opened(main);
        ReceiveLevel screen = receive.get();
        AppDriver.text(screen, "Ann has created a new level and challenged you");
        // Child 1 of the button row saves the level; child 0, used below, closes the screen.
        screen.buttonContainer.getChildAt(1).performClick();
        AppDriver.text(screen, "Saved it as level 1 under My Creation pack.");
        assertEquals(1, prefs.getInt(app.getString(R.string.num_of_my_creation_level_key), 0));
        assertEquals(BOARD, prefs.getString(AppUtils.boardKey(LEVEL, app), ""));
        assertEquals("Ann", prefs.getString(AppUtils.designerKey(LEVEL, app), ""));
        // The designer number arrives as a string and is kept as a long. The highest points
        // likewise become an int.
        assertEquals(919123456789L, prefs.getLong(AppUtils.designerPhoneKey(LEVEL, app), 0));
        assertEquals("push right", prefs.getString(AppUtils.hintKey(LEVEL, app), ""));
        assertEquals(40, prefs.getInt(AppUtils.highestPointsKey(LEVEL, app), 0));
        screen.buttonContainer.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        receive.destroy();
        // Once the screen is destroyed, the store no longer holds a level under this token.
        assertNull("delivered levels are removed", FirebaseDatabase.getInstance().get("levelsTable/" + token));

        main.findViewById(R.id.action_bar_select_pack).performClick();
        SelectPackLevel packs = AppDriver.follow(main, SelectPackLevel.class);
        AppDriver.myCreationLevel(packs, 1).performClick();
        GameBoard board = AppDriver.follow(packs, GameBoard.class);
        // Opening the saved slot switches play to My Creation mode at the saved level number.
        assertEquals(GameState.LevelMode.My_Creation_Play, GameState.playerMode);
        assertEquals(LEVEL, GameState.gameLevel);
        // Tapping the box beside the dog pushes it onto the red cell next to it, which solves the
        // level.
        AppDriver.tapCell(board, 2, 1);
        AppDriver.follow(board, Congratulations.class);
    }

    @Test
    public void aPushMessageOrANotificationTapOpensTheLevel() {
        AppDriver.hostMedia();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(GameState.prefsName, 0);
        String token = MyFirebaseInstanceIDService.getUserToken(app);
        FirebaseStore.saveLevel(token, BOARD, "Ann", "919123456789", "push right", 40);

        // The app in front: the message goes to the messaging service. Cancel stores nothing.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(DATA));
        // The service starts ReceiveLevel from the application context, so the intent is read from
        // the application's shadow.
        ActivityController<ReceiveLevel> receive = Robolectric.buildActivity(ReceiveLevel.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppDriver.text(receive.get(), "Ann has created a new level");
        AppDriver.text(receive.get(), "Cancel this").performClick();
        assertTrue(receive.get().isFinishing());
        receive.destroy();
        // Cancel leaves the My Creation count at zero, yet the store entry is still removed.
        assertEquals(0, prefs.getInt(app.getString(R.string.num_of_my_creation_level_key), 0));
        assertNull("delivered levels are removed", FirebaseDatabase.getInstance().get("levelsTable/" + token));

        // A notification tap: the system starts MainBoard with the click action and the data.
        Intent tap = new Intent("Open_Receive_Level");
        // Each push value is put in as a string extra, as in the notification data.
        DATA.forEach(tap::putExtra);
        // The app running: the new MainBoard is not the task root and hands the data on.
        ActivityController<MainBoard> over = Robolectric.buildActivity(MainBoard.class, tap);
        shadowOf(over.get()).setIsTaskRoot(false);
        over.setup();
        // A MainBoard that is not the task root finishes at once and passes the extras on to
        // ReceiveLevel.
        assertTrue(over.get().isFinishing());
        AppDriver.text(AppDriver.follow(over.get(), ReceiveLevel.class), "Ann has created a new level");
        // The app not running: MainBoard starts as usual, then opens the level; its points survive.
        MainBoard main = Robolectric.buildActivity(MainBoard.class, tap).setup().windowFocusChanged(true).get();
        ReceiveLevel screen = opened(main).get();
        // This path also saves the highest points: the string "40" in the extras is stored as the
        // int 40.
        screen.buttonContainer.getChildAt(1).performClick();
        AppDriver.text(screen, "Saved it as level 1");
        assertEquals(40, prefs.getInt(AppUtils.highestPointsKey(LEVEL, app), 0));
    }

    @Test
    public void aSaveThatCannotWriteSaysSo() {
        Context app = RuntimeEnvironment.getApplication();
        // The level count cannot be read as a number.
        app.getSharedPreferences(GameState.prefsName, 0).edit()
                .putString(app.getString(R.string.num_of_my_creation_level_key), "two").commit();
        // Opens ReceiveLevel straight from the push data, with no store entry and no MainBoard.
        Intent in = new Intent(app, ReceiveLevel.class);
        DATA.forEach(in::putExtra);
        ReceiveLevel screen = AppDriver.open(ReceiveLevel.class, in);
        // Reading the count as an int fails on the stored string, so the save shows the read/write
        // error instead of taking a slot.
        screen.buttonContainer.getChildAt(1).performClick();
        AppDriver.text(screen, app.getString(R.string.read_write_error_msg));
    }

    @Test
    public void aRefreshedTokenIsStoredWhereGetUserTokenReadsIt() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(GameState.prefsName, 0).edit()
                .putString(app.getString(R.string.user_token_key), "old-token").commit();
        // onTokenRefresh must replace the stored "old-token" with the instance id's current token.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), MyFirebaseInstanceIDService.getUserToken(app));
    }

    /** The ReceiveLevel the screen opens, once its background work has opened one. */
    private static ActivityController<ReceiveLevel> opened(Activity from) {
        // Runs at most 300 rounds. A started activity of another class is used up and the loop
        // moves on at once. A round with no started activity idles and sleeps, which gives the
        // background work time to start ReceiveLevel.
        for (int t = 0; t < 300; t++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ReceiveLevel.class.getName())) {
                return Robolectric.buildActivity(ReceiveLevel.class, next).setup();
            }
            if (next == null) {
                AppDriver.idle(500);
                AppDriver.sleep(100);
            }
        }
        throw new AssertionError("no ReceiveLevel opened");
    }
}
