/*
 * Runs the options-menu file jobs on a MainActivity that holds logs added through AppTestSupport,
 * then checks the files written, the dialogs shown and the intents started. Lists are saved as
 * TimberList JSON under files/Documents/timberlog/<name>.timberlog, and reports are written as
 * .xls into the files folder, where rows() reads them back with Apache POI. The menu helper clicks
 * a menu item and idles, while inLatestDialog and choose work inside the newest dialog. Static
 * state shared across tests — FileProvider's root cache, LoadingWebView.html and
 * RecordingPrintManager.jobs — is cleared before and after every test.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The options menu's file jobs: save, save as, load, delete, share, report and print. */
@RunWith(RobolectricTestRunner.class)
public class MenuFilesTest {

    /**
     * FileProvider keeps the roots it read in a static map, which outlives the files folder of
     * one Robolectric test.
     */
    @Before
    @After
    public void forgetFileProviderRootsAndPrints() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Shadow fields are static and would otherwise keep the previous test's HTML and print
        // jobs.
        LoadingWebView.html = null;
        RecordingPrintManager.jobs.clear();
    }

    private MainActivity startWithTwoLogs() {
        // Each test starts with two logs: 4 m at 30 cm (0.283) and 5 m at 40 cm (0.628).
        AppTestSupport.metricCylindrical();
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.addLog(activity, "4", "30");
        AppTestSupport.addLog(activity, "5", "40");
        return activity;
    }

    private static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        AppTestSupport.idle();
    }

    private static File savedFile(MainActivity activity, String name) {
        // The path where the app saves a list under its name, inside the app's files folder.
        return new File(activity.getFilesDir(), "Documents/timberlog/" + name + ".timberlog");
    }

    private static TimberList readList(File file) throws IOException {
        try (FileReader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, TimberList.class);
        }
    }

    /** The first view of the type inside the newest dialog. */
    private static <T extends View> T inLatestDialog(Class<T> type) {
        return find(AppTestSupport.latestDialog().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Saves the list through the menu's name dialog under the typed name. */
    private static void saveAs(MainActivity activity, String typedName) {
        menu(activity, R.id.action_save);
        // The save dialog has a single name field; what is typed here replaces the default name.
        inLatestDialog(EditText.class).setText(typedName);
        // If the name is already taken, the positive answer opens an overwrite question instead of
        // saving.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the named entry of the open SimpleFileChooser. */
    private static void choose(String fileName) {
        ListView list = inLatestDialog(ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are compared as whole file names with their extension, such as
            // "first.timberlog".
            if (fileName.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                AppTestSupport.idle();
                return;
            }
        }
        // An entry that is not listed fails the test here instead of clicking a wrong row.
        throw new AssertionError(fileName + " is not listed in the file chooser");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first sheet's rows as the texts of their cells. */
    private static List<List<String>> rows(File xls) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        // HSSFWorkbook reads the binary .xls format. DataFormatter returns each cell's text as
        // displayed, so in the Romanian locale volumes come back with a decimal comma, as in
        // "0,196".
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            DataFormatter formatter = new DataFormatter();
            for (Row row : book.getSheetAt(0)) {
                List<String> values = new ArrayList<>();
                for (Cell cell : row) values.add(formatter.formatCellValue(cell));
                rows.add(values);
            }
        }
        return rows;
    }

    private static void addLogs(MainActivity activity, String length, String diameter, String count) {
        // Length, diameter and count fields of the multiple-add row, so one tap on Add creates one
        // entry with a count.
        AppTestSupport.type(activity, R.id.lengthEditText2, length);
        AppTestSupport.type(activity, R.id.diameterEditText2, diameter);
        AppTestSupport.type(activity, R.id.numOfLogs_EditText, count);
        activity.findViewById(R.id.addButton).performClick();
        AppTestSupport.idle();
    }

    /** Makes an app that handles the intent known to the package manager. */
    private static void canOpen(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "com.example.viewer.Main";
        // Adds an invented app that handles the intent, so the package manager resolves it.
        shadowOf(AppTestSupport.context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void saveWritesTheListAsJsonUnderTheCleanedName() throws IOException {
        MainActivity activity = startWithTwoLogs();

        menu(activity, R.id.action_save);
        EditText name = inLatestDialog(EditText.class);
        // The default name is four digits followed by four two-digit groups, joined by
        // underscores.
        assertTrue(name.getText().toString().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d"));
        // The slash and the colon are each replaced by an underscore, so the file is saved as
        // "yard_7_a".
        name.setText("yard/7:a");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        File file = savedFile(activity, "yard_7_a");
        assertTrue(file.exists());
        TimberList saved = readList(file);
        assertEquals(2, saved.length());
        assertEquals("40", saved.m_items.get(1).m_diameter);
        // The name used last is remembered in "listFileName".
        assertEquals("yard_7_a", AppTestSupport.prefs().getString("listFileName", ""));
    }

    @Test
    public void saveThatCannotWriteTellsTheUserAndLeavesTheListUnsaved() {
        MainActivity activity = startWithTwoLogs();
        // A folder is created at the file's own path, so writing the file fails.
        assertTrue(savedFile(activity, "yard").mkdirs());

        saveAs(activity, "yard");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.Error)));
        // Because the save failed, loading still warns that the list is not saved.
        menu(activity, R.id.action_load);
        assertEquals(activity.getString(R.string.warning_List_is_not_saved), message(AppTestSupport.latestDialog()));
    }

    @Test
    public void migrationOfOldFilesIsTriedAgainWhileAFileCannotBeMoved() throws IOException {
        // With write permission granted, the old folder on external storage is also looked at when
        // saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startWithTwoLogs();
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "Documents/timberlog");
        assertTrue(oldFolder.mkdirs());
        assertTrue(new File(oldFolder, "a.timberlog").createNewFile());
        assertTrue(savedFile(activity, "a").getParentFile().mkdirs());
        // "a.timberlog" now exists in both the old folder and the new one, so it can't be moved
        // over.
        assertTrue(savedFile(activity, "a").createNewFile());

        saveAs(activity, "b");
        assertTrue(new File(oldFolder, "a.timberlog").exists());
        // The old file stays where it was, and the migration flag in the activity's own
        // preferences stays false, so the move is tried again on a later save.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(activity.getString(R.string.MigrateSavedFiles_key), false));
    }

    @Test
    public void saveAgainUnderTheSameNameAsksBeforeOverwriting() throws IOException {
        MainActivity activity = startWithTwoLogs();
        saveAs(activity, "yard");
        AppTestSupport.addLog(activity, "6", "50");

        // Saving under a used name asks first: the file still holds 2 logs until Yes writes all 3.
        saveAs(activity, "yard");
        assertEquals(2, readList(savedFile(activity, "yard")).length());
        assertEquals(activity.getString(R.string.Overwrite_file), message(AppTestSupport.latestDialog()));

        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, readList(savedFile(activity, "yard")).length());
    }

    @Test
    public void saveAsOverwritesTheChosenFileAfterConfirmation() throws IOException {
        MainActivity activity = startWithTwoLogs();
        saveAs(activity, "first");
        AppTestSupport.addLog(activity, "6", "50");

        menu(activity, R.id.action_save_as);
        // Save as picks an existing file and asks before overwriting it; Yes writes the current
        // three logs.
        choose("first.timberlog");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(3, readList(savedFile(activity, "first")).length());
    }

    @Test
    public void loadAsksForTheUnsavedListThenReplacesItWithTheChosenFile() {
        MainActivity activity = startWithTwoLogs();
        saveAs(activity, "stored");
        AppTestSupport.addLog(activity, "6", "50");
        // The remembered name is changed to another file after a log was added, and loading warns
        // before anything is replaced.
        AppTestSupport.prefs().edit().putString("listFileName", "other").commit();

        menu(activity, R.id.action_load);
        assertEquals(activity.getString(R.string.warning_List_is_not_saved), message(AppTestSupport.latestDialog()));
        // Yes continues past the warning to the file chooser.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        choose("stored.timberlog");

        assertEquals(2, activity.m_timberList.length());
        // pi 0.15^2 4 + pi 0.2^2 5 = 0.911 m3
        assertEquals(0.911, activity.m_timberList.getTotalVolume(), 1e-9);
        assertEquals("stored", AppTestSupport.prefs().getString("listFileName", ""));
    }

    @Test
    public void deleteFileRemovesTheChosenFileAfterConfirmation() {
        MainActivity activity = startWithTwoLogs();
        saveAs(activity, "old");
        assertTrue(savedFile(activity, "old").exists());

        menu(activity, R.id.action_delete_file);
        choose("old.timberlog");
        // The chosen file is removed only after confirmation.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(savedFile(activity, "old").exists());
    }

    @Test
    public void shareSendsTheSpreadsheetAndTheTimberlogFile() throws IOException {
        MainActivity activity = startWithTwoLogs();

        menu(activity, R.id.action_share);
        inLatestDialog(EditText.class).setText("truck_12");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        // Sharing sends both files in one ACTION_SEND_MULTIPLE, with a subject that starts with
        // the list title.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.timberLogList) + ": "));
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both files are named after the typed name and are offered through the FileProvider
        // authority, which is the package name, under the "files" path.
        assertEquals(Arrays.asList(
                Uri.parse("content://timber.volume.calculator.timbervolumecalculator/files/truck_12.xls"),
                Uri.parse("content://timber.volume.calculator.timbervolumecalculator/files/truck_12.timberlog")), uris);
        assertEquals(2, readList(new File(activity.getFilesDir(), "truck_12.timberlog")).length());
        // A spreadsheet row holds item number, length, diameter and volume.
        assertTrue(rows(new File(activity.getFilesDir(), "truck_12.xls")).contains(Arrays.asList("2", "5", "40", "0.628")));
    }

    @Test
    @Config(qualifiers = "ro-rRO")
    public void shareInRomaniaSplitsMultiPieceEntriesAboveDiameter20() throws IOException {
        AppTestSupport.metricCylindrical();
        // The multiple-add row is switched on so that entries with a count can be made.
        AppTestSupport.setting(R.string.key_add_multiple_items_list, R.string.key_enabled);
        MainActivity activity = AppTestSupport.startMain().get();
        addLogs(activity, "4", "25", "3");
        addLogs(activity, "4", "20", "2");

        menu(activity, R.id.action_share);
        // Yes accepts the default name offered in the dialog.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The spreadsheet file is found through the last path segment of the first shared uri.
        List<List<String>> rows = rows(new File(activity.getFilesDir(), uris.get(0).getLastPathSegment()));
        // the 3 pieces of 25 cm become 3 rows of one piece each; the 2 pieces of 20 cm stay one row
        assertEquals(3, Collections.frequency(rows, Arrays.asList("1", "4", "25", "1", "0,196")));
        assertTrue(rows.contains(Arrays.asList("2", "4", "20", "2", "0,251")));
        // The split applies only to the shared sheet; the list on screen keeps its two entries.
        assertEquals(2, activity.m_timberList.length());
    }

    @Test
    public void shareOnSocialMediaCopiesTheChosenTextAndOpensTheShareChooser() {
        MainActivity activity = startWithTwoLogs();
        // Making ACTION_SEND for text/plain resolvable allows the share chooser to be started.
        canOpen(new Intent(Intent.ACTION_SEND).setType("text/plain"));

        menu(activity, R.id.share_on_social_media);
        RadioGroup choices = inLatestDialog(RadioGroup.class);
        assertEquals(2, choices.getChildCount());
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        String shown = message(AppTestSupport.latestDialog());
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // What the dialog shows is exactly what goes onto the clipboard.
        assertEquals(shown, copied);
        assertTrue(copied.startsWith(activity.getString(R.string.TimberOnSale)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose text begins with the copied text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(copied));
    }

    @Test
    public void shareOnSocialMediaGivesLengthAndDiameterRangesByValue() {
        AppTestSupport.metricCylindrical();
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.addLog(activity, "4", "12");
        AppTestSupport.addLog(activity, "10", "9");

        menu(activity, R.id.share_on_social_media);
        String shown = message(AppTestSupport.latestDialog());
        // Ranges are found by numeric value. As strings, "10" would sort before "4" and "9" after
        // "12", which would give different ends.
        assertTrue(shown, shown.contains("length 4-10m, diameter 9-12cm"));
    }

    @Test
    public void generateReportOpensTempXlsInASpreadsheetViewer() throws IOException {
        MainActivity activity = startWithTwoLogs();

        // The report goes to a temporary temp.xls and is opened at once.
        menu(activity, R.id.action_generate_report);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals(Uri.parse("content://timber.volume.calculator.timbervolumecalculator/files/temp.xls"), view.getData());
        // Read access to the uri is granted to the viewer through the intent flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(rows(new File(activity.getFilesDir(), "temp.xls")).contains(Arrays.asList("1", "4", "30", "0.283")));
    }

    @Test
    public void generateReportGivesLongSpeciesNamesWithTheSameStartASheetEach() throws IOException {
        MainActivity activity = startWithTwoLogs();
        AppTestSupport.addLog(activity, "6", "50");
        // The three species names are identical except for their last character, and each is
        // longer than a sheet name may be.
        for (int i = 0; i < 3; i++) activity.m_timberList.m_items.get(i).m_species = "Quercus robur, first grade sawlog " + "ABC".charAt(i);

        menu(activity, R.id.action_generate_report);

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(activity.getFilesDir(), "temp.xls")))) {
            // Four sheets for three species: the three species sheets plus one more.
            assertEquals(4, book.getNumberOfSheets());
            // The sheet name is cut to 29 characters and ends in "##", which makes 31, the longest
            // sheet name the .xls format allows.
            assertEquals("Quercus robur, first grade sa##", book.getSheetName(3));
        }
    }

    @Test
    public void generateReportWithoutAViewerOffersTheSheetsApp() {
        MainActivity activity = startWithTwoLogs();
        // With checkActivities on, startActivity fails for an intent nothing resolves, which is
        // how the missing spreadsheet viewer is reproduced.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent playPage = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets"));
        // Only the store page of a spreadsheet app can be opened; the neutral button leads there.
        canOpen(playPage);

        menu(activity, R.id.action_generate_report);
        assertEquals(activity.getString(R.string.noExcelProgram), message(AppTestSupport.latestDialog()));
        AppTestSupport.answer(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(playPage.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(shadows = {LoadingWebView.class, RecordingPrintManager.class})
    public void directPrintPrintsTheHtmlReportThroughAWebView() {
        MainActivity activity = startWithTwoLogs();

        // Direct printing builds an HTML report, loads it into a WebView and then prints it.
        menu(activity, R.id.action_directPrint);

        // The second log's row in the HTML has right-aligned length, diameter and volume cells.
        assertTrue(LoadingWebView.html.contains(">5</td><td align=\"right\">40</td><td align=\"right\">0.628<"));
        // The print job is named after the app, followed by " Document".
        assertEquals(Collections.singletonList(activity.getString(R.string.app_name) + " Document"), RecordingPrintManager.jobs);
    }

    /** A WebView whose page finishes loading as on a device, keeping the HTML it was given. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Runs the WebViewClient's page-load callbacks, which Robolectric's WebView does not
            // run when data is loaded. html keeps the loaded HTML for the test's check.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            html = data;
        }
    }

    /** The print service: records the jobs it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the job name is recorded. The document adapter is never asked to lay out or
            // write the pages.
            jobs.add(printJobName);
            return null;
        }
    }
}
