/*
 * Robolectric tests that drive the screens reached from MainActivity's menu and check what each
 * screen shows, what it stores in shared preferences and what it hands back to MainActivity. A
 * test first prepares stored state through AppTestSupport (settings, a purchase, logs), then
 * starts MainActivity. It reaches a screen through open(), which clicks the menu item, checks the
 * intent that was started and builds that activity from it. Dialogs are read and answered through
 * AppTestSupport.latestDialog and answer. The billing test store is reached through static calls,
 * so clearStore empties it after every test to keep each test's purchases its own.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.volume.calculator.timbervolumecalculator.Report.PricesActivity;
import timber.volume.calculator.timbervolumecalculator.Report.ReportInfoActivity;

/**
 * The screens behind MainActivity's menu: licences, statistics, prices and report info (the
 * settings-like screens are in SettingsScreensTest, which shares the steps below).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    // ---- steps shared with SettingsScreensTest ----------------------------------------------

    /** Picks the menu item in MainActivity and starts the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int itemId, Class<T> screen) {
        // Robolectric only records the intent a menu click starts and never launches it, so the
        // screen is built by hand from that same intent, which keeps any extras MainActivity put
        // on it.
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the menu item leads to the expected class before building it, so a wrong
        // route fails here with a clear message instead of later at a cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The idle call then runs
        // work posted during startup, such as billing callbacks, before the test looks at the
        // screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /** Metres, cylindrical, MainActivity started and logs 4 m × 30 cm and 5 m × 40 cm added (0.911 m3). */
    static ActivityController<MainActivity> mainWithTwoLogs() {
        // Units and shape are set before MainActivity starts, so the activity starts with these
        // settings.
        AppTestSupport.metricCylindrical();
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        // Worked volume for the two cylinders, π/4·d²·L: 4 m × 0.30 m gives 0.2827 m3 and 5 m ×
        // 0.40 m gives 0.6283 m3, 0.911 m3 in total.
        AppTestSupport.addLog(controller.get(), "4", "30");
        AppTestSupport.addLog(controller.get(), "5", "40");
        return controller;
    }

    static void back(Activity activity) {
        // Goes through the activity's own back handling rather than finish(), so a screen that
        // warns and stays open, as PricesActivity does, can refuse to close.
        activity.onBackPressed();
        AppTestSupport.idle();
    }

    /** Back in MainActivity after the other screen closed: its onResume reloads everything. */
    static String totalsAfterReturn(ActivityController<MainActivity> main) {
        // The same controller is paused and resumed rather than rebuilt, so the existing
        // MainActivity instance and its table are reused. The first cell of the first table row
        // holds the totals text.
        main.pause().resume();
        AppTestSupport.idle();
        TableLayout table = main.get().findViewById(R.id.ListTableLayout);
        return ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = AppTestSupport.latestDialog();
        // Returns null instead of failing when no dialog is showing, so callers can compare with
        // assertEquals and get a readable mismatch.
        if (dialog == null || !dialog.isShowing()) return null;
        // android.R.id.message is the message view of platform alert dialogs, so a custom dialog
        // without one yields null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void assertUpgradePrompt() {
        // Compares with the string resource rather than literal text, so the check still holds in
        // whatever language the resources resolve to.
        assertEquals(AppTestSupport.context().getString(R.string.AskGetProfessionalVersion), dialogMessage());
    }

    /**
     * Depth-first pre-order search that also tests the starting view itself. It returns the first
     * match in layout order, or null when none matches.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static EditText dialogInput() {
        // Expects a dialog to exist and returns the first EditText in its window, which for the
        // input dialogs here is the entry field.
        return find(AppTestSupport.latestDialog().getWindow().getDecorView(), EditText.class);
    }

    private static Menu appBarMenu(MainActivity main) {
        // Reads the toolbar's menu directly, so item visibility can be checked without opening the
        // overflow.
        return ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Buttons are TextViews too, so their labels are collected along with plain text, in
        // pre-order layout order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @After
    public void clearStore() {
        BillingClient.clearForTest();
    }

    // ---- LicencesActivity ---------------------------------------------------------------------

    @Test
    public void getProfessionalListsFeaturesAndBuyingEndsUnpurchased() {
        String sku = AppTestSupport.context().getString(R.string.subscription_ID_professional_version);
        // The amount is in micros, so 9_990_000 stands for 9.99, which matches the formatted price
        // string the screen shows.
        BillingClient.addSkuDetailsForTest(new SkuDetails(sku, "€9.99", "EUR", 9_990_000L));
        MainActivity main = AppTestSupport.startMain().get();
        // With no licence stored, the Get professional action is visible in the app bar.
        assertTrue(appBarMenu(main).findItem(R.id.action_get_professional).isVisible());

        LicencesActivity licences = open(main, R.id.action_get_professional, LicencesActivity.class);
        List<String> table = texts(licences.findViewById(R.id.licences_tableLayout));
        // Each feature row is the bullet character plus a space followed by the feature's string
        // resource.
        assertTrue(table.contains("\u2022 " + licences.getString(R.string.pro_version_editItems)));
        assertTrue(table.contains("\u2022 " + licences.getString(R.string.pro_version_Wood_weight_calculation)));
        TextView buy = licences.findViewById(R.id.button_get_lic);
        // The button label is the formatted price, a slash and the Year string, for example
        // "€9.99/" followed by the resource text.
        assertEquals("€9.99/" + licences.getString(R.string.Year), buy.getText().toString());

        buy.performClick();
        AppTestSupport.idle();

        // With the purchase flow left unpaid, no licence is stored and the button keeps its price
        // label.
        assertNull(ShadowToast.getLatestToast()); // the flow started (no error toast) and was left unpaid
        Licences stored = new Licences(licences);
        stored.loadLicences();
        assertFalse(stored.isValidProfessionalLicence());
        assertEquals("€9.99/" + licences.getString(R.string.Year), buy.getText().toString());
    }

    @Test
    public void licencesWithPlayPurchaseOfferCancellingAndHideGetProfessional() {
        AppTestSupport.buyProfessional(true);
        // The first start records the purchase. Only a fresh activity's menu reflects the recorded
        // licence, which is why the test starts MainActivity a second time.
        AppTestSupport.startMain();
        MainActivity main = AppTestSupport.startMain().get(); // the next start, licence recorded
        assertFalse(appBarMenu(main).findItem(R.id.action_get_professional).isVisible());

        LicencesActivity licences = open(main, R.id.action_licences, LicencesActivity.class);
        TextView button = licences.findViewById(R.id.button_get_lic);
        // With a store licence the same button shows the cancel text, and clicking it opens a web
        // page through ACTION_VIEW instead of starting a purchase.
        assertEquals(licences.getString(R.string.CancelSubscription), button.getText().toString());
        button.performClick();

        Intent web = shadowOf(licences).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://myaccount.google.com/payments-and-subscriptions"), web.getData());
    }

    @Test
    public void playPurchaseIsRecordedAndAcknowledged() {
        AppTestSupport.buyProfessional(false);
        MainActivity main = AppTestSupport.startMain().get();

        Licences stored = new Licences(main);
        stored.loadLicences();
        // A store purchase is recorded with the Professional_GooglePlay type, and the toast
        // confirms that the acknowledgement ran.
        assertEquals(Licences.Type.Professional_GooglePlay, stored.validLicence());
        assertEquals(main.getString(R.string.PurchaseAcknowledged), ShadowToast.getTextOfLatestToast());
        // A second client on the same test store lists the subscriptions, so the test can read the
        // acknowledged flag. Its purchase listener is empty because only the query callback
        // matters here.
        BillingClient store = BillingClient.newBuilder(main).setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        List<Purchase> owned = new ArrayList<>();
        // The callback fills owned once the looper runs. get(0) expects exactly the one purchase
        // bought above.
        store.queryPurchasesAsync(BillingClient.SkuType.SUBS, (r, list) -> owned.addAll(list));
        AppTestSupport.idle();
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void hiddenLicenceEntryRefusesWrongCodes() {
        MainActivity main = AppTestSupport.startMain().get();
        // NO_WRAP keeps the Base64 text free of line breaks. Both this well-shaped code and the
        // short "12345" must be refused.
        String wellFormed = Base64.encodeToString("P209912310123456789".getBytes(), Base64.NO_WRAP);

        for (String code : new String[]{"12345", wellFormed}) {
            // The screen is reopened on each pass, so each attempt starts from a fresh activity
            // and a fresh tap count.
            LicencesActivity licences = open(main, R.id.action_licences, LicencesActivity.class);
            View scroll = licences.findViewById(R.id.scrollView_licences);
            // Five quick down/up pairs on the scroll view open the hidden code-entry dialog. All
            // events share one timestamp, so they count as rapid taps.
            for (int tap = 0; tap < 5; tap++) {
                long now = SystemClock.uptimeMillis();
                scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            }
            AppTestSupport.idle();
            assertEquals(licences.getString(R.string.enter_licence_code),
                    shadowOf((android.app.AlertDialog) AppTestSupport.latestDialog()).getTitle().toString());
            dialogInput().setText(code);
            // The positive button submits the code. The second positive press below dismisses the
            // refusal message before the next pass.
            AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

            assertEquals(licences.getString(R.string.NotValidLicence), dialogMessage());
            AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        }
        // After both refusals nothing has been written under spLicences.
        assertEquals("", AppTestSupport.prefs().getString("spLicences", ""));
    }

    // ---- StatisticsActivity -------------------------------------------------------------------

    @Test
    public void statisticsShowTodaysWorkAndClearAllZeroesIt() {
        MainActivity main = mainWithTwoLogs().get();
        StatisticsActivity statistics = open(main, R.id.action_statistics, StatisticsActivity.class);
        String m3 = statistics.getString(R.string.meters3_2);
        // The 0.911 m3 total is shown with one decimal, so it reads "0.9". Lifetime equals today
        // because Robolectric starts each test with empty preferences.
        assertEquals("0.9 " + m3, AppTestSupport.text(statistics, R.id.text_today_volume));
        assertEquals("2", AppTestSupport.text(statistics, R.id.today_num_logs));
        assertEquals("2", AppTestSupport.text(statistics, R.id.text_lifetime_num_logs));

        statistics.findViewById(R.id.buttonClearAllStatistics).performClick();
        // Confirms the clear-all question. The check at the end then proves the zeroed counts were
        // saved, not only displayed.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("0.0 " + m3, AppTestSupport.text(statistics, R.id.text_today_volume));
        assertEquals("0", AppTestSupport.text(statistics, R.id.today_num_logs));
        assertEquals("0", AppTestSupport.text(statistics, R.id.text_lifetime_num_logs));
        assertEquals(0, TimberStatistics.loadFromSharedPreferences(statistics).m_numOfLogs_lifetime);
    }

    @Test
    public void workStatisticsLoadedBeforeAnySaveTakeNewMonths() {
        WorkStatisticsLogger logger = new WorkStatisticsLogger();
        logger.loadWorkStatistics(AppTestSupport.context());
        logger.pushBack(2.5, 4, "5", "2024");
        // A logger loaded from empty storage must still accept a push, and the push produces
        // exactly one entry.
        assertEquals(1, logger.mWorkStatisticsList.size());
    }

    @Test
    public void shareStatisticsSendsTheScreenAsImage() {
        MainActivity main = mainWithTwoLogs().get();
        StatisticsActivity statistics = open(main, R.id.action_statistics, StatisticsActivity.class);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream(); // the device's media store
        // The test content resolver numbers inserts from 1, so this URI is the one the screenshot
        // gets. Registering the stream captures the bytes written to it.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"); // the first insert
        shadowOf(statistics.getContentResolver()).registerOutputStream(image, gallery);

        statistics.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(statistics).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the send intent carries the
        // image URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(gallery.size() > 0); // the screenshot, as JPEG
        // The share button is visible again once sharing has finished.
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.btn_share).getVisibility());
    }

    // ---- PricesActivity -----------------------------------------------------------------------

    @Test
    public void priceEnteredIsStoredAndGivesTheTotalPrice() {
        AppTestSupport.buyProfessional(true);
        // With the total-price setting on, MainActivity adds a price line under the volume total.
        AppTestSupport.setting(R.string.key_totalPrice, true);
        ActivityController<MainActivity> main = mainWithTwoLogs();
        PricesActivity prices = open(main.get(), R.id.action_setPrices, PricesActivity.class);

        // Turns on species prices. The price of 100 is then typed per cubic metre.
        prices.findViewById(R.id.PricesSpeciesSwitch).performClick();
        AppTestSupport.type(prices, R.id.price_species_per_vol_TextView, "100");
        ViewGroup row = (ViewGroup) prices.findViewById(R.id.currencySpeciesTextView).getParent();
        // The Save button is the last child of the row that holds the currency field.
        row.getChildAt(row.getChildCount() - 1).performClick(); // Save
        ViewGroup entries = prices.findViewById(R.id.linearLayout_species_ScrollView);
        // A saved entry reads as two spaces, the value, the currency, a slash and the volume unit.
        assertEquals("  100 €/" + prices.getString(R.string.meters3_2), ((TextView) entries.getChildAt(0)).getText().toString());
        back(prices);

        assertTrue(prices.isFinishing());
        assertTrue(AppTestSupport.prefs().getString("pricesList", "").contains("\"value\":\"100\""));
        assertTrue(AppTestSupport.prefs().getBoolean("isPricesOn_speciesQualityBasic", false));
        // 0.911 m3 × 100 €/m3 gives 91.10 €, shown on its own line after the volume.
        assertTrue(totalsAfterReturn(main).contains("\n91.10 €"));
    }

    @Test
    public void purchasePricesListNeedsLicence() {
        MainActivity main = AppTestSupport.startMain().get();
        PricesActivity prices = open(main, R.id.action_setPrices, PricesActivity.class);
        Spinner list = prices.findViewById(R.id.pricesListSpinner);

        // Without a licence, picking the second list is undone to position 0 and the upgrade
        // prompt appears. The stored pricesId stays 0.
        list.setSelection(1);
        AppTestSupport.idle();

        assertEquals(0, list.getSelectedItemPosition());
        assertUpgradePrompt();
        assertEquals(0, AppTestSupport.prefs().getInt("pricesId", 0));
    }

    @Test
    public void switchingPricesListsShowsTheTaxAndCurrencyOfTheListLoaded() {
        AppTestSupport.buyProfessional(true);
        PricesActivity prices = open(AppTestSupport.startMain().get(), R.id.action_setPrices, PricesActivity.class);
        // Tax and currency are typed into list 0. List 1 then shows its own defaults of 0.0 and €,
        // and switching back restores list 0's values, with the tax shown as a decimal ("19.0").
        AppTestSupport.type(prices, R.id.tax_rate_EditText, "19");
        AppTestSupport.type(prices, R.id.currencySpeciesTextView, "USD");
        Spinner list = prices.findViewById(R.id.pricesListSpinner);

        list.setSelection(1);
        AppTestSupport.idle();
        assertEquals("0.0", AppTestSupport.text(prices, R.id.tax_rate_EditText));
        assertEquals("€", AppTestSupport.text(prices, R.id.currencySpeciesTextView));

        list.setSelection(0);
        AppTestSupport.idle();
        assertEquals("19.0", AppTestSupport.text(prices, R.id.tax_rate_EditText));
        assertEquals("USD", AppTestSupport.text(prices, R.id.currencySpeciesTextView));
    }

    @Test
    public void backWithBothPriceModesOnWarnsAndStays() {
        MainActivity main = AppTestSupport.startMain().get();
        PricesActivity prices = open(main, R.id.action_setPrices, PricesActivity.class);
        prices.findViewById(R.id.PricesSpeciesSwitch).performClick();
        // With both species and assortment prices on, back shows the warning, the screen stays
        // open and no prices list is stored.
        prices.findViewById(R.id.PricesAssortimentsSwitch).performClick();

        back(prices);

        assertEquals(prices.getString(R.string.WarningMultiplePrices), dialogMessage());
        assertFalse(prices.isFinishing());
        assertEquals("", AppTestSupport.prefs().getString("pricesList", ""));
    }

    // ---- ReportInfoActivity -------------------------------------------------------------------

    @Test
    public void reportInfoSavesCompanyInfoNotesAndDocumentNumber() {
        MainActivity main = mainWithTwoLogs().get();
        ReportInfoActivity info = open(main, R.id.action_reportInfo, ReportInfoActivity.class);

        View company = info.findViewById(R.id.Company_spinner);
        long now = SystemClock.uptimeMillis();
        // Tapping the company spinner opens a text-input dialog instead of a dropdown. The name
        // typed there becomes the selected company.
        company.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        company.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestSupport.idle();
        dialogInput().setText("Acme Timber");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.type(info, R.id.editText_company_info, "Forest Road 1");
        AppTestSupport.type(info, R.id.editText_notes, "Spruce, dry");
        AppTestSupport.type(info, R.id.editText_documentNumber, "DN-42");
        back(info);

        assertTrue(info.isFinishing());
        // The timber list is stored as Gson JSON under TList. Its header carries the report
        // fields, and both logs are kept alongside them.
        TimberList saved = new Gson().fromJson(AppTestSupport.prefs().getString("TList", ""), TimberList.class);
        assertEquals(2, saved.length());
        assertEquals("Acme Timber", saved.m_header.company);
        assertEquals("Forest Road 1", saved.m_header.companyInfo);
        assertEquals("Spruce, dry", saved.m_header.notes);
        assertEquals("DN-42", saved.m_header.m_documentNumber);
        // The company name and company info are also added to their stored lists.
        assertTrue(AppTestSupport.prefs().getString("Company_list", "").contains("Acme Timber"));
        assertTrue(AppTestSupport.prefs().getString("Company_infos_list", "").contains("Forest Road 1"));
    }
}
