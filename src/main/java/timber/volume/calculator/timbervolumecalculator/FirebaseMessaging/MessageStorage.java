/*
 * Keeps received push messages in a private SharedPreferences file as one JSON array, with an
 * in-memory list loaded once when the object is built. Each change (add, replace, clear) updates
 * the list and then rewrites the whole array with Gson. Callers that change messages through
 * getMessages must call saveMessages themselves to persist. Message carries the payload map,
 * title, body, creation time and an opened flag used for unread checks and link detection.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessageStorage {
    private static final String PREF_NAME = "FCM_MessageStoragePrefs";
    private static final String MESSAGE_KEY = "FCM_messages";

    private SharedPreferences sharedPreferences;
    /**
     * Each instance has its own copy, and every save writes that whole copy, so two instances
     * alive at once overwrite each other's additions.
     */
    private List<Message> messageList;

    public MessageStorage(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        messageList = loadMessages();
    }

    public void addMessage(Message message) {
        messageList.add(message);
        saveMessages();
    }

    /**
     * Returns true as soon as one unopened message is found; an empty list gives false.
     */
    public boolean isAnyMessageUnread(){
        for (Message m : messageList) {
            if (!m.isOpened()) return true;
        }
        return false;
    }

    public boolean isEmpty(){return messageList.isEmpty();}

    /**
     * A stored message counts as present when both its title and its body equal the given values.
     */
    public boolean isMessageOnList(String notificationTitle, String notificationBody, Map<String, String> data) {
        for (Message message : messageList) {
            if (message.getNotificationTitle().equals(notificationTitle) &&
                    message.getNotificationBody().equals(notificationBody)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages are appended in arrival order, so the reversed copy puts the newest first; the
     * stored list itself keeps its order.
     */
    public List<Message> getReversedMessages() {
        List<Message> reversedMessages = new ArrayList<>(messageList);
        Collections.reverse(reversedMessages);
        return reversedMessages;
    }

    public void setMessages(List<Message> messages){
        // The given list is kept by reference and later saves write whatever it holds at that
        // time.
        messageList = messages;
        saveMessages();
    }

    private List<Message> loadMessages() {
        String messagesJson = sharedPreferences.getString(MESSAGE_KEY, null);
        // With no saved value yet, an empty list is returned.
        if (messagesJson != null) {
            Gson gson = new Gson();
            Message[] messages = gson.fromJson(messagesJson, Message[].class);
            // Wrapped in an ArrayList because Arrays.asList is fixed-size and addMessage needs add
            // to work.
            return new ArrayList<>(Arrays.asList(messages));
        }
        return new ArrayList<>();
    }

    /**
     * Package-private so MessageStorageActivity can persist changes made through getMessages;
     * apply writes in the background.
     */
    void saveMessages() {
        Gson gson = new Gson();
        String messagesJson = gson.toJson(messageList.toArray(new Message[0]));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MESSAGE_KEY, messagesJson);
        editor.apply();
    }

    public void clearAllMessages() {
        messageList.clear();
        saveMessages();
    }

    public List<Message> getMessages() {
        // The live list, not a copy.
        return messageList;
    }

    public static class Message {
        private Map<String, String> data;
        private String notificationBody;
        private String notificationTitle;
        private Date creationDate;
        /**
         * Gson stores this flag, so a message marked opened stays opened after reload.
         */
        private boolean isOpened = false;

        public Message(Map<String, String> data, String notificationTitle, String notificationBody) {
            this.data = data;
            this.notificationTitle = notificationTitle;
            this.notificationBody = notificationBody;
            this.creationDate = new Date();
        }

        public String getCreationDateAsString() {
            // Day then month, two digits each and no year, in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.getDefault());
            return sdf.format(creationDate);
        }

        public boolean hasLink() {
            // The data map must be non-null; either a non-empty link or a non-empty email address
            // is enough.
            String link = data.get(MyFirebaseMessagingService.FCM_Link);
            String email = data.get(MyFirebaseMessagingService.FCM_Email);
            return (link != null && !link.isEmpty()) || (email != null && !email.isEmpty());
        }
        public Map<String, String> getData() {
            return data;
        }

        public String getNotificationBody() {
            return notificationBody;
        }

        public String getNotificationTitle() {
            return notificationTitle;
        }

        public boolean isOpened() {
            return isOpened;
        }

        public void setOpened(){
            isOpened = true;
        }
    }
}
