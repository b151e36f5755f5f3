/*
 * Shows every stored push message, newest first, and marks them all read when the screen is
 * created. Taps resolve the message by position and open its link in a browser or, when it has no
 * link, pass its email address and text to MainActivity.sendEmail. The list shown and the list
 * used for taps are both built from the same MessageStorage, so they share one order.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class MessageStorageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private MessageStorage messageStorage;
    private MessageStorageActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_message_storage);

        messageStorage = new MessageStorage(this);
        // The marks are made through the live list, so saveMessages is needed to persist them;
        // after this, isAnyMessageUnread reports false.
        for (MessageStorage.Message m : messageStorage.getMessages()){
            m.setOpened();
        }
        messageStorage.saveMessages();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        adapter = new MessageAdapter(messageStorage.getReversedMessages());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener(){

            void openLink(String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }

            @Override
            public void onItemClicked(int position) {
                // The reversed copy is rebuilt from the same storage list, so index position
                // matches the row the adapter showed.
                MessageStorage.Message mess = messageStorage.getReversedMessages().get(position);
                String link = mess.getData().get(MyFirebaseMessagingService.FCM_Link);
                // A link wins over an email; the email path runs only when the link is missing or
                // empty.
                if (link != null && !link.isEmpty()){
                    openLink(link);
                } else {
                    String email = mess.getData().get(MyFirebaseMessagingService.FCM_Email);
                    if (email != null && !email.isEmpty()) {
                        String email_text = mess.getData().get(MyFirebaseMessagingService.FCM_EmailText);
                        // A missing email text becomes an empty string.
                        if (email_text == null) email_text = "";
                        MainActivity.sendEmail(email, email_text,mActivity);
                    }
                }
            }
        });
    }
}
