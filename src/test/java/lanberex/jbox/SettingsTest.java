package lanberex.jbox;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void registersThePhoneNumberSoFriendsCanFindIt() {
        MainBoard main = AppDriver.startApp();
        main.findViewById(R.id.action_bar_settings).performClick();
        Settings settings = AppDriver.follow(main, Settings.class);

        EditText countryCode = null;
        EditText phone = null;
        for (android.view.View view : AppDriver.views(settings)) {
            if (view instanceof EditText) {
                if (countryCode == null) {
                    countryCode = (EditText) view;
                } else {
                    phone = (EditText) view;
                }
            }
        }
        countryCode.setText("+91");
        phone.setText("9876543210");
        AppDriver.text(settings, "Register").performClick();
        AppDriver.idle(1000);
        AppDriver.text(settings, "Registered: +91 9876543210");
        assertEquals(9876543210L, settings.getSharedPreferences(GameState.prefsName, 0)
                .getLong(settings.getString(R.string.user_phone_number_key), 0));

        // A friend's share looks the number up and finds this install's token.
        GameState.userToken = "";
        FirebaseStore.fetchUserToken(91, 9876543210L);
        AppDriver.idle(500);
        assertEquals(MyFirebaseInstanceIDService.getUserToken(settings), GameState.userToken);
        settings.finish();
        assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(settings).getResultCode());
    }
}
