package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    // called when a new token is generated; store it in shared preferences
    @Override
    public final void onTokenRefresh() {

        // The token comes from the Firebase call getToken(); it is stored under the same key that
        // getUserToken reads.
        String userToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences pref = getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.user_token_key), userToken);
        editor.commit();

    } // onTokenRefresh



    /**
     * Returns the cached token, or asks Firebase and caches a non-null answer. Never returns null;
     * returns "" when no token is available yet.
     */
    public static String getUserToken(Context ctx) {

        String userToken = "";

        SharedPreferences pref = ctx.getSharedPreferences(GameState.sharedPrefsName, Context.MODE_PRIVATE);
        // A read failure, such as a non-string value under the key, is treated as no cached token.
        try {
            userToken = pref.getString(ctx.getString(R.string.user_token_key), "");
        }
        catch (Exception e) {
            userToken = "";
        }

        if (userToken.isEmpty()) {

            userToken = FirebaseInstanceId.getInstance().getToken();
            if (userToken == null) {
                userToken = "";
            }
            else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(ctx.getString(R.string.user_token_key), userToken);
                editor.commit();
            }

        } // empty user token

        return userToken;

    } // getUserToken





} // class
