/*
 * Registers a phone number through the Settings screen and checks where it ends up: the
 * preferences, the cloud store's user table, and the token lookup that a sharing friend performs.
 * ShareLevelTest reuses simCountry() and phoneField() to set the SIM country and to find the
 * number field.
 */
package lanberex.jbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import com.google.firebase.database.FirebaseDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void registersThePhoneNumberUnderThePhonesCountryCode() {
        // A gb SIM makes the Settings screen show +44 as the country code.
        simCountry("gb");
        MainBoard main = AppDriver.startApp();
        // The start-up version check shares the store's loading and error flags; it ends first.
        AppDriver.awaitBackground();
        main.findViewById(R.id.action_bar_settings).performClick();
        Settings settings = AppDriver.follow(main, Settings.class);
        AppDriver.text(settings, "+44");
        EditText phone = phoneField(settings);
        // A five-digit number is refused before anything is stored.
        phone.setText("77009");
        AppDriver.text(settings, "Register").performClick();
        AppDriver.text(settings, "Phone number has to be 10 digits long.");

        phone.setText("7700900123");
        AppDriver.text(settings, "Register").performClick();
        AppDriver.idle(1000);
        AppDriver.text(settings, "Registered: +44 7700900123");
        assertEquals(7700900123L, settings.getSharedPreferences(GameState.prefsName, 0)
                .getLong(settings.getString(R.string.user_phone_number_key), 0));
        // The user table is keyed by the country code followed by the number.
        assertNotNull(FirebaseDatabase.getInstance().get("userTable/447700900123"));

        // A friend's share looks the number up and finds this install's token.
        GameState.userToken = "";
        // The lookup writes the token it finds into GameState.userToken, which was cleared just
        // before so that a leftover value cannot pass.
        FirebaseStore.fetchUserToken(44, 7700900123L);
        AppDriver.idle(500);
        assertEquals(MyFirebaseInstanceIDService.getUserToken(settings), GameState.userToken);
        settings.finish();
        // Registering sets no OK result, so Settings finishes as cancelled.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    /** The country of the phone's SIM card. */
    static void simCountry(String iso) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso(iso);
    }

    /**
     * Returns the first EditText in the view tree, which the tests take as the number field.
     */
    static EditText phoneField(Settings settings) {
        for (android.view.View view : AppDriver.views(settings)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no phone field");
    }
}
