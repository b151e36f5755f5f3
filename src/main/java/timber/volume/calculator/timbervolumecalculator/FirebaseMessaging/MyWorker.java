/*
 * Runs as a WorkManager job that rebuilds a push message from its input data and appends it to
 * MessageStorage. It expects the title and body under "notificationTitle" and "notificationBody",
 * with the payload's data pairs beside them.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        Data inputData = getInputData();

        String notificationBody = inputData.getString("notificationBody");
        String notificationTitle = inputData.getString("notificationTitle");

        Map<String, String> dataBundle = new HashMap<>();
        // Every input key is copied, including notificationTitle and notificationBody; getString
        // returns null for any non-string value.
        for (String key:inputData.getKeyValueMap().keySet()) {
            dataBundle.put(key, inputData.getString(key));
        }

        MessageStorage.Message message = new MessageStorage.Message(dataBundle, notificationTitle, notificationBody);
        MessageStorage messageStorage = new MessageStorage( getApplicationContext());
        messageStorage.addMessage(message);

        // Always reports success; a failure to store would surface as an exception, not a retry.
        return Result.success();
    }
}
