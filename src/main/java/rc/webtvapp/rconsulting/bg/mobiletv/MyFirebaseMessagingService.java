/*
 * Receives Firebase Cloud Messaging events and passes them to MainActivity through local
 * broadcasts. A notification payload becomes a small JSON string under the extra "payload", and a
 * refreshed token goes under "token". A data-only message is just logged. The action names must
 * match the IntentFilters MainActivity registers. LocalBroadcastManager delivers only inside this
 * process, so a broadcast sent while no activity is registered reaches no one.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.brasano.webview.log.Logger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String tag = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.getInstance().debug(tag, "Notification Message from " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.getInstance().debug(tag, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Logger.getInstance().debug(tag, "Message Notification Body: " + notification.getBody());
            // String.valueOf turns a missing title or body into the text "null", and quote makes
            // each a JSON string. For example, title Hi with no body gives
            // {"notification":{"title":"Hi","body":"null"}}.
            String jsonNot = String.format("{\"notification\":{\"title\":%s,\"body\":%s}}",
                    JSONObject.quote(String.valueOf(notification.getTitle())), JSONObject.quote(String.valueOf(notification.getBody())));
            Intent intent = new Intent("notificationMessageReceiver");
            intent.putExtra("payload", jsonNot);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.getInstance().debug(tag, "Refreshed token: " + token);
        // MainActivity's tokenReceiver passes this token to the page; getFirebaseDeviceToken gives
        // the page another way to read it.
        Intent intent = new Intent("firebaseTokenReceiver");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
