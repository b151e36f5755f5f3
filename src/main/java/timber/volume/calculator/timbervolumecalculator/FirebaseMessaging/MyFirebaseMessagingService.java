/*
 * Receives Firebase Cloud Messaging messages, stores those that carry a data payload and shows a
 * system notification for those with a notification body. The data payload keys defined here tell
 * the app whether to keep a message (_save) and what a tap should do (_link, _email, _email_text).
 * Stored messages go into MessageStorage directly on the receiving thread. Shown notifications
 * reopen MainActivity with the title, text and every data pair as intent extras. A second route
 * hands the same fields to MyWorker through WorkManager input data, and the worker stores the
 * message instead.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keys read from the data payload and reused as intent extra names by sendNotification.
     */
    public static final String FCM_Link = "_link";
    public static final String FCM_Text = "_text";
    public static final String FCM_Title = "_title";
    public static final String FCM_Save = "_save";

    public static final String FCM_Email = "_email";
    public static final String FCM_EmailText = "_email_text";
    public static final String FCM_License = "_license";

    /**
     * Only a value equal to "false" in any case blocks saving: "FALSE" gives false, while "no",
     * "0" or a missing key all give true.
     */
    public static boolean isForSave(Map<String, String> data){
        String save_val = data.get(FCM_Save);
        if (save_val == null) return true; // if no value in dataBundle message will be saved
        if (save_val.isEmpty()) return true; // if valued is empty message will be saved
        return !save_val.equalsIgnoreCase("false");
    }

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Handle message data payload if sent by FCM
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            handleNow(remoteMessage);
        }

        // Check if the message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String notificationBody = remoteMessage.getNotification().getBody();
            String notificationTitle = remoteMessage.getNotification().getTitle();
            // Nothing is shown when the body is null; the title may still be null.
            if (remoteMessage.getNotification().getBody() != null) {
                // Build and display a notification
                sendNotification(notificationTitle, notificationBody, remoteMessage.getData());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }
    private void sendRegistrationToServer(String token) {

    }
    /**
     * Puts title and body under fixed keys, then copies every data pair; MyWorker reads those keys
     * back and turns them into a stored Message.
     */
    private void scheduleJob(RemoteMessage remoteMessage) {

        Map<String, String> dataBundle = remoteMessage.getData();

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A missing notification gives empty strings; a present one can still give null for either
        // field.
        String body = notification != null ? notification.getBody() : "";
        String title = notification != null ? notification.getTitle() : "";

        Data.Builder builder = new Data.Builder()
                .putString("notificationBody", body)
                .putString("notificationTitle", title);

        // Adding each key-value pair from the dataBundle to the Data.Builder
        for (Map.Entry<String, String> entry : dataBundle.entrySet()) {
            builder.putString(entry.getKey(), entry.getValue());
        }

        Data data = builder.build();

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInputData(data)
                .build();

        WorkManager.getInstance(this).enqueue(work);

    }
    private void handleNow(RemoteMessage remoteMessage) {
        Map<String, String> dataBundle = remoteMessage.getData();
        // A data message is stored even when it has no notification part; then its title and body
        // are empty strings.
        if (isForSave(dataBundle)){
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String body = notification != null ? notification.getBody() : "";
            String title = notification != null ? notification.getTitle() : "";
            new MessageStorage(this).addMessage(new MessageStorage.Message(dataBundle, title, body));
        }

        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(String title, String messageBody, Map<String, String> extras) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(FCM_Title, title);
        intent.putExtra(FCM_Text, messageBody);
        // Data pairs are added after title and text, so a data key of "_title" or "_text"
        // overrides those extras.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id);
        // Set the icon to a custom icon (vector or bitmap) for the notification
        int notificationIcon = R.drawable.baseline_message_18;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(notificationIcon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change it, so repeating this on each
            // notification is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new notification replace the one already shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
