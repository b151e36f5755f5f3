/*
 * Exercises the main screen end to end under Robolectric. Each test sets preferences, starts
 * MainActivity through AppTestSupport, types into fields, clicks buttons or menu items and answers
 * dialogs. It then checks the in-memory timber list, the table rows, the JSON saved under "TList",
 * the statistics, and the ad and referral keys in ReferralPrefs. Dialog steps follow a fixed
 * order: click, idle so the dialog is posted, fill dialogInput, then answer. Settings changed
 * mid-test take effect only after the controller pauses and resumes the activity.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static timber.volume.calculator.timbervolumecalculator.AppTestSupport.*;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

/** The main screen's entry modes and the list jobs: add, tag, comment, delete, clear, statistics. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenListTest {

    /**
     * Robolectric keeps static fields between tests in the same sandbox, so the billing test state
     * and MainActivity's static tag are cleared here; otherwise one test's purchase or tag would
     * carry into the next.
     */
    @After
    public void resetStatics() {
        BillingClient.clearForTest();
        MainActivity.m_tag = "";
    }

    /**
     * A separate private preferences file where the app keeps its ad and referral times; tests
     * read LastAdsTime, AppInstallTime and LastReferralTime from it.
     */
    private static SharedPreferences referralPrefs() {
        return context().getSharedPreferences("ReferralPrefs", Context.MODE_PRIVATE);
    }

    /** The stand-in ad reports itself shown; showInterstitialAd then records the time. */
    private static boolean interstitialShown() {
        // Only the key's presence is tested, so any recorded time counts as an ad shown during
        // this test.
        return referralPrefs().contains("LastAdsTime");
    }

    private static EditText dialogInput() {
        // Returns the first EditText of the most recent dialog, or null when it has none; callers
        // use the result at once, so the dialog must already be showing, which is why they idle
        // first.
        return findEditText(latestDialog().getWindow().getDecorView());
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and the first
     * match in child order wins.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TimberItem item(MainActivity activity, int index) {
        // Reads the list's backing items directly, so index 0 is the first entry added.
        return activity.m_timberList.m_items.get(index);
    }

    private static int tableRows(MainActivity activity) {
        // Counts every child of the table, including the two rows present on an empty list; each
        // entry adds two more.
        return ((TableLayout) activity.findViewById(R.id.ListTableLayout)).getChildCount();
    }

    // ---- M1: live volume in the other entry modes ------------------------------------------

    @Test
    public void multipleAddModeShowsVolumeOfAllPiecesAndAddsOneStack() {
        metricCylindrical();
        setting(R.string.key_add_multiple_items_list, R.string.key_enabled);
        MainActivity activity = startMain().get();

        type(activity, R.id.lengthEditText2, "4");
        type(activity, R.id.diameterEditText2, "30");
        type(activity, R.id.numOfLogs_EditText, "3");
        // 3 x pi * 0.15^2 * 4 = 0.848 m3
        assertEquals("0.848", text(activity, R.id.volumenEditText));

        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals(1, activity.m_timberList.length());
        // The three pieces become one entry with m_count 3, so the list length stays 1 while
        // getTotalCount reports 3.
        assertEquals(3, item(activity, 0).m_count);
        assertEquals(3, activity.m_timberList.getTotalCount());
    }

    @Test
    public void circumferenceEntryIsConvertedToDiameter() {
        metricCylindrical();
        setting(R.string.entry_key, R.string.entry_circumference);
        MainActivity activity = startMain().get();

        addLog(activity, "4", "94.25"); // girth 94.25 cm = 30 cm diameter
        assertEquals("0.283", text(activity, R.id.volumenEditText));
        // The girth is stored as typed and the diameter is derived from it; 94.25 / π = 30.0007
        // cm, so only the prefix is checked to allow for its formatting.
        assertEquals("94.25", item(activity, 0).m_circumference);
        assertTrue(item(activity, 0).m_diameter.startsWith("30"));
    }

    @Test
    public void sawnWoodUsesLengthWidthAndThickness() {
        setting(R.string.Standard_key, R.string.standard_sawn_wood_value);
        setting(R.string.LenghtUnit_key, R.string.meters_value);
        MainActivity activity = startMain().get();

        // The three fields use different scales: 400 gives 4 m, 20 gives 0.2 m and 50 gives 0.05
        // m, so length and width are scaled by 0.01 and thickness by 0.001.
        type(activity, R.id.lengthSawnEditText, "400");
        type(activity, R.id.widthSawnEditText, "20");
        type(activity, R.id.thicknessEditText, "50");
        // 4 m x 0.2 m x 0.05 m
        assertEquals("0.040", text(activity, R.id.volumenEditText));

        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals("20", item(activity, 0).m_width);
        assertEquals("50", item(activity, 0).m_thickness);
        // Sawn entries keep width and thickness as typed and the volume as the three-decimal
        // display string.
        assertEquals("0.040", item(activity, 0).m_volume);
    }

    @Test
    public void averageDiameterLeavesOutBoardsWithoutDiameter() {
        metricCylindrical();
        setting(R.string.key_averageDiameter, true);
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        addLog(activity, "4", "30");
        // Switching the standard mid-list needs the pause and resume below, which makes the
        // activity read its settings again; the log already in the list stays.
        setting(R.string.Standard_key, R.string.standard_sawn_wood_value);
        controller.pause().resume();
        idle();
        type(activity, R.id.lengthSawnEditText, "400");
        type(activity, R.id.widthSawnEditText, "20");
        type(activity, R.id.thicknessEditText, "50");
        activity.findViewById(R.id.addButton).performClick();
        idle();

        // The totals text sits in the first cell of the table's first row.
        TextView totals = (TextView) ((ViewGroup) ((TableLayout) activity.findViewById(R.id.ListTableLayout)).getChildAt(0)).getChildAt(0);
        // Only the log has a diameter, so the average is 30.00; counting the board as 0 would have
        // given 15.00.
        assertTrue(totals.getText().toString(), totals.getText().toString().contains("\nΦ 30.00 "));
    }

    /** The row's background halfway through its flash is near the colour of the resource. */
    private static void assertFlashesColour(MainActivity activity, View row, int colorId, long halfMillis) {
        // Frames step 16 ms from t = 0 through halfMillis, so 150 runs 10 frames (160 ms) and 250
        // runs 16 frames (256 ms), just past the half point.
        for (long t = 0; t <= halfMillis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // one frame
        }
        int expected = activity.getColor(colorId);
        int shown = ((ColorDrawable) row.getBackground()).getColor();
        // Each 8-bit channel of the ARGB value (blue, green, red, then alpha) is compared within
        // 32, because a colour mid-animation is only near its target; the failure message shows
        // the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(shown), (expected >>> shift) & 0xFF, (shown >>> shift) & 0xFF, 32);
        }
    }

    @Test
    public void addedRowFlashesTheAddColourAndLongPressedRowTheEditColour() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so a flash can be seen halfway
        addLog(activity, "4", "30");
        TableLayout table = activity.findViewById(R.id.ListTableLayout);
        // Child 2 is the first entry's row, after the two fixed rows.
        assertFlashesColour(activity, table.getChildAt(2), R.color.colorOnAddRow, 150);

        // Half a second lets the add flash finish before the long press starts the edit flash on
        // the same row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        table.getChildAt(2).performLongClick();
        assertFlashesColour(activity, table.getChildAt(2), R.color.colorOnEditRow, 250);
    }

    @Test
    public void feetWithDoyleRoundedDownGivesWholeBoardFeet() {
        setting(R.string.Standard_key, R.string.standard_Doyle_rounded_down_value);
        setting(R.string.LenghtUnit_key, R.string.feet_value);
        MainActivity activity = startMain().get();

        // Worked: 8.5² = 72.25, and × 10/16 gives 45.16, floored to 45.
        addLog(activity, "10", "12.5"); // (12.5-4)^2 * 10/16 = 45.16, rounded down
        assertEquals("45", text(activity, R.id.volumenEditText));
        addLog(activity, "16", "20"); // (20-4)^2 * 16/16 = 256
        assertEquals("256", item(activity, 1).m_volume);
        // 45 + 256 = 301, so the total sums the already floored board-foot values.
        assertEquals(301.0, activity.m_timberList.getTotalVolume(), 1e-9);
    }

    @Test
    public void manualBarkAndRelativeRemovalReduceTheVolume() {
        metricCylindrical();
        setting(R.string.key_barkSettings, R.string.key_manual);
        setting(R.string.key_volumeRemovalSettings, R.string.key_relative);
        MainActivity activity = startMain().get();

        type(activity, R.id.editText_bark, "2");
        type(activity, R.id.editText_volumeRemoval_relative, "10");
        addLog(activity, "4", "32"); // 32 - 2 cm bark = 30 cm; 0.2827 m3 less 10 %
        // 0.28274 × 0.9 = 0.25447, shown as 0.254.
        assertEquals("0.254", text(activity, R.id.volumenEditText));
        assertEquals("2", item(activity, 0).m_bark);
        // The bark and removal inputs are kept on the item as typed strings.
        assertEquals("10", item(activity, 0).m_volumeRemovalRelative);
        assertEquals("0.254", item(activity, 0).m_volume);
    }

    // ---- M2/M4, M3: comment and tag prompts --------------------------------------------------

    @Test
    public void addWithLogCommentPutsTheCommentOnTheItem() {
        metricCylindrical();
        setting(R.string.key_LogComments, true);
        MainActivity activity = startMain().get();

        addLog(activity, "4", "30");
        assertEquals(0, activity.m_timberList.length()); // waits for the comment dialog
        dialogInput().setText("split end");
        // Confirming the comment is what finally creates the entry.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, activity.m_timberList.length());
        assertEquals("split end", item(activity, 0).m_comment);
        // The comment reaches the saved list as well as the in-memory one.
        assertTrue(prefs().getString("TList", "").contains("split end"));
    }

    @Test
    public void numberTagIsPrefilledIncrementedAndStored() {
        metricCylindrical();
        setting(R.string.key_LogTags, R.string.key_tagNumber);
        prefs().edit().putString(context().getString(R.string.key_logTagValue), "104").commit();
        MainActivity activity = startMain().get();

        addLog(activity, "4", "30");
        // The dialog is prefilled with the stored tag value plus one, so 104 gives 105.
        assertEquals("105", dialogInput().getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        addLog(activity, "5", "40");
        assertEquals("106", dialogInput().getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("105", item(activity, 0).m_tag);
        assertEquals("106", item(activity, 1).m_tag);
        // The last tag used, 106, is written back, so the next prefill would be 107.
        assertEquals("106", prefs().getString(context().getString(R.string.key_logTagValue), ""));
    }

    // ---- M5: N identical entries -------------------------------------------------------------

    @Test
    public void longPressAddWithNumberAddsNIdenticalEntries() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        type(activity, R.id.lengthEditText, "4");
        type(activity, R.id.diameterEditText, "30");

        // A long press on Add opens a count dialog instead of adding at once.
        activity.findViewById(R.id.addButton).performLongClick();
        idle();
        dialogInput().setText("3");
        answer(DialogInterface.BUTTON_POSITIVE);

        // Here N separate entries are created, unlike multiple-add mode's single entry with a
        // count.
        assertEquals(3, activity.m_timberList.length());
        for (TimberItem item : activity.m_timberList.m_items) {
            assertEquals("4", item.m_length);
            assertEquals("0.283", item.m_volume);
        }
        // Two fixed rows plus two per entry: 2 + 6 = 8.
        assertEquals(2 + 2 * 3, tableRows(activity));
    }

    @Test
    public void addNEntriesIgnoresCountsOutsideOneTo999() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        type(activity, R.id.lengthEditText, "4");
        type(activity, R.id.diameterEditText, "30");

        // Each pass reopens the count dialog with a long press and confirms a count of 0, then an
        // empty string; neither adds anything.
        for (String count : new String[]{"0", ""}) {
            activity.findViewById(R.id.addButton).performLongClick();
            idle();
            dialogInput().setText(count);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(0, activity.m_timberList.length());
    }

    // ---- M6, M7: delete last entry / last N --------------------------------------------------

    @Test
    public void deleteLastEntryRemovesTheLastRowAndShowsTheAd() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");

        activity.findViewById(R.id.removeLastButton).performClick();
        idle();
        String preview = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The confirmation message previews the last entry with its units, 5 m length and 40 cm
        // diameter, separated by a bar.
        assertTrue(preview, preview.contains("5 m  |  40 cm"));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, activity.m_timberList.length());
        assertEquals("4", item(activity, 0).m_length);
        // Two fixed rows plus the two rows of the remaining entry.
        assertEquals(2 + 2, tableRows(activity));
        // The saved JSON is parsed back with Gson to show the removal was stored, not only
        // displayed.
        assertEquals(1, new Gson().fromJson(prefs().getString("TList", ""), TimberList.class).length());
        assertTrue(interstitialShown()); // no licence: ads are on
    }

    @Test
    public void longPressDeleteRemovesTheLastNEntries() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        addLog(activity, "6", "50");

        activity.findViewById(R.id.removeLastButton).performLongClick();
        idle();
        // The count dialog removes entries from the end, so taking 2 of 3 leaves only the first.
        dialogInput().setText("2");
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, activity.m_timberList.length());
        assertEquals("4", item(activity, 0).m_length);
        assertEquals(1, new Gson().fromJson(prefs().getString("TList", ""), TimberList.class).length());
    }

    // ---- M8: clear list / delete packet ------------------------------------------------------

    @Test
    public void clearListEmptiesTheListAndResetsTheFileName() {
        metricCylindrical();
        // listFileName is stored before start so the activity loads it as the current list's name.
        prefs().edit().putString("listFileName", "forest_a").commit();
        MainActivity activity = startMain().get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        assertEquals("forest_a", activity.m_timberList_fileName);

        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, activity.m_timberList.length());
        // Clearing also drops the file name, so the next save is no longer tied to forest_a.
        assertEquals("", activity.m_timberList_fileName);
        assertEquals(2, tableRows(activity));
        assertEquals(0, new Gson().fromJson(prefs().getString("TList", ""), TimberList.class).length());
        // With nothing left to clear, the Clear button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clearAllButton).getVisibility());
        assertTrue(interstitialShown()); // the referral prompt is not due on a fresh install
    }

    @Test
    public void clearListOffersTheReferralInsteadOfTheAdWhenDue() {
        metricCylindrical();
        // installed four days ago; then three minutes pass in the app
        referralPrefs().edit().putLong("AppInstallTime", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).commit();
        MainActivity activity = startMain().get();
        // Advances the main looper clock three minutes so that time spent in the app passes before
        // the clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        addLog(activity, "4", "30");

        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);

        // The referral dialog replaces the ad: its refer button is present, the referral time is
        // recorded and no ad time is.
        assertNotNull(latestDialog().findViewById(R.id.btn_refer_now));
        assertTrue(referralPrefs().contains("LastReferralTime"));
        assertFalse(interstitialShown());
    }

    @Test
    public void clearInPacketModeDeletesThePacket() {
        metricCylindrical();
        setting(R.string.key_ListPacketsSettings, R.string.key_enabled);
        MainActivity activity = startMain().get();
        // Calls the spinner's add action directly; it opens a name dialog prefilled with 1.
        activity.m_listPacket_spinner.addNewItemToSpinner(); // the "+ Add" row
        idle();
        assertEquals("1", dialogInput().getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        addLog(activity, "4", "30");
        // The packet has been saved, since a fresh load from storage finds it.
        assertNotNull(ListPackets.loadList(context()).getPacket("1"));
        assertEquals(1, activity.m_timberList.length());

        activity.findViewById(R.id.clearAllButton).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);

        // Clearing in packet mode removes packet 1 from memory and from storage, empties the list
        // and leaves the spinner with no value.
        assertEquals(null, activity.m_listPackets.getPacket("1"));
        assertEquals(null, ListPackets.loadList(context()).getPacket("1"));
        assertEquals(0, activity.m_timberList.length());
        assertEquals("", activity.m_listPacket_spinner.getValue());
    }

    // ---- M13: work statistics and the reward box ---------------------------------------------

    @Test
    public void addsAndRemovesUpdateWorkStatistics() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        activity.findViewById(R.id.removeLastButton).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);

        // The statistics are read back from preferences, so these counts are the saved ones.
        TimberStatistics stats = TimberStatistics.loadFromSharedPreferences(context());
        assertEquals(1, stats.m_numOfLogs_per_day);
        assertEquals(1, stats.m_numOfLogs_lifetime);
        // Two adds and one removal leave one log: 0.283 + 0.628 − 0.628 = 0.283 m3 for the day.
        assertEquals(0.283, stats.m_volume_per_day, 1e-9);
    }

    @Test
    public void deleteAfterSwitchingToFeetTakesOnlyThatLogOffTheStatistics() {
        metricCylindrical();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");
        setting(R.string.LenghtUnit_key, R.string.feet_value);
        // Pause and resume apply the feet setting, which converts the remaining items.
        controller.pause().resume();
        idle();
        activity.findViewById(R.id.removeLastButton).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);

        TimberStatistics stats = TimberStatistics.loadFromSharedPreferences(context());
        assertEquals(1, stats.m_numOfLogs_per_day);
        // The deleted log's 22.19 ft3 is taken off as 22.19 × 0.0283168 = 0.6284 m3, so 0.911 −
        // 0.628 leaves 0.283.
        assertEquals(0.283, stats.m_volume_per_day, 0.001); // m3: 0.911 less 22.19 ft3
    }

    @Test
    public void rewardBoxAtAMilestoneLeadsToTheAd() {
        metricCylindrical();
        MainActivity activity = startMain().get();
        addLog(activity, "4", "30");
        addLog(activity, "4", "30");
        // After two logs no dialog is showing yet.
        assertFalse(latestDialog() != null && latestDialog().isShowing());
        addLog(activity, "4", "30"); // third log of the day: a milestone

        Dialog reward = latestDialog();
        // At the milestone the reward dialog shows with the niceJob heading, and the ad waits
        // until the dialog is dismissed.
        assertTrue(reward.isShowing());
        assertEquals(activity.getString(R.string.niceJob),
                ((TextView) reward.findViewById(R.id.text_dialog_heading)).getText().toString());
        assertFalse(interstitialShown());
        // Clicking the dialog's button closes it, and only then is the ad recorded.
        reward.findViewById(R.id.btn_dialog).performClick();
        idle();
        assertFalse(reward.isShowing());
        assertTrue(interstitialShown());
    }

    @Test
    public void rewardInCubicFeetIsCheckedAgainstEachPeriodsTable() {
        setting(R.string.Standard_key, R.string.standard_cylindrical_value);
        setting(R.string.LenghtUnit_key, R.string.feet_value);
        MainActivity activity = startMain().get();
        addLog(activity, "40", "34"); // 252 ft3: the month's first milestone is 200 ft3

        // Worked: 34 in = 1.4167 ft, and π × 0.7083² × 40 = 252.2 ft3, which passes the 200 ft3
        // step.
        TextView text = latestDialog().findViewById(R.id.text_dialog);
        // The message gives the period label, a colon, a newline, then the milestone reached (not
        // the logged volume) with the cubic unit.
        assertEquals(activity.getString(R.string.Statictics_this_month) + ":\n200 " + activity.m_volumeCalc.cubicUnitsStr(),
                text.getText().toString());
    }

    // ---- M15: units conversion and first-run defaults ----------------------------------------

    @Test
    public void switchingToFeetConvertsEveryItemAndRecalculates() {
        metricCylindrical();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        addLog(activity, "4", "30");
        addLog(activity, "5", "40");

        setting(R.string.LenghtUnit_key, R.string.feet_value); // as the settings screen stores it
        controller.pause().resume();
        idle();

        // Worked: 4 m / 0.3048 = 13.123 ft and 30 cm / 2.54 = 11.811 in, both kept to two
        // decimals.
        assertEquals("13.12", item(activity, 0).m_length);
        assertEquals("11.81", item(activity, 0).m_diameter);
        assertEquals("9.98", item(activity, 0).m_volume); // ft3 of a 13.12 ft x 11.81 in cylinder
        assertEquals("16.40", item(activity, 1).m_length);
        assertEquals("15.75", item(activity, 1).m_diameter);
        // Worked: π × (15.75/24)² × 16.40 = 22.19 ft3.
        assertEquals("22.19", item(activity, 1).m_volume);
        // The on-screen unit label follows the setting.
        assertEquals("ft", text(activity, R.id.metersTextView));
        // The converted values are saved as well.
        assertTrue(prefs().getString("TList", "").contains("13.12"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void firstRunInUsDefaultsToFeetAndDoyle() {
        // No preferences are set first, so starting the activity alone triggers the first-run
        // defaults for the en-US locale.
        startMain();

        assertEquals(context().getString(R.string.feet_value),
                prefs().getString(context().getString(R.string.LenghtUnit_key), null));
        assertEquals(context().getString(R.string.standard_Doyle_rounded_down_value),
                prefs().getString(context().getString(R.string.Standard_key), null));
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void firstRunInIndiaDefaultsToHoppusAndGivesAVolume() {
        MainActivity activity = startMain().get();

        // The en-IN locale also gets feet, but Hoppus as the standard.
        assertEquals(context().getString(R.string.feet_value),
                prefs().getString(context().getString(R.string.LenghtUnit_key), null));
        assertEquals(context().getString(R.string.standard_Hoppus),
                prefs().getString(context().getString(R.string.Standard_key), null));
        type(activity, R.id.lengthEditText, "10");
        type(activity, R.id.diameterEditText, "40");
        // The product 68.528 is shown rounded to two decimals.
        assertEquals("68.53", text(activity, R.id.volumenEditText)); // 40^2 * 10 * 0.004283 ft3
    }

    // ---- M19: back ---------------------------------------------------------------------------

    @Test
    public void backMovesTheTaskToTheBackground() {
        MainActivity activity = startMain().get();
        // The back press moves the task to the background rather than finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    // ---- M20: follow-ups on return -----------------------------------------------------------

    @Test
    public void returningFromStatisticsShowsTheAdWhenUnlicensed() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        // clickMenuItem goes through the activity's options-menu handling; the started intent is
        // captured rather than launched.
        shadowOf(activity).clickMenuItem(R.id.action_statistics);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), started.getComponent().getClassName());
        // No ad is shown on leaving; it comes only on return.
        assertFalse(interstitialShown());
        controller.pause().resume();
        // The follow-up runs on the main looper after resume, and 500 ms of looper time lets it
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(interstitialShown());
    }

    @Test
    public void returningFromStatisticsShowsNoAdWithAPlayPurchase() {
        buyProfessional(true);
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        // The purchase makes the licence turn ads off, so the same return path shows no ad.
        assertFalse(activity.m_licences.isAds());

        shadowOf(activity).clickMenuItem(R.id.action_statistics);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(interstitialShown());
    }

    @Test
    public void returningFromRatingTheAppOffersTheReferral() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        // The rate-app menu item first asks in a dialog.
        shadowOf(activity).clickMenuItem(R.id.action_rateApp);
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE); // "Yes"
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Confirming opens the market URI for the app's own package.
        assertEquals("market://details?id=timber.volume.calculator.timbervolumecalculator", started.getDataString());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // After the return, the most recent dialog is the referral one.
        Dialog referral = latestDialog();
        assertTrue(referral.isShowing());
        assertNotNull(referral.findViewById(R.id.btn_refer_now));
    }
}
