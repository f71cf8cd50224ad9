/*
 * Shares a stored My Creation level with another registered player and checks each outcome on the
 * ShareLevel screen: a sent push, each input mistake, an unregistered sender, an unknown friend,
 * and a refused or failed post. storeLevel() writes the level and the sender's number into the
 * preferences first. The tests seed the cloud store's user table with the friend's entry and point
 * GameState.fcmUrl at a local PushServer. send() fills both fields, taps Send and polls until the
 * status no longer starts with Sending; refused() also checks that Send comes back. Contacts
 * answers the contact picker's query.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.PushServer;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ShareLevelTest {
    /**
     * The same 17-row level that ReceiveLevelTest receives.
     */
    static final String BOARD = "0".repeat(12) + "053200000000" + "0".repeat(12 * 15);
    static final int LEVEL = GameState.myCreationBaseLevel + 1;

    @Test
    public void sendsAStoredLevelToARegisteredFriend() throws Exception {
        // The level is stored but no number is registered; the test registers one in Settings
        // below.
        Context app = storeLevel(false);
        SettingsTest.simCountry("gb");
        // The friend registered +91 9123456789 in Settings on their phone.
        FirebaseStore.saveUser("919123456789", 91, 9123456789L, "friend-token");
        // Started with the app's own server key, the server accepts the post. GameState.fcmUrl
        // sends the app's push posts to it.
        PushServer server = PushServer.start(GameState.serverKey);
        GameState.fcmUrl = server.url();

        MainBoard main = AppDriver.startApp();
        // The start-up version check shares the store's loading and error flags; it ends first.
        AppDriver.awaitBackground();
        // The player registers in Settings first.
        main.findViewById(R.id.action_bar_settings).performClick();
        Settings settings = AppDriver.follow(main, Settings.class);
        SettingsTest.phoneField(settings).setText("7700900123");
        AppDriver.text(settings, "Register").performClick();
        AppDriver.idle(1000);
        settings.finish();
        main.findViewById(R.id.action_bar_select_pack).performClick();
        SelectPackLevel packs = AppDriver.follow(main, SelectPackLevel.class);
        // A long click on a My Creation level opens ManageLevel, which holds Share.
        AppDriver.myCreationLevel(packs, 1).performLongClick();
        ManageLevel manage = AppDriver.follow(packs, ManageLevel.class);
        // Without the permissions, Share asks for them and closes; the player allows them.
        AppDriver.text(manage, "Share").performClick();
        DisplayMsgBox ask = AppDriver.follow(manage, DisplayMsgBox.class);
        // OK on the message box makes ManageLevel request the permissions and finish. Its result
        // is then passed back to the pack screen by hand.
        shadowOf(manage).receiveResult(ask.getIntent(), Activity.RESULT_OK, null);
        assertNotNull(shadowOf(manage).getLastRequestedPermission());
        assertTrue(manage.isFinishing());
        shadowOf(packs).receiveResult(manage.getIntent(), Activity.RESULT_CANCELED, null);
        // With the permissions granted, the same Share tap opens ShareLevel instead of the message
        // box.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        AppDriver.myCreationLevel(packs, 1).performLongClick();
        manage = AppDriver.follow(packs, ManageLevel.class);
        AppDriver.text(manage, "Share").performClick();
        ShareLevel share = AppDriver.follow(manage, ShareLevel.class);
        assertEquals(LEVEL, share.gameLevel);
        // The country code is filled in from the SIM country.
        assertEquals("+44", share.countryCodeInput.getText().toString());

        send(share, "+91", "9123456789");
        AppDriver.text(share, "This level is successfully sent.");
        // The push goes to the token stored for the friend's number. The designer number is the
        // sender's country code joined to their registered number.
        assertEquals("friend-token", server.lastMessage().getString("to"));
        assertEquals(BOARD, server.lastMessage().getJSONObject("data").getString("boardPosition"));
        assertEquals("447700900123", server.lastMessage().getJSONObject("data").getString("designerNumber"));
        // levelsTable/friend-token holds its entries under generated keys. The first entry's field
        // names carry the str prefix.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) FirebaseDatabase.getInstance().get("levelsTable/friend-token")).values().iterator().next();
        assertEquals(BOARD, stored.get("strBoardPosition"));
        assertEquals("Ann", stored.get("strDesignerName"));
        server.stop();
    }

    @Test
    public void eachInputMistakeGetsItsMessageAndTheSendButtonBack() {
        Context app = storeLevel(false);
        // Opened straight with the level number extra, skipping the pack screens.
        ShareLevel share = AppDriver.open(ShareLevel.class, new Intent(app, ShareLevel.class).putExtra("GameLevel", LEVEL));
        // "+" alone is what the field holds when the phone's country is not known.
        refused(share, "+", "9123456789", "Please enter a valid country code.");
        refused(share, "+91", "", "Please enter a phone number first.");
        refused(share, "+91", "91234", "Phone number has to be 10 digits long.");
        refused(share, "+91", "91234abcde", "Phone number has to be only numeric.");

        // No number registered yet: the Settings link takes the place of Send until the player registers.
        send(share, "+91", "9123456789");
        AppDriver.text(share, "You have not registered your phone number yet.");
        assertTrue(share.settingsText.isShown() && !share.sendButton.isShown());
        share.settingsText.performClick();
        Settings settings = AppDriver.follow(share, Settings.class);
        SettingsTest.phoneField(settings).setText("9876543210");
        AppDriver.text(settings, "Register").performClick();
        AppDriver.idle(1000);
        settings.finish();
        // Settings returns a cancelled result, yet ShareLevel shows Send again once a number is
        // stored.
        shadowOf(share).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        assertTrue(share.sendButton.isShown());
        // A friend's number equal to the sender's own registered number is refused.
        refused(share, "+" + AppUtils.getCountryCode(app), "9876543210", "You have entered your own number.");

        // The contacts button: the picker returns the contact's phone entry; a longer number splits.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        ((ViewGroup) share.phoneInput.getParent()).getChildAt(2).performClick();
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        Uri entry = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1");
        // The entry's name is shown. Its number is split into the +353 country code and the ten
        // remaining digits, with spaces and punctuation dropped.
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(entry));
        AppDriver.text(share, "Send to: Bo");
        assertEquals("+353", share.countryCodeInput.getText().toString());
        assertEquals("1234567890", share.phoneInput.getText().toString());
    }

    @Test
    public void anUnknownNumberIsNotFound() {
        Context app = storeLevel(true);
        ShareLevel share = AppDriver.open(ShareLevel.class, new Intent(app, ShareLevel.class).putExtra("GameLevel", LEVEL));
        // The sender is registered, but the store has no user under this number.
        send(share, "+91", "9000000001");
        AppDriver.text(share, app.getString(R.string.user_not_found_error_msg));
        AppDriver.text(share, "+91 9000000001");
    }

    @Test
    public void aRefusedOrFailedPostShowsTheSendErrorWithItsDetails() throws Exception {
        Context app = storeLevel(true);
        // The friend exists, but the server was started with a different key, so it answers the
        // app's post as Unauthorized.
        FirebaseStore.saveUser("919123456788", 91, 9123456788L, "other-token");
        PushServer server = PushServer.start("another-key");
        GameState.fcmUrl = server.url();
        ShareLevel share = AppDriver.open(ShareLevel.class, new Intent(app, ShareLevel.class).putExtra("GameLevel", LEVEL));
        send(share, "+91", "9123456788");
        AppDriver.text(share, app.getString(R.string.data_send_error_msg));
        AppDriver.text(share, "Unauthorized");
        server.stop();

        // With the server stopped, the connection is refused. After either failure, no level is
        // stored for the friend.
        share = AppDriver.open(ShareLevel.class, new Intent(app, ShareLevel.class).putExtra("GameLevel", LEVEL));
        send(share, "+91", "9123456788");
        AppDriver.text(share, app.getString(R.string.data_send_error_msg));
        AppDriver.text(share, "refused");
        assertNull(FirebaseDatabase.getInstance().get("levelsTable/other-token"));
    }

    /**
     * My Creation level 1 as Congratulations' Store writes it, My Creation bought, and, if asked,
     * the player's number as Settings stores it.
     */
    private static Context storeLevel(boolean registered) {
        Context app = RuntimeEnvironment.getApplication();
        // A phone number of zero is how an unregistered player is stored here.
        app.getSharedPreferences(GameState.prefsName, 0).edit()
                .putInt(app.getString(R.string.num_of_my_creation_level_key), 1)
                .putString(AppUtils.boardKey(LEVEL, app), BOARD)
                .putString(AppUtils.levelNameKey(LEVEL, app), "Ann")
                .putString(AppUtils.noteKey(LEVEL, app), "push right")
                .putBoolean(AppUtils.unlockedKey(LEVEL, app), true)
                .putBoolean(AppUtils.getPackUnlockedKey(GameState.packCount - 1, app), true)
                .putLong(app.getString(R.string.user_phone_number_key), registered ? 9876543210L : 0).commit();
        return app;
    }

    /** Types the friend's number and taps Send, then waits until the screen has the answer. */
    private static void send(ShareLevel share, String countryCode, String phone) {
        share.countryCodeInput.setText(countryCode);
        share.phoneInput.setText(phone);
        share.sendButton.performClick();
        // Polls for at most 300 rounds. If the status never leaves Sending, the wait simply ends
        // and the caller's text check fails.
        for (int t = 0; t < 300 && share.statusText.getText().toString().startsWith("Sending"); t++) {
            AppDriver.idle(500);
            AppDriver.sleep(100);
        }
    }

    private static void refused(ShareLevel share, String countryCode, String phone, String message) {
        send(share, countryCode, phone);
        AppDriver.text(share, message);
        // After each refusal, Send must be visible and enabled again for another try.
        assertTrue(share.sendButton.isShown() && share.sendButton.isEnabled());
    }

    /** The phone's contacts: one phone entry, Bo's. */
    static final class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, and one row.
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The name and number columns get the contact's values; every other requested
                // column gets 2.
                row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? "Bo"
                        : columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "+353 (123) 456-7890" : 2;
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Only query returns data. onCreate reports success, and the remaining overrides return
         * null or zero.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
