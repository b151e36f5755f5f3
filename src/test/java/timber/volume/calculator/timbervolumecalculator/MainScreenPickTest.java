/*
 * Drives MainActivity under Robolectric as a user would and checks two things: the live fields of
 * the activity and the JSON that the screen stores in preferences. Settings and stored preferences
 * are written first through AppTestSupport, before start(), because the activity reads them when
 * it is created. setUp makes spinners report a selection on the next layout pass, so each tap or
 * dialog answer here is followed by settle(), which runs those frames before the assertions. The
 * field main holds the controller of the last started screen. openEditor and the edit tests pause
 * and resume it around EditItemActivity, and tearDown pauses it.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.addLog;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.answer;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.buyProfessional;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.context;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.idle;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.latestDialog;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.metricCylindrical;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.prefs;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.setting;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.startMain;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.text;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.type;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import timber.volume.calculator.timbervolumecalculator.AutoBark.BarkEditorActivity;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;

/**
 * The main screen's pick lists, packets, automatic bark and its editor, item editing, speech
 * entry, file import and the notification permission, each reached as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPickTest {

    /**
     * Controller of the newest main screen, set by start and startWithFile. It stays null when a
     * test builds no main screen, which is why tearDown checks it before pausing.
     */
    private ActivityController<MainActivity> main;

    /**
     * Robolectric's spinner otherwise reports every setSelection at once to the listener; on a
     * device (and with this switch) the selection is reported by the next layout pass.
     */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    /**
     * The property is set before any activity is built, so the spinners that start() creates
     * already use layout-time reporting. tearDown clears it again so it doesn't carry over to
     * other test classes in the same JVM.
     */
    @Before
    public void setUp() {
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        // Every test starts from these settings. The volumes asserted below are cylinder volumes,
        // for example 4 m at 30 cm gives pi * 0.15^2 * 4 = 0.2827, shown as "0.283".
        metricCylindrical();
    }

    @After
    public void tearDown() {
        // Pausing clears SpeechHandler's static recognizer for the next test.
        if (main != null && main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) main.pause();
        // Resets the BillingClient test state that buyProfessional sets, so the next test starts
        // without the purchase; the unlicensed tests rely on that.
        BillingClient.clearForTest();
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    /** Runs the main looper including the next frames (layout, spinner selection reports). */
    private static void settle() {
        // Advancing the clock by 100 ms runs posted frame callbacks and short delays as well. A
        // plain idle() runs only what is already due, which would leave a spinner's pending
        // selection unreported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MainActivity start() {
        // Keeps the controller so that tearDown, openEditor and the restart in the packet test can
        // move its lifecycle.
        main = startMain();
        return main.get();
    }

    /**
     * Depth-first search that returns the first match in pre-order, or null when nothing matches.
     * Callers dereference the result directly, so a missing field shows up as a
     * NullPointerException in the test.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the text field of the newest dialog and presses its positive button. */
    private static void enterInDialog(String value) {
        // Takes the first EditText in the dialog, which works because the add and name dialogs
        // here have a single field.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText(value);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    private static String dialogMessage() {
        Dialog dialog = latestDialog();
        // android.R.id.message is the message view of a platform AlertDialog, so this only reads
        // dialogs that were built with a message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A tap on a spinner that holds no values yet: it opens the add dialog at once. */
    private static void tapEmptySpinner(View spinner) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same down time and the point (1,1) inside the spinner, so the
        // spinner's own touch handling sees a single tap rather than a drag.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** A tap on row pos of the spinner's open drop-down list. */
    private static void tapDropDownRow(CCSpinner spinner, int pos) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // Builds the row view for pos straight from the adapter and clicks it, without opening a
        // popup. Adapter rows are offset by one from the stored values: in the species test row 1
        // is values[0] "Ash" and row 2 is "pine".
        adapter.getDropDownView(pos, null, spinner).performClick();
        settle();
    }

    private static void tapAddRow(CCSpinner spinner) {
        // The entry that adds a value is the adapter's last row, so its position is getCount() -
        // 1.
        tapDropDownRow(spinner, spinner.getAdapter().getCount() - 1);
    }

    /** The texts shown in a view and its children, each followed by '|'. */
    private static String rowText(View view) {
        // Any TextView, including EditText and Button, is read as a whole. Only non-text
        // ViewGroups are walked into.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(rowText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The next screen the activity started, past the permission requests of onCreate. */
    private static Intent nextStartedScreen(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private static CCSpinnerBox.Data storedPick(String key) {
        // Reads the pick list as CCSpinnerBox.Data: the list of values plus selectedPos, which
        // counts adapter rows rather than value indexes.
        return new Gson().fromJson(prefs().getString(key, ""), CCSpinnerBox.Data.class);
    }

    // ---- M9 pick lists -----------------------------------------------------------------------

    @Test
    public void speciesPickList_addsNamesSortedAndTagsTheNextItems() {
        // The species spinner only takes part once this setting is on, so the setting is written
        // before start().
        setting(R.string.key_TreeSpecies, true);
        MainActivity activity = start();
        CCSpinner spinner = activity.findViewById(R.id.TreeSpecies_spinner);

        // The first value comes from tapping the empty spinner; a later value comes from the add
        // row of the drop-down.
        tapEmptySpinner(spinner);
        enterInDialog("pine");
        tapAddRow(spinner);
        enterInDialog("Ash");

        CCSpinnerBox.Data stored = storedPick("TreeSpecies");
        // The stored values come out sorted, with "Ash" placed before "pine" although it was
        // entered second.
        assertEquals(Arrays.asList("Ash", "pine"), stored.values);
        // Adding a value selects it: "Ash" is values[0], which is adapter row 1, so selectedPos is
        // stored as 1.
        assertEquals(1, stored.selectedPos);

        // The first log is tagged with the current pick "Ash". Row 2 then selects "pine" for the
        // second log, and that row number is stored as the new selectedPos.
        addLog(activity, "4", "30");
        tapDropDownRow(spinner, 2);
        addLog(activity, "5", "40");

        // m_items is in insertion order, so index 0 is the oldest log.
        assertEquals("Ash", activity.m_timberList.m_items.get(0).m_species);
        assertEquals("pine", activity.m_timberList.m_items.get(1).m_species);
        assertEquals(2, storedPick("TreeSpecies").selectedPos);
    }

    @Test
    public void qualityAndAssortmentPickLists_goOntoTheAddedItem() {
        setting(R.string.key_TreeQuality, true);
        // Assortments use an enabled/disabled choice where species and quality use a boolean
        // switch.
        setting(R.string.key_AssortmentsSettings, R.string.key_enabled);
        MainActivity activity = start();

        tapEmptySpinner(activity.findViewById(R.id.TreeQuality_spinner));
        enterInDialog("A");
        tapEmptySpinner(activity.findViewById(R.id.Assortiment_spinner));
        enterInDialog("sawlog");
        addLog(activity, "4", "30");

        assertEquals("A", activity.m_timberList.m_items.get(0).m_quality);
        assertEquals("sawlog", activity.m_timberList.m_items.get(0).m_assortiment);
        // The quality and assortment lists are stored under their own keys, "TreeQuality" and
        // "TreeAssortiment".
        assertEquals(Arrays.asList("A"), storedPick("TreeQuality").values);
        assertEquals(Arrays.asList("sawlog"), storedPick("TreeAssortiment").values);
    }

    @Test
    public void speciesPickList_refusesDuplicateAndDeletesOnLongPress() {
        setting(R.string.key_TreeSpecies, true);
        MainActivity activity = start();
        CCSpinner spinner = activity.findViewById(R.id.TreeSpecies_spinner);
        tapEmptySpinner(spinner);
        enterInDialog("pine");

        tapAddRow(spinner);
        // A value that is already in the list is refused with a toast, and the stored list keeps a
        // single "pine".
        enterInDialog("pine");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.already_exits)));
        assertEquals(Arrays.asList("pine"), storedPick("TreeSpecies").values);

        // A long press asks to delete the selected value and names it in quotes. Confirming
        // empties the stored list and leaves the spinner's value as "".
        spinner.performLongClick();
        idle();
        assertTrue(dialogMessage().contains("'pine'"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), storedPick("TreeSpecies").values);
        assertEquals("", activity.m_treeSpecies_spinner.getValue());
    }

    // ---- M10 packets -------------------------------------------------------------------------

    @Test
    public void packets_eachKeepsItsOwnList() {
        setting(R.string.key_ListPacketsSettings, R.string.key_enabled);
        MainActivity activity = start();
        CCSpinner spinner = activity.findViewById(R.id.ListPacket_spinner);

        tapEmptySpinner(spinner);
        // The add dialog for a packet is filled in advance with the next packet number, here "1",
        // so the positive answer accepts that name.
        assertEquals("1", find(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        // Keeps the first packet's TimberList object. The identity check further down shows that
        // switching packets puts back this same instance rather than a copy of it.
        TimberList first = activity.m_timberList;

        tapAddRow(spinner);
        assertEquals("2", find(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        // A new packet starts with an empty list on screen; the two earlier logs stay with packet
        // "1".
        assertEquals(0, activity.m_timberList.length());
        addLog(activity, "3", "20");

        // Row 1 is the first packet, since adapter rows start one ahead of the values.
        tapDropDownRow(spinner, 1);
        assertTrue(activity.m_timberList == first);
        assertEquals(2, activity.m_timberList.length());

        // "PacketsList" stores the packets in creation order. Each entry holds m_packetName and
        // its own m_timberList.m_items, where lengths are kept as strings such as "3".
        JsonArray stored = JsonParser.parseString(prefs().getString("PacketsList", ""))
                .getAsJsonObject().getAsJsonArray("m_listPackets");
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).getAsJsonObject().get("m_packetName").getAsString());
        assertEquals(2, stored.get(0).getAsJsonObject().getAsJsonObject("m_timberList").getAsJsonArray("m_items").size());
        assertEquals("2", stored.get(1).getAsJsonObject().get("m_packetName").getAsString());
        JsonArray second = stored.get(1).getAsJsonObject().getAsJsonObject("m_timberList").getAsJsonArray("m_items");
        assertEquals(1, second.size());
        assertEquals("3", second.get(0).getAsJsonObject().get("m_length").getAsString());
    }

    @Test
    public void packets_keepLogsAddedAndEditedAfterAReturn() {
        // Editing an item needs the purchase; without it the edit request only offers the upgrade.
        buyProfessional(true);
        setting(R.string.key_ListPacketsSettings, R.string.key_enabled);
        MainActivity activity = start();
        CCSpinner spinner = activity.findViewById(R.id.ListPacket_spinner);
        tapEmptySpinner(spinner);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        addLog(activity, "4.5", "31");
        addLog(activity, "3.2", "47");

        // openEditor pauses the main screen. Resuming it afterwards reproduces the return from the
        // editor, which is when the edited item is read back.
        EditItemActivity editor = openEditor(activity, 0);
        type(editor, R.id.lengthEditText, "6");
        editor.buttonOk_onClick(null);
        main.resume();
        idle();
        // This log is added after the return and must still end up in packet "1".
        addLog(activity, "6.1", "25");

        // Leaving for a new packet and coming back to row 1 reloads packet "1" from its stored
        // copy. This checks that the edit and the third log reached storage and were not only on
        // screen.
        tapAddRow(spinner);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        tapDropDownRow(spinner, 1);
        assertEquals(3, activity.m_timberList.length());
        assertEquals("6", activity.m_timberList.m_items.get(0).m_length);
        TimberList stored = ListPackets.loadList(context()).getPacket("1").m_timberList;
        assertEquals(3, stored.length());
        assertEquals("6", stored.m_items.get(0).m_length);

        // A restart finds the same packet list.
        main.pause().stop().destroy();
        MainActivity restarted = start();
        assertEquals("1", restarted.m_listPacket_spinner.getValue());
        assertEquals(3, restarted.m_timberList.length());
        assertEquals("6", restarted.m_timberList.m_items.get(0).m_length);
    }

    // ---- M11 automatic bark ------------------------------------------------------------------

    @Test
    public void autoBark_followsDiameterAndSpecies() {
        setting(R.string.key_barkSettings, R.string.key_automatic);
        setting(R.string.key_TreeSpecies, true);
        // commit() writes synchronously before start(). selectedPos 0 means no species is picked
        // yet, so the default bark table applies, and only "oak" has its own table, giving bark 5
        // from diameter 0 upward.
        prefs().edit()
                .putString("TreeSpecies", "{\"selectedPos\":0,\"values\":[\"oak\",\"pine\"]}")
                .putString("DiameterBarkList", "{\"mList\":[{\"mSpecies\":\"oak\",\"mList\":[{\"mDiameter\":0.0,\"mBark\":5.0}]}]}")
                .commit();
        MainActivity activity = start();

        type(activity, R.id.lengthEditText, "4");
        type(activity, R.id.diameterEditText, "30");
        // The volume is computed on the diameter minus the bark, both in cm: 30 - 2 = 28 cm, so pi
        // * 0.14^2 * 4 = 0.2463, shown with three decimals.
        assertEquals("2", text(activity, R.id.editText_bark));
        // pi * (0.28 / 2)^2 * 4
        assertEquals("0.246", text(activity, R.id.volumenEditText));
        type(activity, R.id.diameterEditText, "60");
        assertEquals("4", text(activity, R.id.editText_bark));

        // Row 1 is "oak", the first value. Its table gives bark 5 at 60 cm, so the diameter under
        // bark is 55 cm.
        tapDropDownRow(activity.findViewById(R.id.TreeSpecies_spinner), 1);
        assertEquals("5", text(activity, R.id.editText_bark));
        // pi * (0.55 / 2)^2 * 4
        assertEquals("0.950", text(activity, R.id.volumenEditText));
    }

    // ---- M12 / B bark editor -----------------------------------------------------------------

    private BarkEditorActivity openBarkEditor(MainActivity activity) {
        activity.findViewById(R.id.textView_bark).performClick();
        // Tapping the bark label starts BarkEditorActivity; the permission requests from start-up
        // are skipped on the way to it.
        Intent intent = nextStartedScreen(activity);
        assertEquals(BarkEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the intent the main screen sent, so it gets the same extras.
        BarkEditorActivity editor = Robolectric.buildActivity(BarkEditorActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /** Types into data row row (0 = first) of the bark table: diameter then bark. */
    private static void typeBarkRow(BarkEditorActivity editor, int row, String diameter, String bark) {
        // Child 0 of the table is the header, hence row + 1. Column 0 is skipped, and in columns 1
        // and 2 the EditText is the first child of each cell.
        TableRow tableRow = (TableRow) ((TableLayout) editor.findViewById(R.id.tableLayoutBark)).getChildAt(row + 1);
        ((EditText) ((ViewGroup) tableRow.getChildAt(1)).getChildAt(0)).setText(diameter);
        ((EditText) ((ViewGroup) tableRow.getChildAt(2)).getChildAt(0)).setText(bark);
    }

    @Test
    public void barkEditor_fromBarkLabel_savesSortedTableWithPurchase() {
        buyProfessional(true);
        setting(R.string.key_barkSettings, R.string.key_automatic);
        MainActivity activity = start();
        BarkEditorActivity editor = openBarkEditor(activity);

        // Rows 4 and 5 are filled in. The saved table comes out sorted by diameter, with 10 -> 1.5
        // placed between 0 and 23, while the entry for 23 keeps bark 2.0 rather than the typed 9.
        // mSpecies is "" because no species is chosen.
        typeBarkRow(editor, 4, "10", "1.5");
        typeBarkRow(editor, 5, "23", "9");
        editor.onButtonSave(null);

        // With the purchase, saving writes "DiameterBarkList" and closes the editor.
        assertTrue(editor.isFinishing());
        String saved = prefs().getString("DiameterBarkList", "");
        assertTrue(saved, saved.contains("{\"mList\":[{\"mDiameter\":0.0,\"mBark\":1.0},{\"mDiameter\":10.0,\"mBark\":1.5},"
                + "{\"mDiameter\":23.0,\"mBark\":2.0},{\"mDiameter\":39.0,\"mBark\":3.0},{\"mDiameter\":56.0,\"mBark\":4.0}],\"mSpecies\":\"\"}"));
    }

    @Test
    public void barkEditor_typingOverASelectedValueOrInsideItIsTaken() {
        setting(R.string.key_barkSettings, R.string.key_automatic);
        BarkEditorActivity editor = openBarkEditor(start());
        typeBarkRow(editor, 4, "120", "1.5");
        TableRow row = (TableRow) ((TableLayout) editor.findViewById(R.id.tableLayoutBark)).getChildAt(5);
        EditText diameter = (EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        EditText bark = (EditText) ((ViewGroup) row.getChildAt(2)).getChildAt(0);

        // Replacing all three characters of "120" models a value that was selected on focus and
        // then overwritten by typing. The result "9" shows the edit is accepted.
        diameter.getText().replace(0, 3, "9"); // the whole value is selected on focus and a digit typed
        // Inserting in front of "1.5" gives "21.5", which shows that typing inside a value is kept
        // as well.
        bark.getText().insert(0, "2");
        assertEquals("9", diameter.getText().toString());
        assertEquals("21.5", bark.getText().toString());
    }

    @Test
    public void barkEditor_unlicensedSaveAsksUpgradeAndBackAsksExitWithoutSaving() {
        setting(R.string.key_barkSettings, R.string.key_automatic);
        MainActivity activity = start();
        BarkEditorActivity editor = openBarkEditor(activity);
        // The stored table is captured here so the test can show that neither the refused save nor
        // leaving the editor changes it.
        String before = prefs().getString("DiameterBarkList", "");

        typeBarkRow(editor, 4, "10", "1.5");
        editor.onButtonSave(null);
        // Without the purchase, saving only offers the upgrade, and the editor stays open.
        assertEquals(activity.getString(R.string.AskGetProfessionalVersion), dialogMessage());
        assertEquals(before, prefs().getString("DiameterBarkList", ""));
        assertFalse(editor.isFinishing());

        // The upgrade dialog is dismissed so that latestDialog() returns the dialog that the back
        // press opens.
        latestDialog().dismiss();
        editor.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.ExitWithoutSaving), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(before, prefs().getString("DiameterBarkList", ""));
    }

    // ---- M14 / E edit an item ----------------------------------------------------------------

    /** Long-presses the row of item index (0 = oldest) and answers Yes to "AskEdit". */
    private static void askEdit(MainActivity activity, int index) {
        TableLayout table = activity.findViewById(R.id.ListTableLayout);
        // Table rows list the newest item first, two children per item, starting at child 2. With
        // two items, index 0 (the oldest) is child 2 + 2 * 1 = 4 and index 1 is child 2.
        int row = 2 + 2 * (activity.m_timberList.length() - 1 - index);
        table.getChildAt(row).performLongClick();
        idle();
        // startsWith is used because the question may continue after the AskEdit text.
        assertTrue(dialogMessage().startsWith(activity.getString(R.string.AskEdit)));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private EditItemActivity openEditor(MainActivity activity, int index) {
        askEdit(activity, index);
        Intent intent = nextStartedScreen(activity);
        assertEquals(EditItemActivity.class.getName(), intent.getComponent().getClassName());
        // The editor gets the index of the item in m_timberList as the "itemId" extra.
        assertEquals(index, intent.getIntExtra("itemId", -1));
        // Pausing the main screen reproduces the editor covering it; each caller resumes main once
        // the editor has finished.
        main.pause();
        return Robolectric.buildActivity(EditItemActivity.class, intent).setup().get();
    }

    @Test
    public void editItem_okWritesBackAndMainShowsRecalculatedVolume() {
        buyProfessional(true);
        MainActivity activity = start();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");

        EditItemActivity editor = openEditor(activity, 0);
        type(editor, R.id.lengthEditText, "6");
        type(editor, R.id.diameterEditText, "20");
        editor.buttonOk_onClick(null);
        assertTrue(editor.isFinishing());

        // The editor writes the changed list straight to the "TList" preference, before the main
        // screen is resumed.
        TimberList stored = new Gson().fromJson(prefs().getString("TList", ""), TimberList.class);
        assertEquals("6", stored.m_items.get(0).m_length);
        assertEquals("20", stored.m_items.get(0).m_diameter);
        assertEquals("0.188", stored.m_items.get(0).m_volume); // pi * 0.1^2 * 6 = 0.1885

        // Resuming makes the main screen read the list again, so both m_items and the row drawn
        // for item 0 (child 4) show the recalculated volume.
        main.resume();
        idle();
        assertEquals("0.188", activity.m_timberList.m_items.get(0).m_volume);
        TableLayout table = activity.findViewById(R.id.ListTableLayout);
        assertTrue(rowText(table.getChildAt(4)), rowText(table.getChildAt(4)).contains("0.188"));
    }

    @Test
    public void editItem_deleteConfirmsAndRenumbers() {
        buyProfessional(true);
        MainActivity activity = start();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        addLog(activity, "3", "20");

        EditItemActivity editor = openEditor(activity, 1);
        // Index 1 is the middle log (5 m at 40 cm). Deleting it asks for confirmation before
        // anything is removed.
        editor.buttonDelete_onClick(null);
        idle();
        assertEquals(activity.getString(R.string.AskRemoveThisEntry), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());

        main.resume();
        idle();
        // The remaining logs keep their order, and their ids are renumbered: the former third log
        // "3" now has id "2".
        assertEquals(2, activity.m_timberList.length());
        assertEquals("4", activity.m_timberList.m_items.get(0).m_length);
        assertEquals("3", activity.m_timberList.m_items.get(1).m_length);
        assertEquals("2", activity.m_timberList.m_items.get(1).m_id);
    }

    @Test
    public void editItem_unlicensedAsksUpgradeAndCancelChangesNothing() {
        MainActivity activity = start();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        // Without the purchase, answering Yes to the edit question only shows the upgrade offer,
        // and no editor is started.
        askEdit(activity, 0);
        assertEquals(activity.getString(R.string.AskGetProfessionalVersion), dialogMessage());
        assertNull(nextStartedScreen(activity));
        latestDialog().dismiss();

        buyProfessional(true);
        // Pausing and resuming makes the screen pick up the purchase just made, so the second edit
        // request opens the editor.
        main.pause().resume();
        idle();
        String before = prefs().getString("TList", "");
        EditItemActivity editor = openEditor(activity, 0);
        type(editor, R.id.lengthEditText, "6");
        // Cancel closes the editor and leaves "TList" exactly as it was, even though a length was
        // typed.
        editor.buttonCancel_onClick(null);
        assertTrue(editor.isFinishing());
        assertEquals(before, prefs().getString("TList", ""));
    }

    // ---- M16 speech entry --------------------------------------------------------------------

    private static void speak(String word) {
        Bundle results = new Bundle();
        // Builds a results Bundle in the form a recognizer delivers it and passes it to the newest
        // recognizer's onResults.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(word)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    @Test
    public void speechEntry_numbersFillFieldsAndAddItem_deleteWordRemovesIt() {
        // RECORD_AUDIO is granted so that the voice button starts recognition instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        setting(R.string.key_speech_recognition, R.string.key_enabled_speech_feedback);
        MainActivity activity = start();
        // The first spoken number goes into the focused field, so focus is placed on the length
        // field first.
        activity.findViewById(R.id.lengthEditText).requestFocus();

        activity.findViewById(R.id.voiceButton).performClick();
        idle();
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());

        speak("4");
        assertEquals("4", text(activity, R.id.lengthEditText));
        // A length alone doesn't add an item; the diameter that follows it does.
        assertEquals(0, activity.m_timberList.length());
        speak("30");
        assertEquals(1, activity.m_timberList.length());
        assertEquals("30", activity.m_timberList.m_items.get(0).m_diameter);
        // The item is 4 m at 30 cm: pi * 0.15^2 * 4 = 0.2827, shown as "0.283".
        assertEquals("0.283", activity.m_timberList.m_items.get(0).m_volume);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // With spoken feedback enabled, the added values are read back separated by spaces.
        assertEquals("4 30", tts.getLastSpokenText());

        // The Delete word removes the last item, and the removal is announced.
        speak(activity.getString(R.string.Delete));
        assertEquals(0, activity.m_timberList.length());
        assertEquals(activity.getString(R.string.LastItemWasDeleted), tts.getLastSpokenText());
    }

    @Test
    public void speechEntry_multipleAddSpeaksTheStacksValues() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        setting(R.string.key_speech_recognition, R.string.key_enabled_speech_feedback);
        setting(R.string.key_add_multiple_items_list, R.string.key_enabled);
        MainActivity activity = start();
        // lengthEditText2 is the length field of the multiple-add row, so the third number spoken
        // goes into the count.
        activity.findViewById(R.id.lengthEditText2).requestFocus();
        activity.findViewById(R.id.voiceButton).performClick();
        idle();

        speak("4");
        speak("30");
        speak("3");
        // The item carries count 3, and all three numbers are read back.
        assertEquals(3, activity.m_timberList.m_items.get(0).m_count);
        assertEquals("4 30 3", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void speechEntry_withoutRecordAudio_asksForIt() {
        // Speech is enabled without RECORD_AUDIO granted, so the request is expected during
        // start-up.
        setting(R.string.key_speech_recognition, R.string.key_enabled);
        MainActivity activity = start();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 333 is the request code the activity uses for this request.
        assertEquals(333, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
    }

    // ---- M17 import via intent ---------------------------------------------------------------

    /** A file manager's provider: it names the type of its files; the bytes come from registerInputStream. */
    public static class FilesProvider extends ContentProvider {
        /**
         * The provider only has to exist for the authority and report a type; the file bytes come
         * from the stream registered with the content resolver.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private MainActivity startWithFile(String content) {
        Uri uri = Uri.parse("content://files.example/list.timberlog");
        // The authority matches the host of the uri, so the resolver sends getType for it to
        // FilesProvider.
        Robolectric.setupContentProvider(FilesProvider.class, "files.example");
        shadowOf(context().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        // The screen is opened with ACTION_VIEW on the uri, as a file manager would open it, and
        // the import runs while it is created.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        idle();
        return main.get();
    }

    @Test
    public void importFile_replacesListWithTheFilesList() {
        TimberList list = new TimberList();
        // Two logs, 4 m at 30 cm and 5 m at 40 cm, built the way the app builds them, with their
        // volumes already given.
        list.addToList("", "30", "", "", "", "4", "0.283", "", "", 1, "", "", VolumeCalculator.VolumeStandard.Cylindrical, "", "");
        list.addToList("", "40", "", "", "", "5", "0.628", "", "", 1, "", "", VolumeCalculator.VolumeStandard.Cylindrical, "", "");
        // The file content is the Gson form of a TimberList, the same form that is stored under
        // "TList".
        MainActivity activity = startWithFile(new Gson().toJson(list));

        assertEquals(2, activity.m_timberList.length());
        assertEquals("40", activity.m_timberList.m_items.get(1).m_diameter);
        // The imported list replaces the current one and is also saved as "TList".
        TimberList stored = new Gson().fromJson(prefs().getString("TList", ""), TimberList.class);
        assertEquals(2, stored.length());
        assertEquals("5", stored.m_items.get(1).m_length);
    }

    @Test
    public void importFile_wrongLicenceOrGarbageShowsError() {
        // Content beginning with "L=" is treated as a licence code; an invalid code shows
        // NotValidLicence.
        MainActivity activity = startWithFile("L=not-a-licence-code");
        assertEquals(activity.getString(R.string.NotValidLicence), dialogMessage());
        // The first screen is paused before the second start replaces main, because tearDown only
        // pauses the last screen.
        main.pause();

        activity = startWithFile("this is no list");
        // Content that is not a list shows fileIsCorrupted, and the list stays empty.
        assertEquals(activity.getString(R.string.fileIsCorrupted), dialogMessage());
        assertEquals(0, activity.m_timberList.length());
    }

    // ---- M18 notification permission ---------------------------------------------------------

    @Test
    public void notificationPermission_isRequestedOnCreate() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing else requested at start-up, the last permission request is
        // POST_NOTIFICATIONS.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void notificationPermission_afterDenialExplainsFirst() {
        // Once a rationale is due, the screen explains first: no request is made until the
        // explanation dialog is answered Yes.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.grantPermissionInfo), dialogMessage());

        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
