/*
 * Turns an incoming push data message into a shared-level offer. It reads the board, designer and
 * hint fields from the message data, trims and defaults them, and starts ReceiveLevel with them as
 * extras. No window opens when the board position is missing or blank.
 */
package lanberex.jbox;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{


    // get the level details from push message and display in a window
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {


        // get the board position

        String boardPosition = remoteMessage.getData().get("boardPosition");
        String designerName = remoteMessage.getData().get("designerName");
        String designerNumber = remoteMessage.getData().get("designerNumber");
        String hints = remoteMessage.getData().get("hints");
        String highestPointsValue = remoteMessage.getData().get("highestPoints");
        int highestPoints = 0;
        // A missing or unparsable value leaves highestPoints at 0; for example " 42 " parses to 42
        // after trimming, while "abc" falls back to 0.
        if (highestPointsValue != null) {
            try {
                highestPoints = Integer.parseInt(highestPointsValue.trim());
            } catch (NumberFormatException e) {
                highestPoints = 0;
            }
        }

        // null checking for string data.
        if (boardPosition != null && !boardPosition.isEmpty()) { boardPosition = boardPosition.trim(); }
        // Missing designer fields and hints become empty strings, while boardPosition stays null
        // when it is absent from the data.
        if (designerName != null && !designerName.isEmpty()) { designerName = designerName.trim(); } else { designerName = ""; }
        if (designerNumber != null && !designerNumber.isEmpty()) { designerNumber = designerNumber.trim(); } else { designerNumber = ""; }
        if (hints != null && !hints.isEmpty()) { hints = hints.trim(); } else { hints = ""; }

        // open the level for user to see and act on it.

        if (boardPosition != null && !boardPosition.isEmpty())
        {

            // Reached only when the trimmed board position is non-empty, so a board position made
            // only of spaces opens nothing.
            Intent receiveActivity = new Intent(getApplicationContext(), ReceiveLevel.class);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            receiveActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            receiveActivity.putExtra("boardPosition", boardPosition);
            receiveActivity.putExtra("designerName", designerName);
            receiveActivity.putExtra("designerNumber", designerNumber);
            receiveActivity.putExtra("hints", hints);
            // Sent as an int; ReceiveLevel also accepts this extra as a string.
            receiveActivity.putExtra("highestPoints", highestPoints);
            startActivity(receiveActivity);

        }

    } // onMessageReceived



} // class
