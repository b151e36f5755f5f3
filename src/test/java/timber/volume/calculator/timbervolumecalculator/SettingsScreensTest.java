/*
 * Opens the settings-like screens reachable from MainActivity's menu: preferences, wood weights,
 * sawn wood and Bluetooth printers. It checks what they save and how they feed the main totals.
 * Pro-only choices are reverted with an upgrade prompt unless buyProfessional made a Play
 * purchase. Screens are opened and left through OtherScreensTest's helpers, and totalsAfterReturn
 * reads the totals once the main activity is back. clearStore removes the purchase and the spinner
 * property set by openPrinters, so neither carries into later tests.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.assertUpgradePrompt;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.back;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.dialogMessage;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.find;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.mainWithTwoLogs;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.open;
import static timber.volume.calculator.timbervolumecalculator.OtherScreensTest.totalsAfterReturn;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.LinkedHashSet;

/** Settings-like screens from MainActivity's menu: settings, wood weights, sawn wood, BT printers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static String str(int id) {
        return AppTestSupport.context().getString(id);
    }

    @After
    public void clearStore() {
        BillingClient.clearForTest();
        // Set by openPrinters; clearing it returns the other tests to Robolectric's default
        // spinner selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- MyPreferencesActivity ----------------------------------------------------------------

    private static PreferenceScreen openSettings(MainActivity main) {
        MyPreferencesActivity settings = open(main, R.id.action_settings, MyPreferencesActivity.class);
        // The preference fragment sits in the activity's content container; its screen is what tap
        // and choose operate on.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.getPreferenceScreen();
    }

    /** Taps the setting's row: a switch toggles, a list opens its dialog. */
    private static void tap(PreferenceScreen screen, int keyId) {
        // The root adapter also has non-Preference rows, so only a Preference whose key matches is
        // clicked. onItemClick at that row index acts like a tap, and idle() lets the resulting
        // dialog or change listener run. A key not on the screen fails the test.
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && str(keyId).equals(((Preference) rows.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no setting " + str(keyId));
    }

    /** Taps a list setting and picks the entry with that value in its dialog. */
    private static void choose(PreferenceScreen screen, int keyId, String value) {
        tap(screen, keyId);
        // The index comes from the ListPreference's values. Clicking the same index in the
        // dialog's ListView assumes the dialog lists entries in value order.
        int index = ((ListPreference) screen.findPreference(str(keyId))).findIndexOfValue(value);
        ListView list = find(AppTestSupport.latestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, index, index);
        AppTestSupport.idle();
    }

    private static void dismissPrompt() {
        AppTestSupport.answer(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void settingsRevertProOptionsWithoutLicence() {
        PreferenceScreen screen = openSettings(AppTestSupport.startMain().get());

        // Each pro-only switch: tapping brings up the upgrade prompt, and after dismissing it both
        // the stored value and the switch are off.
        for (int key : new int[]{R.string.key_totalPrice, R.string.key_averageDiameter, R.string.key_averagePricePerVolume}) {
            tap(screen, key);
            assertUpgradePrompt();
            dismissPrompt();
            assertFalse(AppTestSupport.prefs().getBoolean(str(key), true));
            assertFalse(((android.preference.SwitchPreference) screen.findPreference(str(key))).isChecked());
        }
        choose(screen, R.string.key_numOfDecimalsInVolume, "2");
        assertUpgradePrompt();
        dismissPrompt();
        // Choosing 2 decimals without a licence leaves the stored value at "-1", not "2".
        assertEquals("-1", AppTestSupport.prefs().getString(str(R.string.key_numOfDecimalsInVolume), ""));

        choose(screen, R.string.key_add_multiple_items_list, str(R.string.key_enabled_round_items_before_multi));
        assertUpgradePrompt();
        // The prompt appears, but the stored choice stays at key_enabled rather than the chosen
        // value.
        assertEquals(str(R.string.key_enabled), AppTestSupport.prefs().getString(str(R.string.key_add_multiple_items_list), ""));
    }

    @Test
    public void settingsKeepProOptionsWithPlayPurchase() {
        AppTestSupport.buyProfessional(true);
        AppTestSupport.startMain();
        PreferenceScreen screen = openSettings(AppTestSupport.startMain().get());

        tap(screen, R.string.key_totalPrice);
        choose(screen, R.string.key_numOfDecimalsInVolume, "2");
        choose(screen, R.string.key_add_multiple_items_list, str(R.string.key_enabled_round_items_before_multi));

        // With the licence, none of the three choices left the upgrade prompt as the latest dialog
        // message.
        assertNotEquals(str(R.string.AskGetProfessionalVersion), dialogMessage());
        assertTrue(AppTestSupport.prefs().getBoolean(str(R.string.key_totalPrice), false));
        assertEquals("2", AppTestSupport.prefs().getString(str(R.string.key_numOfDecimalsInVolume), ""));
        assertEquals(str(R.string.key_enabled_round_items_before_multi),
                AppTestSupport.prefs().getString(str(R.string.key_add_multiple_items_list), ""));
    }

    @Test
    public void assortmentsSettingSwitchesOffTheOtherPricingMode() {
        // Both pricing modes start switched on, so the test can show that enabling assortments
        // turns the other mode off.
        AppTestSupport.prefs().edit().putBoolean("isPricesOn_speciesQualityBasic", true)
                .putBoolean("isPricesOn_assortiments", true).commit();
        PreferenceScreen screen = openSettings(AppTestSupport.startMain().get());

        choose(screen, R.string.key_AssortmentsSettings, str(R.string.key_enabled));
        assertFalse(AppTestSupport.prefs().getBoolean("isPricesOn_speciesQualityBasic", true));
        assertTrue(AppTestSupport.prefs().getBoolean("isPricesOn_assortiments", false));

        // Choosing off switches assortments off as well.
        choose(screen, R.string.key_AssortmentsSettings, str(R.string.key_off));
        assertFalse(AppTestSupport.prefs().getBoolean("isPricesOn_assortiments", true));
    }

    // ---- WoodWeightsActivity ------------------------------------------------------------------

    @Test
    public void woodWeightWithLicenceGivesTheTotalWeight() {
        AppTestSupport.buyProfessional(true);
        ActivityController<MainActivity> main = mainWithTwoLogs();
        WoodWeightsActivity weights = open(main.get(), R.id.action_setWoodWeights, WoodWeightsActivity.class);

        // Switch on, type 800, add it as a density, then leave. Leaving saves the switch and the
        // weights list and finishes the screen.
        weights.findViewById(R.id.WeightSwitch).performClick();
        AppTestSupport.type(weights, R.id.price_species_per_vol_TextView, "800");
        weights.findViewById(R.id.set_density_wood).performClick();
        back(weights);

        assertTrue(weights.isFinishing());
        assertTrue(AppTestSupport.prefs().getBoolean(str(R.string.key_totalWeight), false));
        assertTrue(AppTestSupport.prefs().getString("WeightsList", "").contains("800"));
        // 0.911 × 800 = 728.8, shown rounded as 729 kg.
        assertTrue(totalsAfterReturn(main).contains("\n729 kg")); // 0.911 m3 × 800 kg/m3
    }

    @Test
    public void woodWeightWithoutLicenceIsSwitchedOff() {
        WoodWeightsActivity weights = open(AppTestSupport.startMain().get(), R.id.action_setWoodWeights, WoodWeightsActivity.class);
        android.widget.Switch weightSwitch = weights.findViewById(R.id.WeightSwitch);
        // Without a licence the click does not stay on. Leaving then does not finish the screen;
        // the upgrade prompt is shown instead.
        weightSwitch.performClick();

        back(weights);

        assertFalse(weightSwitch.isChecked());
        assertFalse(weights.isFinishing());
        assertUpgradePrompt();
        assertFalse(AppTestSupport.prefs().getBoolean(str(R.string.key_totalWeight), true));
    }

    @Test
    public void longPressOnDensityAsksAndRemovesIt() {
        AppTestSupport.setting(R.string.key_TreeSpecies, true);
        // Two species with Oak selected. Spinner position 2 is used below for Pine.
        AppTestSupport.prefs().edit().putString("TreeSpecies", "{\"selectedPos\":1,\"values\":[\"Oak\",\"Pine\"]}").commit();
        WoodWeightsActivity weights = open(AppTestSupport.startMain().get(), R.id.action_setWoodWeights, WoodWeightsActivity.class);
        weights.findViewById(R.id.WeightSwitch).performClick();
        Spinner species = weights.findViewById(R.id.species_spinner);
        // The first pass adds 700 for Oak, then switches to Pine; the second adds 500 for Pine.
        // The final reselection of Pine changes nothing.
        for (String density : new String[]{"700", "500"}) {
            AppTestSupport.type(weights, R.id.price_species_per_vol_TextView, density);
            weights.findViewById(R.id.set_density_wood).performClick();
            species.setSelection(2); // Pine
            AppTestSupport.idle();
        }
        ViewGroup entries = weights.findViewById(R.id.linearLayout_species_ScrollView);
        assertEquals(2, entries.getChildCount());

        // A long press on an entry asks before removing it; confirming removes only that row.
        entries.getChildAt(0).performLongClick(); // Oak
        AppTestSupport.idle();
        assertEquals(str(R.string.AskRemoveThisEntry), dialogMessage());
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, entries.getChildCount());
        // The remaining row has a leading space, two spaces before the value and the weights
        // list's volume unit text.
        assertEquals(" Pine  500 " + weights.m_weightsList.volumeUnitsStr(), ((TextView) entries.getChildAt(0)).getText().toString());
    }

    // ---- SawnWoodActivity ---------------------------------------------------------------------

    @Test
    public void sawnWoodWithLicenceAddsBoardLinesToTotals() {
        AppTestSupport.buyProfessional(true);
        ActivityController<MainActivity> main = mainWithTwoLogs();
        SawnWoodActivity sawn = open(main.get(), R.id.action_setSawnWood, SawnWoodActivity.class);

        // Switch on and enter a 5 cm × 10 cm × 4 m board before leaving, which saves the sawing
        // settings and finishes the screen.
        sawn.findViewById(R.id.SawnCalcSwitch).performClick();
        AppTestSupport.type(sawn, R.id.editTextThickness, "5");
        AppTestSupport.type(sawn, R.id.editTextWidth, "10");
        AppTestSupport.type(sawn, R.id.editTextLength, "4");
        back(sawn);

        assertTrue(sawn.isFinishing());
        assertTrue(AppTestSupport.prefs().getBoolean(str(R.string.key_sawingCalculation), false));
        SawingProperties saved = SawingProperties.loadFromSharedPreferences(sawn);
        // Thickness and width are saved as the typed strings.
        assertEquals("5", saved.boardThickness);
        assertEquals("10", saved.boardWidth);
        String totals = totalsAfterReturn(main);
        // 30 % waste: yield 0.911 × 0.7 = 0.6377 m3; a 5 cm × 10 cm × 4 m board is 0.02 m3
        assertTrue(totals, totals.contains("\n▤ 31.88"));
        assertTrue(totals, totals.contains("\n▤ 12.75 "));
        assertTrue(totals, totals.contains("\n▤ 0.638 "));
    }

    @Test
    public void sawnWoodWithoutBoardSizeGivesNoBoardQuantity() {
        AppTestSupport.buyProfessional(true);
        ActivityController<MainActivity> main = mainWithTwoLogs();
        SawnWoodActivity sawn = open(main.get(), R.id.action_setSawnWood, SawnWoodActivity.class);
        sawn.findViewById(R.id.SawnCalcSwitch).performClick();
        back(sawn);

        String totals = totalsAfterReturn(main);
        // Without board dimensions, the board quantity line shows 0.00.
        assertTrue(totals, totals.contains("\n▤ 0.00\n"));
    }

    @Test
    public void sawnWoodWithoutLicenceIsSwitchedOff() {
        SawnWoodActivity sawn = open(AppTestSupport.startMain().get(), R.id.action_setSawnWood, SawnWoodActivity.class);
        android.widget.Switch sawing = sawn.findViewById(R.id.SawnCalcSwitch);
        sawing.performClick();

        back(sawn);

        assertFalse(sawing.isChecked());
        assertFalse(sawn.isFinishing());
        assertUpgradePrompt();
        // The sawing calculation stays off in the stored setting too.
        assertFalse(MainActivity.isSawingCalc(sawn));
    }

    // ---- BluetoothPrintersSettingsActivity ----------------------------------------------------

    private static BluetoothPrintersSettingsActivity openPrinters(String... pairedNames) {
        // Spinners select as on a device, where selecting -1 (no stored printer) calls no listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        LinkedHashSet<BluetoothDevice> paired = new LinkedHashSet<>();
        for (int i = 0; i < pairedNames.length; i++) {
            // The index is appended as the last digit of the address, which gives distinct
            // addresses for up to ten names.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(pairedNames[i]);
            paired.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        return open(AppTestSupport.startMain().get(), R.id.action_bluetoothPrintersSettings, BluetoothPrintersSettingsActivity.class);
    }

    @Test
    public void reportPrinterChosenFromPairedDevicesIsSaved() {
        BluetoothPrintersSettingsActivity printers = openPrinters("Receipt 58", "Receipt 80");
        Spinner report = printers.findViewById(R.id.reportPrinterSpinner);
        // Both spinners list every bonded device.
        assertEquals(2, report.getCount());
        assertEquals(2, ((Spinner) printers.findViewById(R.id.labelPrinterSpinner)).getCount());

        printers.findViewById(R.id.reportPrinterSwitch).performClick();
        // The position of "Receipt 80" is looked up rather than assumed, so the test does not
        // depend on the spinner's ordering.
        int chosen = Arrays.asList(report.getItemAtPosition(0), report.getItemAtPosition(1)).indexOf("Receipt 80");
        report.setSelection(chosen);
        back(printers);

        assertTrue(printers.isFinishing());
        BtPrintersSettings saved = BtPrintersSettings.loadBtPrintersSettings(printers);
        assertTrue(saved.isReportPrinterEnabled);
        assertEquals("Receipt 80", saved.reportPrinterName);
        // The settings are stored as one string under btPrintersSettings in their own preferences
        // file.
        assertNotNull(printers.getSharedPreferences("sharedPref_BtReportPrinter", Context.MODE_PRIVATE)
                .getString("btPrintersSettings", null));
    }

    @Test
    public void clearedNumberFieldKeepsItsStoredValueAndTheRestIsSaved() {
        BluetoothPrintersSettingsActivity printers = openPrinters("Receipt 58");
        // An emptied paper-width field does not overwrite the stored width (80). The other typed
        // field is still saved.
        AppTestSupport.type(printers, R.id.reportPrinterPaperWidth, "");
        AppTestSupport.type(printers, R.id.labelPrinterResolution, "300");

        back(printers);

        assertTrue(printers.isFinishing());
        BtPrintersSettings saved = BtPrintersSettings.loadBtPrintersSettings(printers);
        assertEquals(80, saved.reportPrinterPaperWidth);
        assertEquals(300, saved.labelPrinterResolution);
    }

    @Test
    public void enabledPrinterWithoutSelectionBlocksBack() {
        // No bonded devices, so the label printer can be switched on but nothing can be selected.
        BluetoothPrintersSettingsActivity printers = openPrinters();
        printers.findViewById(R.id.labelPrinterSwitch).performClick();

        back(printers);

        // Leaving is refused with a selection error, and nothing is written to the printer
        // preferences.
        assertFalse(printers.isFinishing());
        assertEquals(printers.getString(R.string.SelectBtPrinterError), dialogMessage());
        assertEquals(null, printers.getSharedPreferences("sharedPref_BtReportPrinter", Context.MODE_PRIVATE)
                .getString("btPrintersSettings", null));
    }
}
