package timber.volume.calculator.timbervolumecalculator;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import timber.volume.calculator.timbervolumecalculator.AutoBark.BarkEditorActivity;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.SkipOpenAdsPreference;

/**
 * Main screen. Handles saving, loading and deleting lists as .timberlog JSON files, runtime
 * permission results, scan results and the rate, help and privacy links.
 */
public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>, PurchasesUpdatedListener {

    /**
     * These flags are set just before an action that may take the user out of this activity,
     * always together with openAdsDisable().
     */
    private boolean isReturningFrom_saveList_to_file = false;
    private boolean isReturningFrom_saveListAs_toFile = false;
    private boolean isReturningFrom_loadList_from_file = false;

    private boolean isReturningFrom_openRateApplication = false;

    public FirebaseAnalytics mFirebaseAnalytics;
    private SpeechHandler mSpeechHandler;

    private Menu m_optionMenu;

    /**
     * Static, so the value is shared by every instance and outlives recreation of the activity
     * while the process lives.
     */
    static String m_tag = "";  //Last scanned or entered log tag

    VolumeCalculator m_volumeCalc = null;
    TimberStatistics m_timberStatistics = null;

    public CCSpinnerBox m_listPacket_spinner = null;

    SawingProperties m_sawingProps = null;  //Remember user changes about sawing "checkbox + edittext"

    public TimberList m_timberList = new TimberList();
    String m_timberList_fileName = new String();
    /**
     * loadList_from_file() asks for confirmation before replacing the list while this is false.
     */
    boolean m_timberList_file_isSaved = false;  //file contents match the current list contents

    //List of the required actions that should be taken if some conversion parameter is updated (like unit - m/feet conversion):
    public enum ListActionRequired {
        /**
         * In updateList_data_and_gui(), any value other than None makes the list volumes be
         * recalculated before the GUI is refreshed.
         */
        None, MetersToFeet, FeetToMeters, RecalcVolume
    };

    /**
     * Called before each action that leaves the app or opens a file dialog.
     */
    void openAdsDisable() {
        new SkipOpenAdsPreference(this).set();
    }

    /**
     * Clears the preference only when it is set, so nothing is written when it is already clear.
     */
    void openAdsEnable() {
        SkipOpenAdsPreference preference = new SkipOpenAdsPreference(this);
        if (preference.get()) {
            preference.clear();
        }
    }

    /**
     * Tries the store app link first, then the web page; the toast shows only when both fail to
     * start.
     */
    void openRateApplication() {
        isReturningFrom_openRateApplication = true;

        openAdsDisable();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=timber.volume.calculator.timbervolumecalculator"));
        if (!MyStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=timber.volume.calculator.timbervolumecalculator"));
            if (!MyStartActivity(intent))
                Toast.makeText(this, getResources().getString(R.string.eror_cantOpenGooglePlay), Toast.LENGTH_SHORT).show();
        }
    }

    void downloadExcelApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets"));
        if (!MyStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets"));
            if (!MyStartActivity(intent))
                Toast.makeText(this, getResources().getString(R.string.eror_cantOpenGooglePlay), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so other activities can call it. When no app can take the chooser, the exception is
     * ignored and nothing is shown.
     */
    public static void sendAdvertiseMail(Activity activity) {
        String app_name = activity.getResources().getString(R.string.app_name);
        String msgText =  activity.getResources().getString(R.string.advertise_in_app_contact);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@timberlog-app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app_name);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgText);
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_email))); // Launch the email app
        } catch (ActivityNotFoundException ex) {
        }
    }

    void advertiseInTheApp() {
        MainActivity activity = this;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // POSITIVE is the Cancel button here and NEGATIVE the contact button, so the event
                // names read crossed against the constants.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Bundle params = new Bundle();
                        mFirebaseAnalytics.logEvent("ask_advertise_no", params);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        params = new Bundle();
                        mFirebaseAnalytics.logEvent("ask_advertise_yes", params);

                        sendAdvertiseMail(activity);
                        break;
                }
            }
        };

        View view = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(getResources().getString(R.string.action_advertise_in_app_content))
                .setPositiveButton(getResources().getString(R.string.Cancel), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.get_in_touch), dialogClickListener).show();
    }

    //Open "Would you like to rate the app?"
    void openRateApplication_msgBox() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in advertiseInTheApp(), POSITIVE is the "not really" button and NEGATIVE the
                // "yes" button.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Bundle params = new Bundle();
                        mFirebaseAnalytics.logEvent("ask_like_timberlog_no", params);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        params = new Bundle();
                        mFirebaseAnalytics.logEvent("ask_like_timberlog_yes", params);
                        openRateApplication();
                        break;
                }
            }
        };

        View view = findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // This code point lies above U+FFFF, so toChars() yields a surrogate pair and the new
        // String holds one symbol.
        builder.setMessage(getResources().getString(R.string.action_AskForRateApp) + " " + new String(Character.toChars(0x1F609)))
            .setPositiveButton(getResources().getString(R.string.NotReally), dialogClickListener)
            .setNegativeButton(getResources().getString(R.string.Yes), dialogClickListener).show();
    }


    void openPrivacyPolicyWindow() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.timberlog-app.example/privacy-policy"));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No web browser found to show the content!", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    void openPrivacyOptions() {
        // Dismissal and any form error are ignored.
        UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
            }
        });
    }

    void openHelpWindow() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.timberlog-app.example/"));
            startActivity(browserIntent);

            // Logged only after the browser has been started.
            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("help", params);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No web browser found to show the content!", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * The name and its preference are updated before the write, so they change even when the write
     * fails. Write errors are only printed and the caller is not told.
     */
    void saveFile(File jsonFile, String fileName) {
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("save_timberlog_file", params);

        m_timberList_fileName = fileName;
        saveFileName(this);

        try {
            FileOutputStream outputStream = new FileOutputStream(jsonFile);
            try {
                // Writes the whole list in one call. The finally block closes the stream even when
                // the write throws.
                outputStream.write(new Gson().toJson(m_timberList).getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks only when a regular file of that name exists; otherwise it saves straight away.
     */
    void saveFile_and_check_if_already_exists(File jsonFile, MainActivity cntx, String fileName) {
        if (jsonFile.exists() && ! jsonFile.isDirectory()) {
            AlertDialog alertDialog = new AlertDialog.Builder(cntx).create();
            alertDialog.setMessage(getResources().getString(R.string.Overwrite_file));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveFile(jsonFile, fileName);
                        } });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        } });
            alertDialog.show();
        } else {
            saveFile(jsonFile, fileName);
        }
    }

    /**
     * Does nothing when the file is missing or is a directory.
     */
    void ask_for_delete_file(File jsonFile, MainActivity cntx, String file_name) {
        if (jsonFile.exists() && ! jsonFile.isDirectory()) {
            AlertDialog alertDialog = new AlertDialog.Builder(cntx).create();
            alertDialog.setMessage(getResources().getString(R.string.Delete) + " " + file_name + ".timberlog?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            jsonFile.delete();
                        } });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        } });
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was cancelled and is ignored. Each code re-runs
        // the action that asked: 331 save, 332 report, 333 speech, 334 save as.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 331) {
                saveList_to_file();
            } else if (requestCode == 332) {
                generate_report();
            } else if (requestCode == 333) {
                mSpeechHandler.initIfEnabled();
            } else if (requestCode == 334) {
                saveListAs_toFile();
            }
        }
    }

    /**
     * Storage permission is requested only on API 23 to 32. It is granted at install below 23 and
     * treated as not needed from 33. Returns false while the request is pending, so the caller
     * must stop and wait for onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 33) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Moves each direct child of src into target under the same name, one at a time.
     */
    public Boolean moveFoldersFiles(File src, File target) {
        Boolean res = true;

        File[] fileOrDirectory = src.listFiles();
        for (int i = 0; i < fileOrDirectory.length; i++) {
            try {
                FileUtils.moveFile(fileOrDirectory[i], new File(target, fileOrDirectory[i].getName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * The source is the old folder under the external storage root. When it is missing, there is
     * nothing to move and the result counts as success.
     */
    private Boolean migrateSavedFiles_impl() {
        File srcFolder = new File(Environment.getExternalStorageDirectory(), timberlogFolderName());
        if (! srcFolder.exists()) return true;

        File dstFolder = new File (getStorageDirectory(), timberlogFolderName());
        if (! dstFolder.exists()) {
            dstFolder.mkdirs();
        }

        return moveFoldersFiles(srcFolder, dstFolder);
    }

    /**
     * Needed only on Q and later, and only until the done flag is stored in this activity's
     * private preferences.
     */
    private Boolean isMigrateSavedFilesRequired() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return false;

        return ! Boolean.valueOf(getPreferences(MODE_PRIVATE).getBoolean(getString(R.string.MigrateSavedFiles_key), false));
    }

    private void migrateSavedFilesDone() {
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        ed.putBoolean(getString(R.string.MigrateSavedFiles_key), true);
        ed.apply();
    }

    /**
     * Returns silently without the write permission, so the check runs again on the next file
     * action. The done flag is stored only when the move reports success.
     */
    private void migrateSavedFiles_check() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return;

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return;

        if (!isMigrateSavedFilesRequired()) return;

        Boolean ret = migrateSavedFiles_impl();

        Bundle params = new Bundle();
        params.putBoolean("migrate_result", ret);
        mFirebaseAnalytics.logEvent("migrate_saved_files", params);

        if (ret) {
            migrateSavedFilesDone();
        }
    }

    /**
     * From Q on, files go to the app's private files directory; below Q, to the external storage
     * root.
     */
    private File getStorageDirectory() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return getFilesDir();
        }
        else {
            return Environment.getExternalStorageDirectory();
        }


    }

    private String timberlogFolderName() {
        return filesDirGet() + File.separator + "timberlog";
    }

    /**
     * Request code 331 must match the branch in onRequestPermissionsResult.
     */
    void saveList_to_file() {  //Save displayed data to file
        if (! isStoragePermissionGranted(331)) return;

        migrateSavedFiles_check();

        File rootPath = new File(getStorageDirectory(), timberlogFolderName());
        if (! rootPath.exists()) {
            rootPath.mkdirs();
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.save));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setSelectAllOnFocus(true);

        // The default name uses hh, which is 12-hour with no am/pm marker, so 02:05 and 14:05 on
        // the same day give the same name.
        if (m_timberList_fileName.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_hh_mm");
            m_timberList_fileName = df.format(new Date());
        }

        // A non-empty packet name overrides both the previous file name and the date default.
        if (isListPackets()) {
            String spinner_str = m_listPacket_spinner.getValue();
            if ((spinner_str != null) && (! spinner_str.isEmpty())) {
                m_timberList_fileName = spinner_str;
            }
        }
        input.setText(m_timberList_fileName);

        alert.setView(input);

        final MainActivity activity = this;
        final AlertDialog dlg =  alert.create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        // An empty name closes the dialog without saving.
                        if (value.isEmpty()) return;

                        //Replace characters that are not allowed in file names
                        String chrs = "|\\?*<\":>+[]/'";
                        // Each listed character becomes an underscore, so "a/b:c" becomes "a_b_c".
                        // Spaces and dots are kept.
                        for (int i = 0; i < chrs.length(); i++) {
                            value = value.replace(Character.toString(chrs.charAt(i)), "_");
                        }

                        // Set only once the user has confirmed a non-empty name.
                        isReturningFrom_saveList_to_file = true;

                        openAdsDisable();

                        final File jsonFile = new File(rootPath, value + ".timberlog");
                        saveFile_and_check_if_already_exists(jsonFile, activity, value);
                    } });
        // Shows the keyboard at once so the proposed name can be edited.
        dlg.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlg.show();
    }

    /**
     * Request code 334 must match the branch in onRequestPermissionsResult.
     */
    void saveListAs_toFile() {
        if (! isStoragePermissionGranted(334)) return;

        migrateSavedFiles_check();

        File rootPath = new File(getStorageDirectory(), timberlogFolderName());
        if (! rootPath.exists()) {
            rootPath.mkdirs();
        }

        // Set before the chooser opens, so it is set even when the user cancels the chooser.
        isReturningFrom_saveListAs_toFile = true;

        openAdsDisable();

        SimpleFileChooser fileChooser = new SimpleFileChooser(this, rootPath, getStorageDirectory());
        fileChooser.setFileListener((target) -> { saveAsAsk(target.getAbsolutePath()); });
        fileChooser.setExtension("timberlog");
        fileChooser.showDialog();
    }

    void loadList_from_simpleFileChooser() {
        File rootPath = new File(getStorageDirectory(), timberlogFolderName());
        if (! rootPath.exists()) {
            rootPath.mkdirs();
        }

        SimpleFileChooser fileChooser = new SimpleFileChooser (this, rootPath, getStorageDirectory());
        fileChooser.setFileListener((target) -> { readTimberListFromFile(target.getAbsolutePath()); });
        fileChooser.setExtension("timberlog");
        fileChooser.showDialog();
    }

    /**
     * Loading would replace an unsaved list, so the user is asked first unless the current list is
     * saved.
     */
    void loadList_from_file() {  //Load a list from a file
        migrateSavedFiles_check();

        isReturningFrom_loadList_from_file = true;

        openAdsDisable();

        if (m_timberList_file_isSaved) {
            loadList_from_simpleFileChooser();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.warning_List_is_not_saved));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadList_from_simpleFileChooser();
                        } });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        } });
            alertDialog.show();
        }
    }

    void delete_file() {  //Delete a list by browsing through the file hierarchy
        migrateSavedFiles_check();

        File rootPath = new File(getStorageDirectory(), timberlogFolderName());
        if (! rootPath.exists()) {
            rootPath.mkdirs();
        }

        SimpleFileChooser fileChooser = new SimpleFileChooser(this, rootPath, getStorageDirectory());
        fileChooser.setFileListener((target) -> { deleteFileAsk(target.getAbsolutePath()); });
        fileChooser.setExtension("timberlog");
        fileChooser.showDialog();
    }

    /**
     * Keeps the text after the last '/' and removes every ".timberlog" in it, so
     * "/x/logs/a.timberlog" gives "a".
     */
    String getFileName_fromPath(String filePath) {
        String ret = filePath;
        int lastSlash = ret.lastIndexOf('/');
        if (lastSlash != -1) ret = ret.substring(lastSlash + 1);
        ret = ret.replace(".timberlog", "");
        return ret;
    }

    /**
     * Reads the whole file, appending "\n" after each line. Empty or unparsable content leaves
     * fileTimberList null. The toast then shows and the current list stays unchanged.
     */
    private void readTimberListFromFile(String filePath) {
        try {
            BufferedReader r = new BufferedReader(new FileReader(filePath));

            StringBuffer buf = new StringBuffer();
            String line;
            while ((line = r.readLine()) != null) {
                buf.append(line + "\n");
            }

            TimberList fileTimberList = null;
            Gson gson = new Gson();
            try {
                fileTimberList = gson.fromJson(buf.toString(), TimberList.class);
            }
            catch (IllegalStateException | JsonSyntaxException exception) {
            }

            if (fileTimberList == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_name) + ":\n" + getResources().getString(R.string.fileIsCorrupted), Toast.LENGTH_LONG).show();
                return;
            }

            // The list is replaced only after a successful parse. The GUI is refreshed before the
            // name is stored, so the next Save proposes the loaded name.
            m_timberList = fileTimberList;

            updateList_data_and_gui();

            updateButtonsVisibility();

            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("load_timberlog_file_from_browser", params);

            m_timberList_fileName = getFileName_fromPath(filePath);
            saveFileName(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void deleteFileAsk(String filePath) {
        ask_for_delete_file(new File(filePath), this, getFileName_fromPath(filePath));
    }

    void saveAsAsk(String filePath) {
        saveFile_and_check_if_already_exists(new File(filePath), this, getFileName_fromPath(filePath));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Sharing result: an event, with the current volume unit, is logged only for a
            // non-empty list. The result code is not checked.
            case 2 :
                if (m_timberList.length() != 0) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, (m_volumeCalc.m_units == VolumeCalculator.Units.Feet) ? "ft3" : "m3");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
                }
                break;  //Do nothing after sharing

            // Scan result: when the result is OK, data is read without a null check.
            case 3 :
                if (resultCode == Activity.RESULT_OK) {
                    String barcode = data.getStringExtra("barcodeValue");

                    m_tag = barcode;

                    // A volume of 100 is the top of ToneGenerator's 0 to 100 range.
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                    toneGen.startTone(93, 200);  //Play sound (after user scans the bark)

                    //Store the typed tag into a shared preferences
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit;
                    edit = sharedPref.edit();
                    edit.putString(getString(R.string.key_logTagValue), barcode);
                    // commit() writes synchronously, so the tag is stored before the add-tag
                    // dialog runs.
                    edit.commit();

                    alertDialogCallback_addTag(m_tag, false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Request code 333 must match the branch that calls mSpeechHandler.initIfEnabled(). Returns
     * false while the request is pending.
     */
    public boolean checkForVoicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                return true;

            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            }

            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 333);
            return false;
        }
        else {
            return true;
        }
    }

    public void startEditBarkActivity() {
        final Intent mainIntent = new Intent(this, BarkEditorActivity.class);
        startActivity(mainIntent);
    }

    public void openSettingsActivity() {
        final Intent i = new Intent(this, MyPreferencesActivity.class);
        startActivity(i);
    }

    /**
     * Order matters: preferences are read first and may require converting the list. Volumes are
     * recalculated before statistics are loaded and the GUI is updated, and calculate() runs last.
     */
    void updateList_data_and_gui() {
        ListActionRequired required = updateSharedPreferences();
        if (required != ListActionRequired.None) {
            reclaculateListVolumes(required);
        }

        m_timberStatistics = TimberStatistics.loadFromSharedPreferences(getApplicationContext());
        update_MainResults_units_GUI();
        update_MainResults_Num_GUI();
        calculate();
    }

    void updateShareSocialMediaIcon() {
        MenuItem menu_shareOnSocial_item = m_optionMenu.findItem(R.id.share_on_social_media);
        // Needs m_optionMenu to be set already. The item is hidden while the list is empty.
        menu_shareOnSocial_item.setVisible(! m_timberList.m_items.isEmpty());  //Hide "Share on social media" if the list is empty
    }

    void updateMenuItems() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_setSawnWood);
        // Returning here also skips updateShareSocialMediaIcon().
        if (menuItem == null) return;

        // Sawn wood hides the sawing menu item and switches sawing off if it was enabled.
        if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
            menuItem.setVisible(false);

            if ((m_sawingProps != null) && (m_sawingProps.isSawingEnabled)) {
                sawingCalcSet(this, false);
            }
        }
        else {
            menuItem.setVisible(true);
        }

        updateShareSocialMediaIcon();
    }

    private void showAdsAfterOnResume() {
        // The no-argument Handler posts to the calling thread's looper. The 500 ms delay lets
        // onResume finish first.
        new Handler().postDelayed(this::showInterstitialAd, 500);
    }

    private void askToReferFriendAfterOnResume() {
        new Handler().postDelayed(this::askToReferFriendAuto, 500);
    }

    private void thankUserForReferralAfterOnResume() {
        new Handler().postDelayed(this::thankUserForReferral, 500);
    }
}
