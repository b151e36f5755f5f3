/*
 * Drives MainActivity and the app's services under Robolectric to check work that leaves the app
 * or arrives from outside it. That covers receipts written to a faked Bluetooth socket, pushes
 * handled by the messaging service and listed in the inbox, and ad images fetched from file URLs.
 * It also covers the interstitial marker, the referral dialog and menu items that start other
 * apps. setUp gives every test the same context and unit settings. tearDown clears the fake
 * purchase and the static remote config, because both outlive a single activity and would leak
 * into the next test. Printer helpers must run before the activity prints, since the socket they
 * return is the one the app's connection will receive.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorage;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorageActivity;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MyFirebaseMessagingService;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.DownloadFile;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.DownloadImage;

/**
 * Bluetooth receipt printing, pushes and the notification inbox, the remote-config ad images, the
 * interstitial gate, the referral dialog and the menu items that only hand over to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndMenuTest {

    /**
     * Passed to createRfcommSocketToServiceRecord in receiptPrinterSocket, so the test gets the
     * same shared socket that the app's own print connection is handed.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;

    @Before
    public void setUp() {
        context = AppTestSupport.context();
        // Fixes the unit and volume settings for every test, so the printed values checked below
        // (0.283, 0.503 and 0.786 for the two logs of mainWithTwoLogs) are the same in each run.
        AppTestSupport.metricCylindrical();
    }

    @After
    public void tearDown() {
        // Drops any purchase made by buyProfessional, so the next test starts unlicensed.
        BillingClient.clearForTest();
        // The field is static and survives the activity, so the ads parsed in
        // remoteConfigAdImagesDropStaleFilesAndKeepPresentOnes must be replaced here or later
        // tests would see them.
        MainActivity.mRemoteConfigData = new RemoteConfigData();
    }

    /**
     * Takes the controller rather than creating one, so callers can still pause and resume the
     * activity afterwards. It checks that both logs were added, so later volume, price and delete
     * assertions start from a known list.
     */
    private MainActivity mainWithTwoLogs(ActivityController<MainActivity> controller) {
        MainActivity main = controller.get();
        AppTestSupport.addLog(main, "4", "30");
        AppTestSupport.addLog(main, "4", "40");
        assertEquals(2, main.m_timberList.getTotalCount());
        return main;
    }

    /** Reads what is sent to the printer's socket, as a printer does, while the app writes it. */
    private static final class PrinterSink {
        /**
         * Written by the reader thread and read and reset by nextReceipt on the test thread. Every
         * access is synchronized on this object so a receipt is never seen half copied.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        /**
         * Reads on a separate thread so the test thread stays free to poll nextReceipt while the
         * app writes.
         */
        PrinterSink(InputStream socketOutput) {
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[512];
                try {
                    int n;
                    // A return of -1 (stream closed) or 0 ends the loop. Any exception while
                    // reading also ends it silently.
                    while ((n = socketOutput.read(buffer)) > 0) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                } catch (Exception ignored) {
                    // the test is over
                }
            });
            // Daemon, so a reader still blocked in read after the test ends cannot keep the test
            // JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** The text of one receipt: everything up to the paper cut (GS V 1) that ends it. */
        String nextReceipt() throws InterruptedException {
            // Polls 200 times with a 10 ms sleep, about 2 s in all, then fails with an
            // AssertionError.
            for (int i = 0; i < 200; i++) {
                synchronized (received) {
                    byte[] bytes = received.toByteArray();
                    int n = bytes.length;
                    // Only a buffer whose last three bytes are exactly these counts as a finished
                    // receipt, so partial output keeps the loop waiting. The reset means the next
                    // call returns only the following receipt.
                    if (n >= 3 && bytes[n - 3] == 0x1D && bytes[n - 2] == 'V' && bytes[n - 1] == 1) {
                        received.reset();
                        // Decoded as US-ASCII so the contains checks line up with the text
                        // produced by BluetoothPrinterUtil.toASCII.
                        return new String(bytes, StandardCharsets.US_ASCII);
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no complete receipt was printed");
        }
    }

    /**
     * Grants the two runtime Bluetooth permissions on the shadow application; the printing tests
     * call this before the app reaches the adapter.
     */
    private static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * After the click, advances the main looper by 100 ms so work posted by the print action runs
     * before the test reads the sink or the latest dialog.
     */
    private static void print(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_printOnBluetoothPrinter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The paired report printer, set in the printer settings, and the socket the app's next
     * connection to it gets (Robolectric hands every connection one shared socket until reset).
     */
    private BluetoothSocket receiptPrinterSocket() throws Exception {
        grantBluetooth();
        BtPrintersSettings settings = new BtPrintersSettings();
        settings.isReportPrinterEnabled = true;
        settings.reportPrinterName = "Receipt printer";
        BtPrintersSettings.saveBtPrintersSettings(context, settings);
        // Given the same name as the saved reportPrinterName, and then made the only bonded
        // device.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("Receipt printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // Must come before createRfcommSocketToServiceRecord. It discards the previously shared
        // socket, so the socket returned below is the fresh one the app connects on next.
        ShadowBluetoothDevice.reset();
        return printer.createRfcommSocketToServiceRecord(SPP_UUID);
    }

    @Test
    public void bluetoothReceiptIsDemoUnlicensedAndShowsVolumesWithPlayPurchase() throws Exception {
        // Created before MainActivity starts, so the sink already listens on the socket the app
        // will use.
        BluetoothSocket socket = receiptPrinterSocket();
        PrinterSink sink = new PrinterSink(shadowOf(socket).getOutputStreamSink());

        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        MainActivity main = mainWithTwoLogs(controller);
        print(main);
        String demo = sink.nextReceipt();
        // By the time the receipt is complete, the app has closed its connection.
        assertFalse(socket.isConnected());
        assertTrue(demo, demo.contains(" DEMO "));
        assertTrue(demo, demo.contains(BluetoothPrinterUtil.toASCII(context, R.string.ProVersionRequired)));
        assertTrue(demo, demo.contains("***"));
        // A demo receipt hides every volume: neither item value nor the total may appear.
        assertFalse(demo, demo.contains("0.283") || demo.contains("0.503") || demo.contains("0.786"));

        // Buys the licence, then pauses and resumes the activity before printing again, so the
        // paid receipt is checked against the resumed, licensed activity.
        AppTestSupport.buyProfessional(true);
        controller.pause().resume();
        AppTestSupport.idle();
        // receiptPrinterSocket resets the shared socket, so the first sink would never see the
        // second receipt. A new sink on the new socket is needed.
        sink = new PrinterSink(shadowOf(receiptPrinterSocket()).getOutputStreamSink());
        print(main);
        String paid = sink.nextReceipt();
        assertFalse(paid, paid.contains("DEMO") || paid.contains("***"));
        // the total adds the printed item volumes: 0.283 + 0.503
        assertTrue(paid, paid.contains("0.283") && paid.contains("0.503") && paid.contains("0.786"));
    }

    @Test
    public void bluetoothReceiptWithTaxPrintsTheCurrencyCodeOnEveryPriceLine() throws Exception {
        PrinterSink sink = new PrinterSink(shadowOf(receiptPrinterSocket()).getOutputStreamSink());
        // Stored prices: currency €, 19 % tax, and one price of 100 that applies to empty species
        // and quality.
        AppTestSupport.prefs().edit().putString("pricesList", "{\"m_currency\":\"€\",\"m_tax\":19.0,"
                + "\"m_prices\":[{\"species\":\"\",\"quality\":\"\",\"value\":\"100\"}]}").commit();
        PricesList.save_isPricesOn_speciesQualityBasic(true, context);
        AppTestSupport.buyProfessional(true);

        print(mainWithTwoLogs(start()));

        String receipt = sink.nextReceipt();
        // "€" is not ASCII, so the receipt must print the currency code instead of a replacement
        // '?'.
        assertFalse(receipt, receipt.contains("?"));
        // 0.786 × 100 = 78.60 net; 19 % of 78.60 is 14.934, printed as 14.93; 78.60 + 14.93 =
        // 93.53 gross.
        assertTrue(receipt, receipt.contains("78.60 EUR") && receipt.contains("14.93 EUR") && receipt.contains("93.53 EUR"));
    }

    @Test
    public void bluetoothReceiptThatFailsToSendShowsThePrinterDialogAndClosesTheSocket() throws Exception {
        BluetoothSocket socket = receiptPrinterSocket();
        shadowOf(socket).setOutputStream(new PipedOutputStream()); // not connected: every write fails

        print(mainWithTwoLogs(start()));

        // A failed send shows the same message as having no printer at all.
        assertEquals(context.getString(R.string.NoBluetoothPrinterForReport),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(socket.isConnected());
    }

    /**
     * Permissions are granted but no printer is saved or bonded, so printing cannot find a report
     * printer.
     */
    @Test
    public void bluetoothReceiptWithoutPrinterOffersPrinterSettings() {
        grantBluetooth();
        MainActivity main = mainWithTwoLogs(start());
        print(main);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.NoBluetoothPrinterForReport), shadowOf(dialog).getMessage());
        // The negative button of this dialog is the one that opens
        // BluetoothPrintersSettingsActivity.
        AppTestSupport.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BluetoothPrintersSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Data comes as alternating key/value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException. A null title or body leaves that key out, which gives a
     * data-only message.
     */
    private static RemoteMessage push(String title, String body, String... data) {
        Bundle extras = new Bundle();
        extras.putString(RemoteMessage.KEY_FROM, "sender");
        if (title != null) extras.putString(RemoteMessage.KEY_NOTIFICATION_TITLE, title);
        if (body != null) extras.putString(RemoteMessage.KEY_NOTIFICATION_BODY, body);
        for (int i = 0; i < data.length; i += 2) extras.putString(data[i], data[i + 1]);
        return new RemoteMessage(extras);
    }

    /**
     * Needs a laid-out list: without a bound view holder at that position,
     * findViewHolderForAdapterPosition returns null and this throws a NullPointerException.
     */
    private static String itemText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void pushIsStoredNotifiedAndListedInTheInbox() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The first push is marked to be saved; the second carries a link. Both are delivered
        // directly through onMessageReceived.
        service.onMessageReceived(push("Old news", "First", "_save", "true"));
        service.onMessageReceived(push("Spring sale", "Bark tables updated", "_link", "https://news.example/spring"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size()); // the fixed id 0: the newer replaces the older
        Notification notification = notifications.get(0);
        assertEquals("Spring sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bark tables updated", shadowOf(notification).getContentText().toString());
        // The saved intent of the notification's PendingIntent carries title, text and link as
        // extras. The notificationTap tests replay that tap path.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Spring sale", tap.getStringExtra("_title"));
        assertEquals("Bark tables updated", tap.getStringExtra("_text"));
        assertEquals("https://news.example/spring", tap.getStringExtra("_link"));

        // start() clears the start-up request, so the next started activity read below is the one
        // opened by the inbox menu item.
        MainActivity main = start().get();
        // The inbox menu item is visible here because two pushes were stored.
        assertTrue(menuItem(main, R.id.action_notifications).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent inboxIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageStorageActivity.class.getName(), inboxIntent.getComponent().getClassName());

        MessageStorageActivity inbox = Robolectric.buildActivity(MessageStorageActivity.class, inboxIntent).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // Robolectric lays nothing out by itself; measuring and laying out at 1000 × 2000 binds
        // view holders for positions 0 and 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: the second push is at position 0 and the first at position 1.
        assertEquals("Spring sale", itemText(list, 0, R.id.titleTextView));
        assertEquals("Bark tables updated", itemText(list, 0, R.id.bodyTextView));
        assertEquals("Old news", itemText(list, 1, R.id.titleTextView));
        // Showing the inbox marks every stored message as read.
        assertFalse(new MessageStorage(context).isAnyMessageUnread());

        // Tapping an entry that has a _link opens it with an ACTION_VIEW intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/spring", view.getDataString());
    }

    @Test
    public void dataOnlyPushIsStoredUnlessSaveIsFalse() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Has no title or body: it is stored, but no notification is posted for it.
        service.onMessageReceived(push(null, null, "_link", "https://news.example/quiet"));
        // Has a body, so it is notified, but _save is "false", so it is not stored.
        service.onMessageReceived(push("Not kept", "Only shown", "_save", "false"));

        List<MessageStorage.Message> stored = new MessageStorage(context).getMessages();
        assertEquals(1, stored.size());
        assertEquals("https://news.example/quiet", stored.get(0).getData().get("_link"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size()); // only the one with a body
    }

    /**
     * Extras are alternating key/value pairs and stand in for a notification tap. idle() lets the
     * activity's posted start-up work run before the test checks what it started.
     */
    private static MainActivity startFromNotification(String... extras) {
        Intent intent = new Intent(AppTestSupport.context(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return main;
    }

    /**
     * The tap path alone stores the message: no push is delivered through the service first.
     */
    @Test
    public void notificationTapStoresTheMessageAndOpensItsLink() {
        MainActivity main = startFromNotification("_title", "Spring sale", "_text", "Bark tables updated",
                "_link", "https://news.example/spring");

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/spring", view.getDataString());
        List<MessageStorage.Message> stored = new MessageStorage(context).getMessages();
        assertEquals(1, stored.size());
        assertEquals("Spring sale", stored.get(0).getNotificationTitle());
        assertEquals("Bark tables updated", stored.get(0).getNotificationBody());
    }

    @Test
    public void notificationTapWithEmailComposesItAndWithoutLinkOpensTheInbox() {
        // With _email, the tap opens a chooser around an ACTION_SEND with that address and
        // _email_text as the body.
        MainActivity withEmail = startFromNotification("_title", "Ask us", "_text", "Questions?",
                "_email", "team@news.example", "_email_text", "Hello");
        Intent chooser = shadowOf(withEmail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"team@news.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));

        // Without _link or _email, the tap opens the inbox instead.
        MainActivity plain = startFromNotification("_title", "Thanks", "_text", "For using the app");
        assertEquals(MessageStorageActivity.class.getName(),
                shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        // Each tap stored its message, so both are kept.
        assertEquals(2, new MessageStorage(context).getMessages().size());
    }

    /**
     * Writes a 4 × 4 ARGB bitmap as PNG; the quality argument is ignored for PNG. It returns the
     * file so callers can chain toURI.
     */
    private static File writePng(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void remoteConfigAdImagesDropStaleFilesAndKeepPresentOnes() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        MainActivity main = controller.get();
        // Offline, so the ads' images are served from local files rather than a web server.
        File served = new File(main.getCacheDir(), "served");
        served.mkdirs();
        String keptUrl = writePng(new File(served, "kept.png")).toURI().toString();
        String newUrl = writePng(new File(served, "new.png")).toURI().toString();
        File images = new File(main.getFilesDir(), DownloadFile.AdsDir);
        images.mkdirs();
        File kept = new File(images, "kept.png");
        Files.write(kept.toPath(), "downloaded earlier".getBytes(StandardCharsets.US_ASCII));
        File stale = new File(images, "stale.png");
        Files.write(stale.toPath(), "old ad".getBytes(StandardCharsets.US_ASCII));

        // The config lists only kept and new. stale.png in the ads directory is no longer
        // referenced.
        MainActivity.mRemoteConfigData = RemoteConfigData.parseFromJson("{\"ads\":["
                + "{\"caption\":\"Oak\",\"image\":\"" + keptUrl + "\",\"admob_openAds\":false},"
                + "{\"caption\":\"Pine\",\"image\":\"" + newUrl + "\",\"admob_openAds\":false}]}");
        // Runs AsyncTasks synchronously on the calling thread, so the downloads started on resume
        // finish within idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.pause().resume();
        AppTestSupport.idle();

        // Unreferenced files are deleted. A referenced file already on disk is left as it was: its
        // placeholder text shows no download replaced it. The missing file is downloaded.
        assertFalse(stale.exists());
        assertEquals("downloaded earlier", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.US_ASCII));
        assertTrue(new File(images, "new.png").length() > 0);
    }

    @Test
    public void downloadImageShowsTheImageAtItsUrl() throws Exception {
        String url = writePng(new File(context.getCacheDir(), "ad.png")).toURI().toString();
        ImageView view = new ImageView(context);
        // Looked up by reflection with its exact parameter types.
        Constructor<DownloadImage> task = DownloadImage.class.getDeclaredConstructor(SplashScreenActivity.class, ImageView.class);
        task.setAccessible(true); // package-private, as for the splash screen's package
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Passes null for the activity; the image still reaches the view, so loading and display
        // need only the ImageView.
        task.newInstance(null, view).execute(url);
        AppTestSupport.idle();
        assertNotNull(view.getDrawable());
    }

    /**
     * The key's presence in ReferralPrefs is what the interstitial tests use as evidence that an
     * ad was recorded as shown.
     */
    private static boolean adShown() {
        return AppTestSupport.context().getSharedPreferences("ReferralPrefs", Context.MODE_PRIVATE)
                .contains("LastAdsTime");
    }

    /**
     * Deleting the last log asks for confirmation; the positive button confirms it.
     */
    private static void deleteLast(MainActivity main) {
        main.findViewById(R.id.removeLastButton).performClick();
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void interstitialShowsUnlicensedButNotWithPlayPurchase() {
        MainActivity main = mainWithTwoLogs(AppTestSupport.startMain());
        assertFalse(adShown());
        deleteLast(main);
        assertEquals(1, main.m_timberList.getTotalCount());
        assertTrue(adShown());

        // Removes the marker left by the unlicensed delete; otherwise the final assertFalse could
        // never pass.
        context.getSharedPreferences("ReferralPrefs", Context.MODE_PRIVATE).edit().remove("LastAdsTime").commit();
        AppTestSupport.buyProfessional(true);
        MainActivity paid = AppTestSupport.startMain().get();
        deleteLast(paid);
        assertEquals(0, paid.m_timberList.getTotalCount());
        assertFalse(adShown());
    }

    /**
     * Menu items are read from the toolbar's menu, so visibility checks see what the toolbar
     * shows.
     */
    private static android.view.MenuItem menuItem(MainActivity main, int id) {
        return ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(id);
    }

    /** The main screen, with the start-up requests (notification permission) already answered. */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Looks up the id inside the latest dialog, not the activity.
     */
    private static TextView dialogText(int id) {
        return AppTestSupport.latestDialog().findViewById(id);
    }

    @Test
    public void referFriendYesSharesInviteAndThanksOnReturn() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_askToReferFriend);
        Dialog ask = AppTestSupport.latestDialog();
        assertTrue(ask.isShowing());
        // The refer-now button closes the dialog and starts a share chooser around a plain-text
        // invite with the store link.
        ask.findViewById(R.id.btn_refer_now).performClick();

        assertFalse(ask.isShowing());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=timber.volume.calculator.timbervolumecalculator"));

        // Returning from the share (pause and resume) brings up the thank-you dialog.
        controller.pause().resume();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.latestDialog().isShowing());
        assertEquals(context.getString(R.string.thanksForSharing), dialogText(R.id.refer_title).getText().toString());
    }

    @Test
    public void referFriendLaterSharesNothing() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_askToReferFriend);
        Dialog ask = AppTestSupport.latestDialog();
        ask.findViewById(R.id.btn_later).performClick();

        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().resume();
        AppTestSupport.idle();
        // The latest dialog is still the one that asked, so resuming created no new dialog.
        assertEquals(ask, AppTestSupport.latestDialog()); // no thank-you dialog
    }

    /**
     * Checks that the menu item starts a chooser around an ACTION_SEND of type message/rfc822 with
     * exactly one recipient, and returns that inner intent.
     */
    private static Intent emailInChooser(MainActivity main, int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(1, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        return email;
    }

    /**
     * Checks that the menu item starts an ACTION_VIEW and returns its data URI.
     */
    private static String viewedAfter(MainActivity main, int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void menuItemsHandOverToStoreBrowserAndEmail() {
        MainActivity main = start().get();

        shadowOf(main).clickMenuItem(R.id.action_rateApp);
        AppTestSupport.answer(DialogInterface.BUTTON_NEGATIVE); // "Yes"
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=timber.volume.calculator.timbervolumecalculator", rate.getDataString());

        assertTrue(viewedAfter(main, R.id.action_PrivacyPolicy).startsWith("https://"));
        assertTrue(viewedAfter(main, R.id.action_help).startsWith("https://"));
        // The privacy options item stays hidden in this setup.
        assertFalse(menuItem(main, R.id.action_PrivacyOptions).isVisible());

        Intent feedback = emailInChooser(main, R.id.action_feedback);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(context.getString(R.string.feedbackImproveApp)));
        Intent translations = emailInChooser(main, R.id.action_improve_translations);
        assertEquals(context.getString(R.string.improve_translation_mail_text), translations.getStringExtra(Intent.EXTRA_TEXT));
    }
}
