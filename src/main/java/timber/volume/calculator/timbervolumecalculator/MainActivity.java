/*
 * Drives the main measuring screen: the user enters log or board dimensions, and the volume is
 * calculated and appended to a timber list that is kept as JSON in default shared preferences.
 * Each field's text watcher calls calculate(), which passes the visible fields to the
 * VolumeCalculator and writes the formatted result into the volume field. addToList later copies
 * that text, together with the dimensions, into the TimberList, the LogListView rows, the totals,
 * the statistics and any list packets, and then saves them. Most settings are read again from
 * preferences on every call rather than cached, so changes made in other screens take effect as
 * soon as onResume reloads the list, spinners and units. Before starting another screen or app,
 * the code sets an isReturningFrom flag; the next onResume reads and resets these flags to choose
 * between a referral prompt and an interstitial ad.
 */
package timber.volume.calculator.timbervolumecalculator;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import timber.volume.calculator.timbervolumecalculator.AutoBark.BarkEditorActivity;
import timber.volume.calculator.timbervolumecalculator.AutoBark.DiameterBarkSpeciesList;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.MainActivitySpeciesHandler;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorage;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorageActivity;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MyFirebaseMessagingService;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.SkipOpenAdsPreference;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPacket;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPacketHandler;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferFriendMsgBox;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferralHelper;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ThankForReferralMsgBox;
import timber.volume.calculator.timbervolumecalculator.Report.DirectPrint;
import timber.volume.calculator.timbervolumecalculator.Report.PricesActivity;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.Report.ReportInfoActivity;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;
import timber.volume.calculator.timbervolumecalculator.Report.TimberReport;
import timber.volume.calculator.timbervolumecalculator.Report.html.HtmlDocument;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.DownloadFile;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.Utils;

public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>,  PurchasesUpdatedListener
{
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    /**
     * Characters that cannot appear in file names; saveList_to_file replaces the same set with
     * underscores, using its own local copy of the string.
     */
    private static final String ReservedChars = "|\\?*<\":>+[]/'";

    /**
     * Set in initAdsConsentInformation during onCreate. isPrivacyOptionsRequired dereferences it,
     * so the menu code that calls that method depends on onCreate having run first.
     */
    private ConsentInformation consentInformation;
    /**
     * Lets initializeMobileAdsSdk run once. It can be reached from the consent-form callback and
     * also directly at the end of initAdsConsentInformation, and getAndSet(true) lets only the
     * first caller through.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * These flags are set just before leaving for another screen or app.
     * checkIfReturningFromOtherActivitiesAndShowReferralOrAds reads each one in onResume, resets
     * it, and uses them together to decide what to show.
     */
    private boolean isReturningFrom_shareDataFile = false;
    private boolean isReturningFrom_directPrint = false;
    private boolean isReturningFrom_generate_report = false;
    private boolean isReturningFrom_statisticsActivity = false;
    private boolean isReturningFrom_saveList_to_file = false;
    private boolean isReturningFrom_saveListAs_toFile = false;
    private boolean isReturningFrom_loadList_from_file = false;
    private boolean isReturningFrom_openRateApplication = false;
    /**
     * This flag is public, unlike its siblings. When it is true at onResume, the user is thanked
     * for the referral instead of being shown an ad, and the flag is cleared.
     */
    public boolean isReturningFrom_referAFriendPositive = false;


    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity is started. A grant shows a short toast; a refusal shows a snackbar that offers
     * to ask again.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Toast.makeText(this, R.string.permissionGranted, Toast.LENGTH_SHORT).show();
                } else {
                    informUserAboutNotificationStatus();
                }
            });

    /**
     * The snackbar action launches the same permission request again, so the user can retry after
     * each refusal.
     */
    private void informUserAboutNotificationStatus() {
        Snackbar.make(findViewById(android.R.id.content), R.string.notificationsDisabled, Snackbar.LENGTH_LONG)
                .setAction(R.string.grantPermission, view -> requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)).show();
    }

    /**
     * Returns at once when notifications are already allowed. If the system says a rationale
     * should be shown, which is the case after an earlier refusal, the user first sees an
     * explanation whose OK button launches the request; otherwise the request is launched straight
     * away.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.grantPermissionInfo).setTitle(R.string.permissionRequest);
                builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    }
                });
                // No just closes the dialog without requesting, and nothing is stored, so the
                // rationale can appear again on the next start.
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else
            {
                // Directly ask for the permission
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Holds the link, email address and email text that getIntentData takes from a notification's
     * launch extras. Any of them may be null, and onStart checks each one before use.
     */
    class FirbaseCloudMessagingData
    {
        public String emailText;
        public String email;
        public String link;

        public FirbaseCloudMessagingData(String link, String email, String emailText) {
            this.emailText = emailText;
            this.email = email;
            this.link = link;
        }
    }
    /**
     * Non-null only from getIntentData until the next onStart, which acts on it once and sets it
     * back to null.
     */
    FirbaseCloudMessagingData mFirbaseCloudMessagingData = null;

    /**
     * Static, so the static showSplashScreenAd can read it without an instance.
     * initFirebaseRemoteConfig replaces it whenever the custom_ads parameter parses to non-null
     * data; until then it is an empty default object.
     */
    public static RemoteConfigData mRemoteConfigData = new RemoteConfigData();

    /**
     * Called once a tag has been typed or scanned. If comments are enabled, the comment dialog
     * opens next and carries the tag with it; otherwise one entry is added with the tag and an
     * empty comment.
     */
    @Override
    public void alertDialogCallback_addTag(String tag, Boolean isSpeechEntry)
    {
        if (isLogComments())
        {
            addComment(this, this, tag, isSpeechEntry);
        }
        else
        {
            addToList(this, 1, tag, "", isSpeechEntry);
        }
    }

    /**
     * Last step of the tag-then-comment chain; adds exactly one entry carrying both values.
     */
    @Override
    public void alertDialogCallback_addComment(String tag, String comment, Boolean isSpeechEntry)
    {
        addToList(this, 1, tag, comment, isSpeechEntry);
    }

    private SpeechHandler mSpeechHandler;
    /**
     * Dereferences mSpeechHandler, which exists only after onCreate has created it.
     */
    public boolean isSpeechRecognition()
    {
        return this.mSpeechHandler.isSpeechRecognizerEnabled();
    }

    private BillingClient mBillingClient;

    /**
     * Billing listener for purchase updates while this client is connected. Only an OK response
     * with a non-null list is handled, and each purchase is passed to
     * LicencesActivity.handlePurchase together with the shared m_licences.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                LicencesActivity.handlePurchase(purchase, mBillingClient, m_licences, this.getApplicationContext());
            }
        }
    }

    /**
     * Builds the billing client with this activity as the purchase listener. Once setup reports
     * OK, existing subscriptions are queried. A disconnect is ignored, so this code does not
     * reconnect.
     */
    void connectToGooglePlay()
    {
        mBillingClient = BillingClient.newBuilder(MainActivity.this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    // The BillingClient is ready. You can query purchases here.
                    checkForGooglePlayPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }
    /**
     * Queries subscription purchases asynchronously, and is also called from onResume so that
     * changes made in the store are picked up when the user returns.
     */
    void checkForGooglePlayPurchases()
    {
        if (mBillingClient != null)
        {
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener()
            {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                {
                    // A null list changes nothing. An empty list clears the Google Play purchases
                    // kept in m_licences before the loop, which then has nothing to process.
                    if (purchases == null) {
                        return;
                    }
                    if (purchases.isEmpty() == true) {
                        m_licences.clearGooglePlayPurchases();
                    }
                    for (Purchase purchase : purchases)
                        LicencesActivity.handlePurchase(purchase, mBillingClient, m_licences, getApplicationContext());
                }
            });
        }
    }

    /**
     * Null until an ad has loaded. It is set back to null once the ad is shown or loading fails.
     * showInterstitialAd and the reward branch in addToList both check it before use.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * The calculator shared by the whole screen, holding the current standard, units and decimals.
     * Field getters branch on its m_standard; reclaculateListVolumes and
     * generateShareOnSocialMediaText change its state temporarily and restore it.
     */
    VolumeCalculator m_volumeCalc = null;
    /**
     * Running day, week, month, year and lifetime totals. loadTimberStatistics rolls the periods
     * over; addToList and removeFromList add or subtract entries.
     */
    TimberStatistics m_timberStatistics = null;

    /**
     * Wrappers around the spinners, created in initSpinnersBoxes. The add path reads each one only
     * while its setting (isTreeSpecies, isTreeQuality, isTreeAssortiments, isListPackets) is on.
     */
    public CCSpinnerBox m_treeSpecies_spinner = null;
    public CCSpinnerBox m_quality_spinner = null;
    CCSpinnerBox m_assortiment_spinner = null;

    public CCSpinnerBox m_listPacket_spinner = null;


    /**
     * Created and loaded in onCreate and reloaded in onResume. Its isAds() result decides whether
     * interstitials and the reward dialog may appear.
     */
    Licences m_licences = null;
    /**
     * Set in onCreateOptionsMenu; updateShareSocialMediaIcon reads items from it.
     */
    private Menu m_optionMenu;
    SawingProperties m_sawingProps = null;  //Remember user changes about sawing "checkbox + edittext"
    LogListView m_logListView;      // Timber logs list
    public FirebaseAnalytics mFirebaseAnalytics;

    FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    private ReferralHelper referralHelper;

    /**
     * Table that gives a default bark value for a species and a diameter. It is loaded in
     * initDiameterBarkList and again in onResume, and autoUpdateBark reads it.
     */
    public DiameterBarkSpeciesList  mDiameterBarkSpeciesList = null;

    /**
     * The list on screen. loadList, importData and readTimberListFromFile replace the whole
     * object, so anything else holding the old reference, such as the selected packet, must be
     * re-pointed; loadListPackets does that.
     */
    public TimberList m_timberList = new TimberList();
    /**
     * Named packets, each with its own TimberList. In packet mode they are saved next to
     * m_timberList after every change.
     */
    public ListPackets m_listPackets = new ListPackets();
    /**
     * Name without extension, proposed by the save and share dialogs. When it is empty, those
     * dialogs fill in a yyyy_MM_dd_HH_mm name first.
     */
    String m_timberList_fileName = new String();
    /**
     * loadList_from_file reads this to warn before replacing a list that has unsaved changes.
     * Every add, removal and clear sets it to false.
     */
    boolean m_timberList_file_isSaved = false;  //file contents match the current list contents
    private int Position_PlainSaw;
    /**
     * Identifies the entry field that has focus or should get it. nextButtonGet defines the order
     * in which callers step through these values.
     */
    public enum   FocusedButton
    {
        LENGTH,
        DIAMETER,
        NUM_OF_ITEMS,
        WIDTH,
        THICKNESS,
        NOT_DEFINED
    }
    /**
     * Updated by each entry field's text watcher and focus listener; gui_refocus moves focus back
     * to the field it names.
     */
    FocusedButton m_focusedButton = FocusedButton.LENGTH;
    /**
     * Static, so the static addTag can read and update it. updateSharedPreferences restores it
     * from the stored last tag, and each tag dialog proposes the next value after it.
     */
    static String m_tag = "";  //Last scanned or entered log tag

    Vibrator vibrator;

    /**
     * Request codes for runtime permission requests. onRequestPermissionsResult maps each one back
     * to the action that asked for the permission and reruns that action after a grant.
     */
    final int REQUEST_SAVE_LIST_TO_FILE;
    final int REQUEST_GENERATE_REPORT;
    final int REQUEST_AUDIO_PERMISSION_RESULT;
    final int REQUEST_SAVE_LIST_AS_TO_FILE;

    /**
     * Assigns the four request codes 331 to 334; they must stay distinct for
     * onRequestPermissionsResult to tell the requests apart.
     */
    public MainActivity() {
        super();
        REQUEST_SAVE_LIST_TO_FILE = 331;
        REQUEST_GENERATE_REPORT = 332;
        REQUEST_AUDIO_PERMISSION_RESULT = 333;
        REQUEST_SAVE_LIST_AS_TO_FILE = 334;
    }
    /**
     * Text from the last confirmation of the add/remove-several dialog, parsed there as the count.
     */
    String m_Text = "";

    /**
     * Pairs the total as a number with the same value formatted by m_volumeCalc.getVolumeStr;
     * getTotalVolume fills in both.
     */
    public class Volume
    {
        String volume_str = "";
        public double volume_double = 0.0;
    }

    /**
     * Tag entry mode. logType maps the stored preference string to one of these values and returns
     * Off for anything it does not recognise.
     */
    enum LogType {
        Off, Number, Text, Barcode
    }

    //List of the required actions that should be taken if some conversion parameter is updated (like unit - m/feet conversion):
    public enum ListActionRequired {
        /**
         * updateSharedPreferences returns this from m_volumeCalc.load(). Any value other than None
         * makes updateList_data_and_gui convert or recalculate every stored item.
         */
        None, MetersToFeet, FeetToMeters, RecalcVolume
    };

    /**
     * Outcome of importData. handleImportedFile turns every value except DataFileLoaded into a
     * dialog, and returns true only for DataFileLoaded.
     */
    enum ImportResult {
        DataFileLoaded,
        NotValidLicence,
        LicenceSuccessfullyAdded,
        LicenceAlreadyExists,
        FileCorrupted
    }

    /**
     * Matches a recognised phrase case-insensitively against species names, then quality names,
     * then assortment names, then "Bark <number>", then the Delete word. The first match acts and
     * returns true, so a word that is both a species and a quality always selects the species.
     * False means nothing matched.
     */
    public boolean executeCommand(String command)
    {
        if (isTreeSpecies())
        {
            for(String commandItem : this.m_treeSpecies_spinner.getData().values)
            {
                if (commandItem.equalsIgnoreCase(command))
                {
                    this.m_treeSpecies_spinner.setSelection(commandItem);
                    return true;
                }
            }
        }
        if (isTreeQuality())
        {
            for(String commandItem : this.m_quality_spinner.getData().values)
            {
                if (commandItem.equalsIgnoreCase(command))
                {
                    this.m_quality_spinner.setSelection(commandItem);
                    return true;
                }
            }
        }
        if (isTreeAssortiments())
        {
            for(String commandItem : this.m_assortiment_spinner.getData().values)
            {
                if (commandItem.equalsIgnoreCase(command))
                {
                    this.m_assortiment_spinner.setSelection(commandItem);
                    return true;
                }
            }
        }
        if (this.isBark())
        {
            // Splits on runs of whitespace. For example, the Bark word followed by "2.5" gives two
            // items and sets the bark field to "2.5", while a non-numeric second word fails
            // Double.valueOf and falls through to the Delete check.
            String[] commandItems = command.split("\\s+");
            if (commandItems.length > 1)
            {
                if (getResources().getString(R.string.Bark).equalsIgnoreCase(commandItems[0]))
                {
                    try
                    {
                        final String barkString = commandItems[1];
                        // The parsed value is not used further; the parse only confirms that the
                        // second word is a number before the original text is written into the
                        // bark field.
                        Double barkItem = Double.valueOf(barkString);
                        barkStringSet(barkString);
                        return true;
                    }
                    catch(NumberFormatException e)
                    {
                        //  Not a number: the command is not a bark value.
                    }

                }
            }
        }
        // Removes the last entry, then confirms by speech when speech feedback is on, or otherwise
        // by a notification sound.
        if (getResources().getString(R.string.Delete).equalsIgnoreCase(command))
        {
            removeLastEntry(this);
            if (this.mSpeechHandler.isSpeechRecognizer_speechFeedback())
            {
                String itemDeleted = getResources().getString(R.string.LastItemWasDeleted);
                mSpeechHandler.speak(itemDeleted);
            }
            else
            {
                mSpeechHandler.playNotification_deleted();
            }

            return true;
        }
        return false;
    }

    /**
     * Records the field and moves focus to it at once.
     */
    public void focusButton(FocusedButton in_button)
    {
        m_focusedButton = in_button;
        gui_refocus();
    }
    /**
     * Gives the field that follows in_button. Sawn wood goes length → width → thickness, then the
     * count field if multiple add is on, then back to length. Round wood goes length → diameter,
     * then the count field if multiple add is on, then back to length. Combinations with no case,
     * such as DIAMETER for sawn wood, give LENGTH.
     */
    public FocusedButton nextButtonGet(FocusedButton in_button)
    {
        FocusedButton resultButton = FocusedButton.LENGTH;
        if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
        {
            switch (in_button)
            {
                case LENGTH:
                    resultButton = FocusedButton.WIDTH;
                    break;
                case WIDTH:
                    resultButton = FocusedButton.THICKNESS;
                    break;
                case THICKNESS:
                    if (isMultipleAdd())
                    {
                        resultButton = FocusedButton.NUM_OF_ITEMS;
                    }
                    else
                    {
                        resultButton = FocusedButton.LENGTH;
                    }
                    break;
                case DIAMETER:
                    break;
                case NUM_OF_ITEMS:
                    resultButton = FocusedButton.LENGTH;
                    break;
            }
        }
        else
        {
            switch (in_button)
            {
                case LENGTH:
                    resultButton = FocusedButton.DIAMETER;
                    break;
                case DIAMETER:
                    if (isMultipleAdd())
                    {
                        resultButton = FocusedButton.NUM_OF_ITEMS;
                    }
                    else
                    {
                        resultButton = FocusedButton.LENGTH;
                    }
                    break;
                case NUM_OF_ITEMS:
                    resultButton = FocusedButton.LENGTH;
                    break;
            }
        }
        return resultButton;
    }

    /**
     * True for the field whose entry completes an item. That is the count field, or, with multiple
     * add off, the last dimension: thickness for sawn wood, diameter for round wood. Fields of the
     * other mode always give false.
     */
    public boolean isAddVolumeToList(FocusedButton in_button)
    {
        if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
        {
            switch (in_button)
            {
                case THICKNESS:
                    if (isMultipleAdd())
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                case NUM_OF_ITEMS:
                    return true;
                case WIDTH:
                case LENGTH:
                case DIAMETER:
                default:
                    return false;
            }
        }
        else
        {
            switch (in_button)
            {
                case DIAMETER:
                    if (isMultipleAdd())
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                case NUM_OF_ITEMS:
                    return true;
                case LENGTH:
                case WIDTH:
                case THICKNESS:
                default:
                    return false;
            }
        }
    }

    /**
     * Writes value into the view that in_button stands for in the current layout. Round wood has
     * separate single-entry and multiple-add views, so the same button maps to different views.
     * Combinations with no view, such as DIAMETER for sawn wood or the count with multiple add
     * off, write nothing. Each setText fires that field's watcher, which recalculates.
     */
    public void buttonValueSet(FocusedButton in_button, String value)
    {
        if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
        {
            switch (in_button)
            {
                case LENGTH:
                {
                    EditText editText = findViewById(R.id.lengthSawnEditText);
                    editText.setText(value);
                    break;
                }
                case WIDTH:
                {
                    EditText editText = findViewById(R.id.widthSawnEditText);
                    editText.setText(value);
                    break;
                }
                case THICKNESS:
                {
                    EditText editText = findViewById(R.id.thicknessEditText);
                    editText.setText(value);
                    break;
                }
                case NUM_OF_ITEMS:
                {
                    EditText editText = findViewById(R.id.numOfLogsSawn_EditText);
                    editText.setText(value);
                    break;
                }
                case DIAMETER:
                    break;
            }
        }
        else
        {
            if (isMultipleAdd())
            {
                switch (in_button)
                {
                    case LENGTH:
                    {
                        EditText editText = findViewById(R.id.lengthEditText2);
                        editText.setText(value);
                        break;
                    }
                    case NUM_OF_ITEMS:
                    {
                        EditText editText = findViewById(R.id.numOfLogs_EditText);
                        editText.setText(value);
                        break;
                    }
                    case DIAMETER:
                    {
                        EditText editText = findViewById(R.id.diameterEditText2);
                        editText.setText(value);
                        break;
                    }
                }
            }
            else
            {
                switch (in_button)
                {
                    case LENGTH:
                    {
                        EditText editText = findViewById(R.id.lengthEditText);
                        editText.setText(value);
                        break;
                    }
                    case DIAMETER:
                    {
                        EditText editText = findViewById(R.id.diameterEditText);
                        editText.setText(value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins the visible dimension fields with single spaces in entry order. For example, length 4,
     * diameter 30 and count 2 give "4 30 2". addToList speaks this text when speech feedback is
     * on.
     */
    public String log_speechTextGet()
    {
        String itemText;
        if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
        {
            EditText lengthEditText = findViewById(R.id.lengthSawnEditText);
            EditText widthEditText = findViewById(R.id.widthSawnEditText);
            EditText thicknessEditText = findViewById(R.id.thicknessEditText);
            itemText = lengthEditText.getText().toString() + " " +
                    widthEditText.getText().toString() + " " +
                    thicknessEditText.getText().toString();
            if (isMultipleAdd())
            {
                itemText += (" " + ((EditText) findViewById(R.id.numOfLogsSawn_EditText)).getText().toString());
            }
        }
        else
        {
            if (isMultipleAdd())
            {
                EditText lengthEditText = findViewById(R.id.lengthEditText2);
                EditText diameterEditText = findViewById(R.id.diameterEditText2);
                EditText numberEditText = findViewById(R.id.numOfLogs_EditText);
                itemText = lengthEditText.getText().toString() + " " +
                        diameterEditText.getText().toString() + " " +
                        numberEditText.getText().toString();
            }
            else
            {
                EditText lengthEditText = findViewById(R.id.lengthEditText);
                EditText diameterEditText = findViewById(R.id.diameterEditText);
                itemText = lengthEditText.getText().toString() + " " +
                        diameterEditText.getText().toString();
            }
        }
        return itemText;
    }

    /**
     * Used by onCreate only when no imported file has already supplied the list.
     */
    void initLogList()
    {
        m_timberList = new TimberList();
    }

    /**
     * Must run after m_volumeCalc has been created, because the view is given that calculator.
     */
    void initLogArrayGUI()
    {
        m_logListView = new LogListView(this, m_volumeCalc);
    }

    /**
     * Adds a watcher that recalculates on every change and marks this field as focused. Diameter
     * fields pass doUpdateBark so the automatic bark value is refreshed first. The focus listener
     * set here replaces any earlier one on the view, because a view keeps a single
     * OnFocusChangeListener.
     */
    void initEditText_onTextChange(EditText editText, final FocusedButton in_button, boolean doUpdateDiameterBark)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Bark is updated first so that calculate() uses the bark value that belongs to
                // the new diameter.
                if (doUpdateDiameterBark)
                {
                    autoUpdateBark();
                }
                calculate();
                m_focusedButton = in_button;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    m_focusedButton = in_button;
                }
            }
        });
    }

    /**
     * Works only in automatic bark mode. It looks up the bark for the selected species (an empty
     * name when species are off) and the current diameter text, then writes the result into
     * whichever bark field is active; that write triggers the bark field's watcher and a
     * recalculation.
     */
    public void autoUpdateBark()
    {
        if (isBark_auto())
        {
            EditText barkEditText = editTextBarkGet();

            String selectedTree;
            if (isTreeSpecies())
            {
                selectedTree = this.m_treeSpecies_spinner.getValue();
            }
            else
            {
                selectedTree = "";
            }
            EditText diameterEditText = this.diameterEditTextGet();
            final String diameterString = diameterEditText.getText().toString();
            String defaultBarkPercent = this.mDiameterBarkSpeciesList.getBark(selectedTree, diameterString);
            barkEditText.setText(defaultBarkPercent);
        }
    }

    /**
     * When the field loses focus, a non-empty value is stored under sharedPrefId, but only when
     * the field belongs to the current mode: the assortment bark field saves while assortments are
     * on, the other one while they are off. Both bark fields use "shared_preff_bark", so one
     * stored value serves whichever is active.
     */
    void init_EditText_onFocusChange_saveToSharedPrefs(EditText editText, String in_sharedPrefId, Boolean in_isAssortiment)
    {
        final String sharedPrefId = in_sharedPrefId;
        final Boolean isAssortiment = in_isAssortiment;
        final MainActivity activity = this;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    Boolean isTreeAssortiments = activity.isTreeAssortiments();
                    if ( (   isAssortiment ==  true) && (isTreeAssortiments == true))
                    {
                        EditText editText = (EditText)v;
                        String value = editText.getText().toString();
                        if (!value.isEmpty())
                        {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putString(sharedPrefId, value);
                            editor.commit();
                        }
                    }
                    if ( (isAssortiment == false) && (isTreeAssortiments == false))
                    {
                        EditText editText = (EditText)v;
                        String value = editText.getText().toString();
                        if (!value.isEmpty())
                        {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putString(sharedPrefId, value);
                            editor.commit();
                        }
                    }
                }
            }
        });
    }

    /**
     * When nothing is stored, the field keeps whatever text the layout gave it.
     */
    void load_EditText_from_sharedPrefs(EditText editText, String in_sharedPrefId)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String value = prefs.getString(in_sharedPrefId, "");
        if (!value.isEmpty())
        {
            editText.setText(value);
        }
    }

    /**
     * A click on any part of the bark row opens the bark editor, but only in automatic mode. In
     * manual mode the click does nothing extra and the field is typed into.
     */
    void initBarkField(View barkField)
    {
        final MainActivity activity = this;
        barkField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(activity.isBark_auto())
                {
                    activity.startEditBarkActivity();
                }
            }
        });
    }

    /**
     * The layout has two bark rows: one inside the assortment group (ids ending in _s) and one
     * inside the species/quality group. The _s views are used while assortments are on.
     * editTextBarkGet and textViewBarkUnitsGet follow the same rule.
     */
    LinearLayout linearLayoutBark()
    {
        LinearLayout barkEditText;
        if (isTreeAssortiments())
        {
            barkEditText = findViewById(R.id.linearLayout_bark_s);
        }
        else
        {
            barkEditText = findViewById(R.id.linearLayout_bark);
        }
        return barkEditText;
    }
    EditText editTextBarkGet()
    {
        EditText barkEditText;
        if (isTreeAssortiments())
        {
            barkEditText = findViewById(R.id.editText_bark_s);
        }
        else
        {
            barkEditText = findViewById(R.id.editText_bark);
        }
        return barkEditText;
    }

    EditText editTextRelativeRemovalVolumeGet()
    {
        return findViewById(R.id.editText_volumeRemoval_relative);
    }



    TextView textViewBarkUnitsGet()
    {
        TextView barkEditText;
        if (isTreeAssortiments())
        {
            barkEditText = findViewById(R.id.textView_bark_units_s);
        }
        else
        {
            barkEditText = findViewById(R.id.textView_bark_units);
        }
        return barkEditText;
    }

    /**
     * Same as the three-argument version without the bark refresh; the relative-removal field uses
     * it.
     */
    void initEditText_onTextChange(EditText editText, final FocusedButton in_button)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                calculate();
                m_focusedButton = in_button;
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
            {
                m_focusedButton = in_button;
            }
        });
    }

    /**
     * Wires every entry field, including those in hidden layouts, so switching between single,
     * multiple-add and sawn entry needs no rewiring later. Only the two round-wood diameter fields
     * refresh automatic bark.
     */
    void initEditTextsGUI()
    {
        boolean doUpdateBark = false;

        // ---------------------------------------------------------------------------------
        EditText editText = findViewById(R.id.lengthEditText);
        initEditText_onTextChange(editText, FocusedButton.LENGTH, doUpdateBark);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.diameterEditText);
        initEditText_onTextChange(editText, FocusedButton.DIAMETER,true);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.lengthEditText2);
        initEditText_onTextChange(editText, FocusedButton.LENGTH, doUpdateBark);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.diameterEditText2);
        initEditText_onTextChange(editText, FocusedButton.DIAMETER,true);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.numOfLogs_EditText);
        initEditText_onTextChange(editText, FocusedButton.NUM_OF_ITEMS, doUpdateBark);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.lengthSawnEditText);
        initEditText_onTextChange(editText, FocusedButton.LENGTH, doUpdateBark);

        editText = findViewById(R.id.widthSawnEditText);
        initEditText_onTextChange(editText, FocusedButton.WIDTH, doUpdateBark);

        editText = findViewById(R.id.thicknessEditText);
        initEditText_onTextChange(editText, FocusedButton.THICKNESS, doUpdateBark);

        editText = findViewById(R.id.numOfLogsSawn_EditText);
        initEditText_onTextChange(editText, FocusedButton.NUM_OF_ITEMS, doUpdateBark);

        // Bark sawlogs
        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.editText_bark_s);
        initEditText_onTextChange(editText, FocusedButton.DIAMETER, doUpdateBark);
        // This runs after initEditText_onTextChange, so its focus listener replaces the one that
        // would mark DIAMETER as focused; focus on this field only triggers saving.
        init_EditText_onFocusChange_saveToSharedPrefs(editText,"shared_preff_bark",true);
        // The watcher is already attached, so restoring the stored text also triggers a
        // calculation.
        load_EditText_from_sharedPrefs(editText,"shared_preff_bark");



        LinearLayout barkField_s = findViewById(R.id.linearLayout_bark_s);
        View label = findViewById(R.id.textView_bark_s);
        View textView_units = findViewById(R.id.textView_bark_units_s);
        initBarkField(label);
        initBarkField(textView_units);
        initBarkField(barkField_s);
        initBarkField(editText);



        // Bark Pulpwood logs
        // ---------------------------------------------------------------------------------

        editText = findViewById(R.id.editText_bark);
        // The same wiring for the bark field in the species/quality group. It shares the
        // preference key with the assortment field, but saves only while assortments are off.
        initEditText_onTextChange(editText, FocusedButton.DIAMETER, doUpdateBark);
        init_EditText_onFocusChange_saveToSharedPrefs(editText,"shared_preff_bark",false);
        load_EditText_from_sharedPrefs(editText,"shared_preff_bark");
        LinearLayout barkField = findViewById(R.id.linearLayout_bark);
        label = findViewById(R.id.textView_bark);
        textView_units = findViewById(R.id.textView_bark_units);
        initBarkField(label);
        initBarkField(textView_units);
        initBarkField(barkField);
        initBarkField(editText);

        // Relative removal volume
        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.editText_volumeRemoval_relative);
        // Relative removal changes the volume like bark does, so it is grouped with DIAMETER for
        // focus.
        initEditText_onTextChange(editText, FocusedButton.DIAMETER);
    }

    /**
     * @param dateField  To check if a date, like a day or 30 minutes, is the same as last, use {@link Calendar#DATE} or {@link
     *                   Calendar#MINUTE}
     */
    boolean isNew(String key, int dateField)
    {
        // Returns true, and stores the current time under key, when no time is stored yet, when
        // the chosen calendar field differs from the stored time's, or when at least one unit of
        // that field has passed since then. For example, with DAY_OF_YEAR and a stored time on the
        // same day of the year one year earlier, the fields are equal but more than a day has
        // passed, so the result is still true.
        Calendar date = Calendar.getInstance();
        int currentField = date.get(dateField);
        long millis = date.getTimeInMillis();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastTimeMillis = prefs.getLong(key, 0);
        date.setTimeInMillis(lastTimeMillis);
        int lastField = date.get(dateField);
        // One unit after the last time: from then on the same field value is a later period.
        date.add(dateField, 1);

        // lastTimeMillis == 0 is the getLong default, meaning the key was never written.
        if (lastTimeMillis == 0 || lastField != currentField || millis >= date.getTimeInMillis())
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, millis);
            editor.commit();
            return true;
        }
        else
        {
            return false;
        }
    }



    /**
     * Adds minusMonths to the current month and formats the result as two-digit month and
     * four-digit year. Negative values go back and cross year boundaries: -1 in month 01 of year Y
     * gives {"12", Y-1}.
     */
    public static String[] getMonthYear(int minusMonths)
    {
        String[] monthYear = new String[2];
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, minusMonths);
        Date curTime = cal.getTime();
        SimpleDateFormat month_date = new SimpleDateFormat("MM", Locale.getDefault());
        monthYear[0] = month_date.format(curTime);
        SimpleDateFormat yearDate = new SimpleDateFormat("yyyy", Locale.getDefault());
        monthYear[1] = yearDate.format(curTime);

        return monthYear;
    }
    public static String[] getMonthYear()
    {
        return getMonthYear(0);
    }

    /**
     * Repairs and rolls over the stored statistics. It fills in an empty month and year, raises
     * yearly and lifetime totals that are below the shorter period's, and resets each period that
     * isNew reports as changed. A month rollover first archives the finished month in m_logger.
     * The result is saved when anything changed, and a new year always leads to a save.
     */
    void loadTimberStatistics() {
        boolean hasChanged = false;

        m_timberStatistics = TimberStatistics.loadFromSharedPreferences(getApplicationContext());
        if(m_timberStatistics.m_month.isEmpty()) {
            String[] month_year = getMonthYear();
            m_timberStatistics.m_month = month_year[0];
            m_timberStatistics.m_year  = month_year[1];
            hasChanged = true;
        }

        // A year can never hold fewer logs than its month. For example, 12 logs this month with 10
        // this year sets the year to 12 logs with the month's volume.
        if(m_timberStatistics.m_numOfLogs_per_year < m_timberStatistics.m_numOfLogs_per_month) {
            m_timberStatistics.m_numOfLogs_per_year = m_timberStatistics.m_numOfLogs_per_month;
            m_timberStatistics.m_volume_per_year = m_timberStatistics.m_volume_per_month;
            hasChanged = true;
        }

        // Lifetime is raised to the year's values in the same way.
        if(m_timberStatistics.m_numOfLogs_lifetime < m_timberStatistics.m_numOfLogs_per_year) {
            m_timberStatistics.m_numOfLogs_lifetime = m_timberStatistics.m_numOfLogs_per_year;
            m_timberStatistics.m_volume_lifetime = m_timberStatistics.m_volume_per_year;
            hasChanged = true;
        }

        // Each isNew call runs on every load and also stamps the current time under its own key,
        // so every period is checked and recorded once per call.
        if(isNew("StatisticsDay", Calendar.DAY_OF_YEAR)) {
            m_timberStatistics.resetDay();
            hasChanged = true;
        }

        if(isNew("StatisticsWeek", Calendar.WEEK_OF_YEAR)) {
            m_timberStatistics.resetWeek();
            hasChanged = true;
        }

        // The finished month is archived under the stored month and year, which are read before
        // being replaced with the current ones below.
        if(isNew("StatisticsMonth", Calendar.MONTH)) {
            m_timberStatistics.m_numOfLogs_previous_month = m_timberStatistics.m_numOfLogs_per_month;
            m_timberStatistics.m_volume_previous_month = m_timberStatistics.m_volume_per_month;
            m_timberStatistics.m_logger.pushBack(m_timberStatistics.m_volume_per_month, m_timberStatistics.m_numOfLogs_per_month, m_timberStatistics.m_month, m_timberStatistics.m_year);

            String[] month_year = getMonthYear();
            m_timberStatistics.m_month = month_year[0];
            m_timberStatistics.m_year  = month_year[1];

            m_timberStatistics.resetMonth();
            hasChanged = true;
        }

        // A new year resets without setting hasChanged, but the else-if means the save below still
        // runs.
        if(isNew("StatisticsYear", Calendar.YEAR)) {
            m_timberStatistics.resetYear();
        } else if(!hasChanged) {
            return;
        }

        TimberStatistics.saveToSharedPreferences(getApplicationContext(), m_timberStatistics);
    }
    /**
     * Remove-last and clear-all are hidden while the list is empty, then the speech buttons update
     * their own state.
     */
    public void updateButtonsVisibility() {
        ImageButton clearAllButton  = (ImageButton) findViewById(R.id.clearAllButton);
        ImageButton removeLastButton  = (ImageButton) findViewById(R.id.removeLastButton);

        if( m_timberList.length() == 0) {
            removeLastButton.setVisibility(View.INVISIBLE);
            clearAllButton.setVisibility(View.INVISIBLE);
        }
        else {
            removeLastButton.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.VISIBLE);
        }

        /** update buttons for speech recognizer **/
        mSpeechHandler.updateGUI_buttons();


    }

    public VolumeCalculator.CalculationType calculationType()
    {
        return calculationType(this);
    }
    /**
     * The sawn-wood standard takes precedence over the entry preference. Otherwise circumference
     * is chosen only when the entry preference equals the circumference value; a missing or any
     * other value means diameter.
     */
    public static VolumeCalculator.CalculationType calculationType(Activity activity)
    {
        SharedPreferences sPreferences= android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        String standard = sPreferences.getString(activity.getString(R.string.Standard_key), null);
        if( standard != null )
        {
            if( standard.equals(activity.getString(R.string.standard_sawn_wood_value)) ) {
                return VolumeCalculator.CalculationType.Sawn_wood;
            }
        }

        String value = sPreferences.getString(activity.getString(R.string.entry_key), null);
        if( value == null )
            return VolumeCalculator.CalculationType.Diameter;

        if( value.equals(activity.getString(R.string.entry_circumference)) )
            return VolumeCalculator.CalculationType.Circumference;

        return VolumeCalculator.CalculationType.Diameter;
    }

    /**
     * Reads the fields that are visible for the current mode and asks m_volumeCalc for a formatted
     * volume, which goes into the volume field. addToList later copies that text instead of
     * recalculating, so the volume field has to be current whenever an add happens.
     */
    public void calculate() {

        VolumeCalculator.CalculationType calculationType = calculationType();

        String length = itemLengthGet();
        String diameterOrCircumference = itemDiameterOrCircumferenceOrWidthGet();
        String thickness = itemThicknessGet();

        int itemsNum = itemsNumGet();

        String bark = "";
        // Bark applies only to round wood, and relative removal only when that mode is on; in
        // other cases empty strings are passed.
        if( isBark() && calculationType != VolumeCalculator.CalculationType.Sawn_wood )
            bark = barkStringGet();

        String removalVolume = "";
        if(isVolumeRemoval_relative())
            removalVolume = relativeRemovalVolumeStringGet();

        Boolean roundedBeforeMultiply = false;
        // Rounding before multiplying is asked for only when more than one piece is entered.
        if(itemsNum > 1)
            roundedBeforeMultiply = multipleAdd_roundBeforeMultiply();

        String calculatedVolume = m_volumeCalc.calculateStr(calculationType, length, diameterOrCircumference, thickness, itemsNum, bark, removalVolume, roundedBeforeMultiply);

        EditText volumeEditText = (EditText) findViewById(R.id.volumenEditText);
        volumeEditText.setText(calculatedVolume, TextView.BufferType.EDITABLE);
    }

    /** text size in pixels, relative to the screen width **/
    public float getTextSize_px_depends_onScrollView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Scales text to a fixed fraction of the screen width; a 1080-pixel-wide screen gives
        // about 42 px. Dialog inputs use three times this value and dialog buttons 1.6 times.
        return displayMetrics.widthPixels * 0.03888889f;
    }

    /**
     * Besides storing the name, this marks the list as saved, so loadList_from_file skips its
     * warning until the next change.
     */
    void saveFileName(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("listFileName", m_timberList_fileName).apply();
        m_timberList_file_isSaved = true;
    }

    /**
     * At start-up the restored list counts as saved under the last stored name.
     */
    void loadFileName() {
        m_timberList_fileName = PreferenceManager.getDefaultSharedPreferences(this).getString("listFileName", "");
        m_timberList_file_isSaved = true;
    }

    /**
     * The list is stored as JSON under "TList". Empty or unparseable text leaves a new empty list:
     * Gson returns null for empty input, and parse errors are caught and turned into null.
     */
    void loadList() {
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("TList", "");
        Gson gson = new Gson();
        try {
            m_timberList = gson.fromJson(json, TimberList.class);
        } catch (IllegalStateException | JsonSyntaxException e) {
            m_timberList = null;
        }

        if(m_timberList == null)
            m_timberList = new TimberList();
    }

    /**
     * "TList" holds the selected packet's list, so after a reload the selected packet takes the
     * screen's list and the two stay one list.
     */
    void loadListPackets() {
        m_listPackets = ListPackets.loadList(this);
        // getPacket returns null when the selected name has no packet; the list then stays
        // unattached to any packet.
        ListPacket selectedPacket = m_listPackets.getPacket(m_listPacket_spinner.getValue());
        if (selectedPacket != null)
            selectedPacket.m_timberList = m_timberList;
    }

    /**
     * The number is summed by the list and the text is formatted with the current decimals of
     * m_volumeCalc.
     */
    public Volume getTotalVolume() {
        Volume volume = new Volume();
        volume.volume_double = m_timberList.getTotalVolume();
        volume.volume_str   = m_volumeCalc.getVolumeStr(volume.volume_double);
        return volume;
    }

    /**
     * Converts the formatted total into the locale's form through TimberReport.toLocal; the share
     * texts and the email subject use this form.
     */
    public String getTotalVolume_locale() {
        return TimberReport.toLocal(getTotalVolume().volume_str);
    }

    /**
     * Each branch calls clearFocus before requestFocus, so the field receives focus again even if
     * it already had it. In round wood, NUM_OF_ITEMS falls back to the single-entry diameter field
     * when multiple add is off, because no count field is visible then.
     */
    public void gui_refocus()
    {
        if(m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
            if(m_focusedButton == FocusedButton.LENGTH) {
                EditText edit = (EditText) findViewById(R.id.lengthSawnEditText);
                edit.clearFocus();
                edit.requestFocus();
            }
            else if(m_focusedButton == FocusedButton.WIDTH) {
                EditText edit = (EditText) findViewById(R.id.widthSawnEditText);
                edit.clearFocus();
                edit.requestFocus();
            }
            else if(m_focusedButton == FocusedButton.THICKNESS) {
                EditText edit = (EditText) findViewById(R.id.thicknessEditText);
                edit.clearFocus();
                edit.requestFocus();
            }
            else if(m_focusedButton == FocusedButton.NUM_OF_ITEMS) {
                EditText edit = (EditText) findViewById(R.id.numOfLogsSawn_EditText);
                edit.clearFocus();
                edit.requestFocus();
            }
        }
        else {

            if(m_focusedButton == FocusedButton.LENGTH) {
                EditText edit = (EditText) findViewById(R.id.lengthEditText);

                if(isMultipleAdd() == true)
                    edit = (EditText) findViewById(R.id.lengthEditText2);

                edit.clearFocus();
                edit.requestFocus();
            }
            else if(m_focusedButton == FocusedButton.DIAMETER) {
                EditText edit = (EditText) findViewById(R.id.diameterEditText);

                if(isMultipleAdd() == true)
                    edit = (EditText) findViewById(R.id.diameterEditText2);

                edit.clearFocus();
                edit.requestFocus();
            }
            else if(m_focusedButton == FocusedButton.NUM_OF_ITEMS) {
                EditText edit = (EditText) findViewById(R.id.diameterEditText2);

                if(isMultipleAdd() == true)
                    edit = (EditText) findViewById(R.id.numOfLogs_EditText);

                edit.clearFocus();
                edit.requestFocus();
            }
        }
    }

    /**
     * Also refocuses the current field as a side effect. An entry is accepted only when the
     * length, the first dimension and the computed volume are non-empty and the count is at least
     * 1; thickness is not checked here.
     */
    public boolean isAddToListValid()
    {
        String length               = itemLengthGet();
        String diameterOrWidth      = itemDiameterOrCircumferenceOrWidthGet();
        String volume               = ((EditText) findViewById(R.id.volumenEditText)).getText().toString();

        gui_refocus();


        if( volume.isEmpty() || diameterOrWidth.isEmpty() || length.isEmpty() || itemsNumGet() < 1 )
            return false;

        return true;
    }

    /**
     * Returns the length from the field visible in the current mode: the sawn-wood field, the
     * multiple-add field or the single-entry field.
     */
    String itemLengthGet() {
        if( calculationType() == VolumeCalculator.CalculationType.Sawn_wood ) {
            EditText editText = (EditText) findViewById(R.id.lengthSawnEditText);
            return editText.getText().toString();
        }
        EditText editText = (EditText) findViewById(R.id.lengthEditText);
        if( isMultipleAdd() ) {
            editText = (EditText) findViewById(R.id.lengthEditText2);
        }
        return editText.getText().toString();
    }

    /**
     * The multiple-add layout has its own diameter field; this returns the one that is visible.
     */
    EditText diameterEditTextGet() {
        EditText editText = (EditText) findViewById(R.id.diameterEditText);
        if( isMultipleAdd() ) {
            editText = (EditText) findViewById(R.id.diameterEditText2);
        }
        return editText;
    }

    /**
     * In sawn mode the second value is the width, and callers pass it where diameter or
     * circumference would go.
     */
    String itemDiameterOrCircumferenceOrWidthGet() {
        if( calculationType() == VolumeCalculator.CalculationType.Sawn_wood ) {
            EditText editText = (EditText) findViewById(R.id.widthSawnEditText);
            return editText.getText().toString();
        }

        return diameterEditTextGet().getText().toString();
    }

    String itemThicknessGet() {
        EditText editText = (EditText) findViewById(R.id.thicknessEditText);
        return editText.getText().toString();
    }
    String relativeRemovalVolumeStringGet() {
        return editTextRelativeRemovalVolumeGet().getText().toString();
    }

    String barkStringGet() {
        return editTextBarkGet().getText().toString();
    }
    /**
     * Also recalculates, so setting bark by a spoken command updates the volume at once.
     */
    void  barkStringSet(String value) {
        editTextBarkGet().setText(value);
        calculate();
    }

    /**
     * Returns 1 when multiple add is off. Otherwise it parses the count field and falls back to 1
     * for empty or non-numeric text: "" gives 1 and "7" gives 7, while "0" gives 0, which makes
     * isAddToListValid fail.
     */
    int itemsNumGet() {
        String numOfItems = "";
        if(isMultipleAdd()) {
            if( calculationType() == VolumeCalculator.CalculationType.Sawn_wood ) {
                EditText editText = (EditText) findViewById(R.id.numOfLogsSawn_EditText);
                numOfItems = editText.getText().toString();
            }
            else {
                EditText editText = (EditText) findViewById(R.id.numOfLogs_EditText);
                numOfItems = editText.getText().toString();
            }
        }
        else
            return 1;

        Integer itemsNum = 1;
        try {
            itemsNum = Integer.parseInt(numOfItems);
        } catch(NumberFormatException e) { }

        return itemsNum;
    }
    void vibrate(long vibrateTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, any running vibration is cancelled first.
            vibrator.cancel();
            vibrator.vibrate(VibrationEffect.createOneShot(vibrateTime, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before API 26 the duration in milliseconds is passed directly.
            vibrator.vibrate(vibrateTime);
        }
    }
    /**
     * 150 ms for an add and 400 ms for a removal.
     */
    void vibrateOnAdd() {
        vibrate(150);
    }
    void vibrateOnRemove() {
        vibrate(400);
    }
    /**
     * Adds numOfAdditions identical entries built from the visible fields and the volume text
     * already in the volume field. It then refreshes the rows and the total, saves the list and
     * packets, updates statistics, may show a reward, and gives speech or sound feedback for
     * spoken entries.
     */
    public void addToList(final Context context, int numOfAdditions, String volume_logTag, String volume_comment, Boolean isSpeechEntry)
    {
        // Returns without any message when the entry is incomplete; the check also refocuses the
        // current field.
        if(!isAddToListValid())
            return;

        m_timberList_file_isSaved = false;
        vibrateOnAdd();

        String length = itemLengthGet();

        String circumference = "";
        String diameter = "";
        String width = "";
        String thickness = "";

        VolumeCalculator.CalculationType calculationType = calculationType();

        // Each mode stores different fields. Circumference entries also store the diameter derived
        // from the circumference, and sawn wood stores width and thickness and leaves diameter
        // empty.
        if( calculationType == VolumeCalculator.CalculationType.Diameter ) {
            diameter = itemDiameterOrCircumferenceOrWidthGet();
        }
        else if( calculationType == VolumeCalculator.CalculationType.Sawn_wood ) {
            width = itemDiameterOrCircumferenceOrWidthGet();
            thickness = itemThicknessGet();
        }
        else {
            circumference = itemDiameterOrCircumferenceOrWidthGet();
            diameter = VolumeCalculator.circumference_to_diameter(circumference);
        }

        int num_of_pieces = itemsNumGet();

        String calculatedVolume = ((EditText) findViewById(R.id.volumenEditText)).getText().toString();

        String qualifier              = "";
        String treeSpecies            = "";
        String assortiment            = "";
        String bark                   = "";
        String relativeVolumeRemoval  = "";

        if(isTreeQuality())
            qualifier = m_quality_spinner.getValue();

        if(isTreeSpecies())
            treeSpecies = m_treeSpecies_spinner.getValue();

        if(isTreeAssortiments())
            assortiment = m_assortiment_spinner.getValue();

        // The selected packet remembers the quality last used in it, but only when both quality
        // and packets are on.
        if(!qualifier.isEmpty() && isListPackets() ) {
            String listPacketName = m_listPacket_spinner.getValue();
            ListPacket listPacket_item = m_listPackets.getPacket(listPacketName);
            if(listPacket_item != null) {
                listPacket_item.selectedQualitySet(qualifier);
            }
        }

        if(isBark()) {
            String bark_str = editTextBarkGet().getText().toString();
            double bark_double = TimberReport.toDouble(bark_str);
            // Bark of 0.01 or less is stored as empty: "0" and "0.005" are left out, while "0.5"
            // is kept exactly as typed.
            if(bark_double > 0.01) {
                bark = bark_str;
            }
        }

        if(isVolumeRemoval_relative()) {
            String removalVolume_str = editTextRelativeRemovalVolumeGet().getText().toString();
            double removalVolume_double = TimberReport.toDouble(removalVolume_str);
            // Relative removal follows the same 0.01 threshold as bark.
            if(removalVolume_double > 0.01) {
                relativeVolumeRemoval = removalVolume_str;
            }
        }

        int num_of_pieces_added = 0;
        int num_of_additions = numOfAdditions;

        // Each pass adds a separate item with the same values. num_of_pieces_added counts pieces,
        // not items; for example, 3 additions with a count of 2 give 6.
        while(num_of_additions > 0) {

            TimberItem item = m_timberList.addToList(circumference, diameter,
                    width, thickness, bark,
                    length, calculatedVolume, qualifier,
                    treeSpecies, num_of_pieces,
                    volume_logTag, volume_comment,
                    m_volumeCalc.m_standard,
                    assortiment, relativeVolumeRemoval);

            m_logListView.addValuesToRow(item, true, isMultipleAdd(), calculationType());
            num_of_additions--;
            num_of_pieces_added += num_of_pieces;
        }

        /** write to  TextView **/
        Volume m3 = getTotalVolume();
        // The total shows the volume together with the piece count across all items.
        m_logListView.setTotalValue(m3, isMultipleAdd(), m_timberList.getTotalCount());

        /** save the list**/
        TimberList.saveList(context, m_timberList);
        // In packet mode the selected packet shares this list object, so saving the packets also
        // stores the new entries.
        if(isListPackets())
            ListPackets.saveList(this, m_listPackets);

        updateButtonsVisibility();

        /** update statistics **/

        double volume = 0.0;
        // The statistics volume is the entry's volume text multiplied by the number of additions;
        // for example, "0.25" added twice counts as 0.5. A non-numeric volume skips the statistics
        // and the reward, but the speech feedback below still runs.
        try {
            volume = numOfAdditions * Double.parseDouble(calculatedVolume);
            TimberStatistics.Reward reward = m_timberStatistics.addLogs(context, volume, num_of_pieces_added, m_volumeCalc.cubicUnits());

            /** show reward message **/
            if(reward.value != 0) {
                if(m_licences.isAds()) {
                    if(mInterstitialAd != null) {
                        RewardMsgBox rewardMsgBox = new RewardMsgBox();

                        String msg = TimberReport.getRewardText(this, reward, m_volumeCalc.cubicUnitsStr());

                        rewardMsgBox.showDialog(this, getResources().getString(R.string.niceJob), msg);
                    }
                }
            }
        } catch (NumberFormatException nfe) { }

        /** speak **/
        if(isSpeechEntry) {
            // Spoken entries are confirmed by reading the entered values back, or by a success
            // sound when speech feedback is off.
            if (mSpeechHandler.isSpeechRecognizer_speechFeedback()) {
                String textToSpeech = log_speechTextGet();
                mSpeechHandler.speak(textToSpeech);
            } else {
                mSpeechHandler.playNotification_success();
            }
        }
    }


    /**
     * Asks for a number from 1 to 999: input is limited to three digits and checked again on
     * confirmation. Adding runs the normal add path that many times, so with tags or comments on,
     * each pass opens its own dialog. Removing deletes that many of the last entries and saves.
     */
    public void addOrRemoveMultipleItems(Boolean isAdd, Boolean isSpeechEntry) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        String resourceName = getResources().getString(R.string.Number);
        if( isAdd == false )
            resourceName = getResources().getString(R.string.DeleteLastAdded);

        builderSingle.setTitle(resourceName);

        // Starts at "1" with the text selected, so typing replaces it.
        final EditText input = new EditText(this);
        // Specify the type of input expected; this sets the input method as well
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSelectAllOnFocus(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize_px_depends_onScrollView() * 3);
        input.setGravity(Gravity.CENTER);
        input.setText("1");
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3)
        });

        builderSingle.setView(input);

        final AlertDialog dialogA = builderSingle.create();

        resourceName = getResources().getString(R.string.Add);
        if( isAdd == false )
            resourceName = getResources().getString(R.string.Delete);

        dialogA.setButton(AlertDialog.BUTTON_POSITIVE, resourceName, new DialogInterface.OnClickListener() {
            MainActivity m = MainActivity.this;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text = input.getText().toString();

                try {
                    int number = Integer.parseInt(m_Text);
                    // Zero, out-of-range and non-numeric input is ignored without a message.
                    if(number > 0 && number < 1000) {

                        if(isAdd == true) {
                            while (number > 0) {
                                if (isLogTags()) {
                                    addTag(m.logTagsType(), m, m, isSpeechEntry);
                                } else if(isLogComments()) {
                                    addComment(m, m, "", isSpeechEntry);
                                } else {
                                    addToList(m, 1, "", "", isSpeechEntry);
                                }
                                number--;
                            }
                        } else {
                            // Removal saves here because removeFromList itself does not save.
                            removeFromList(number);
                            /** save the list**/
                            TimberList.saveList(MainActivity.this, m_timberList);
                            if(isListPackets())
                                ListPackets.saveList(MainActivity.this, m_listPackets);

                            updateButtonsVisibility();
                        }
                    }

                } catch(NumberFormatException nfe) { }
            }
        });

        dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // show the keyboard
        dialogA.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button dialog_btn_pos= dialogA.getButton(DialogInterface.BUTTON_POSITIVE);
                dialog_btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize_px_depends_onScrollView() * 1.6f);
            }
        });
        dialogA.show();
    }

    /**
     * Increments the number formed by all digits in the string and puts it back where those digits
     * appear together: "A12" gives "A13", "99" gives "100", and "0012" gives "13". A string
     * without digits, or with more digits than a long can hold, comes back unchanged. When the
     * digits are separated, as in "1a2", the joined "12" does not occur in the string and nothing
     * changes.
     */
    public static String incrementValue(String inputString) {
        String string_without_long = inputString.replaceAll("[^0-9]", "");
        try {
            Long long_number = Long.parseLong(string_without_long);
            long_number++;
            String long_number_str = Long.toString(long_number);

            inputString = inputString.replace(string_without_long, long_number_str);

        } catch (NumberFormatException nfe) {
        }
        return inputString;
    }
    /**
     * In barcode mode the scanner opens and onActivityResult does the rest. In number and text
     * modes a dialog is prefilled with the last tag incremented: after "T7" it proposes "T8". On
     * Add, the text becomes the new last tag, is stored in preferences and is passed to the
     * callback, which adds the entry or first asks for a comment.
     */
    public static void addTag(LogType logType, final MainActivity context, AlertDialogCallback<String> callback, final Boolean isSpeechEntry) {

        if (logType == LogType.Barcode) {
            Intent barcodeIntent = new Intent(context, BarcodeScannerActivity.class);
            // Barcode tags open a scanner activity instead of a dialog. The request code
            // BARCODE_ACTIVITY identifies its result, and no entry is added here.
            context.startActivityForResult(barcodeIntent, Constant.BARCODE_ACTIVITY);
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Set the Alert dialog title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.logTag));

        final EditText input = new EditText(context);
        input.setSelectAllOnFocus(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSize_px_depends_onScrollView() * 3);
        input.setGravity(Gravity.CENTER);

        // Number tags use the numeric keyboard and are limited to 18 characters; text tags have no
        // limit.
        if (logType == LogType.Number) {
            // Specify the type of input expected; this sets the input method as well
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            m_tag = incrementValue(m_tag);
            input.setText(m_tag);
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(18)
            });
        } else {
            // Specify the type of input expected; this sets the input method as well
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            m_tag = incrementValue(m_tag);
            input.setText(m_tag);
        }

        alertDialogBuilder.setView(input);

        final AlertDialog dialogA = alertDialogBuilder.create();
        dialogA.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.Add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whatever the user confirms becomes the last tag, so the next dialog proposes its
                // increment.
                m_tag = input.getText().toString();

                /** store the last added log tag **/
                SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getBaseContext()).edit();
                editor.putString(context.getString(R.string.key_logTagValue), m_tag);
                editor.commit();

                /** send callback message **/
                callback.alertDialogCallback_addTag(m_tag, isSpeechEntry);
            }
        });

        dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // show the keyboard
        dialogA.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button dialog_btn_pos= dialogA.getButton(DialogInterface.BUTTON_POSITIVE);
                dialog_btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSize_px_depends_onScrollView() * 1.6f);
            }
        });
        dialogA.show();
    }

    /**
     * Asks for a log comment and passes it to the callback
     */
    public static void addComment(MainActivity context, AlertDialogCallback<String> callback, String tag, Boolean isSpeechEntry) {

        // Create a alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog's title is the comment label; the entry is added only when the user confirms
        // with Add.
        builder.setTitle(context.getResources().getString(R.string.LogComment));

        final EditText input = new EditText(context);

        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSelectAllOnFocus(true);
        input.setGravity(Gravity.CENTER);

        // Set edit text view
        builder.setView(input);

        final AlertDialog dialogA = builder.create();

        // "Add" button
        dialogA.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.Add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag from the earlier step is passed through unchanged; an empty
                        // comment is passed on as well.
                        String comment = input.getText().toString();
                        callback.alertDialogCallback_addComment(tag, comment, isSpeechEntry);
                    }
                });

        // Keep the keyboard visible
        dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Make the button larger for ease of use
        dialogA.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Set text size
                Button b = dialogA.getButton(AlertDialog.BUTTON_POSITIVE);
                float textSize_px = context.getTextSize_px_depends_onScrollView();
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_px * 1.6f);
            }
        });

        dialogA.show();
    }

    /**
     * Entry point for one new item. It goes through the tag dialog, the comment dialog or a direct
     * add, depending on settings, so tags and comments are collected before the item is stored.
     * The share icon is refreshed immediately, before any dialog has been answered.
     */
    public void addToList(Context view, Boolean isSpeechEntry) {
        if (!isAddToListValid()) return;

        if (isLogTags()) {
            LogType tagsType = logTagsType();
            addTag(tagsType, this, this, isSpeechEntry);
        }
        else {
            if (isLogComments()) {
                addComment(this, this, "", isSpeechEntry);
            }
            else {
                addToList(view, 1, "", "", isSpeechEntry);
                }
        }

        updateShareSocialMediaIcon();
    }

    /**
     * UI click button: add an item to list
     *
     * @param view
     */
    public void buttonAddOnClick(View view) {
        // Called from the layout when the add button is clicked; button adds are never marked as
        // spoken.
        addToList(view.getContext(), false);
    }

    /**
     * Remove several items from the array list
     *
     * @param countToRemove
     */
    RemovedItems removeLastFromArray(int countToRemove) {
        // Marks the list as unsaved and returns what was removed, so the statistics can subtract
        // exactly those items.
        m_timberList_file_isSaved = false;
        return m_timberList.removeLastFromArray(countToRemove);
    }

    /**
     * Remove item(s) from list
     *
     * Removes item(s)
     * Removes statistics
     * Updates the list view
     * Updates the total value
     *
     * @param countToRemove
     */
    public void removeFromList(int countToRemove) {

        // Refocuses even when the list is empty, in which case it returns without vibrating. The
        // same count is removed from the list, the statistics and the view, which keeps them
        // aligned. Saving is left to the callers.
        gui_refocus();

        if (m_timberList.length() == 0) return;

        // Vibrate on removal of item
        vibrateOnRemove();

        // Remove last item(s) from timber list
        RemovedItems remItemsArray = removeLastFromArray(countToRemove);

        // Remove last item from statistics
        if (m_timberStatistics != null) {
            m_timberStatistics.removeLastLogs(remItemsArray, getApplicationContext());
        }

        // Remove last item from log list
        m_logListView.removeLastItems(countToRemove);

        // Update the total value
        m_logListView.setTotalValue(getTotalVolume(), isMultipleAdd(), m_timberList.getTotalCount());

        // Share or social media icon update
        updateShareSocialMediaIcon();
    }

    /**
     * list recalculation and reload:
     * when: diameters <=> circumferences
     * when: metric <=> imperial
     */
    void reclaculateListVolumes(ListActionRequired action) {
        // For every stored item this fills in a missing circumference when not in diameter mode,
        // converts dimensions when the units changed, and recalculates the volume. The calculation
        // uses the item's own standard, which is set on m_volumeCalc temporarily and restored
        // afterwards; items without a standard take the current one.
        Boolean do_calc_circ = true;
        if (calculationType() == VolumeCalculator.CalculationType.Diameter) do_calc_circ = false;

        // Loop ...all list
        for (int i = 0; i < m_timberList.length(); i++) {

            // Get current item
            TimberItem timber_item = m_timberList.get(i);

            // Fill in a missing circumference from the diameter
            if (do_calc_circ && timber_item.m_circumference.isEmpty()) {
                // The diameter is the source, so a circumference item that has lost its
                // circumference gets it back from the stored diameter.
                timber_item.m_circumference = VolumeCalculator.diameter_to_circumference(timber_item.m_diameter);
            }

            String item_length = timber_item.m_length;
            String item_diameter = timber_item.m_diameter;
            String item_width = timber_item.m_width;
            String item_thickness = timber_item.m_thickness;
            String item_circumferenc = timber_item.m_circumference;
            String item_bark = timber_item.m_bark;
            String item_vrr = timber_item.m_volumeRemovalRelative;
            int item_count = timber_item.m_count;

            /* *
             * action: units conversion
             */
            if (action == ListActionRequired.MetersToFeet) {
                    // Sawn-wood lengths are stored in cm or in and convert between those units,
                    // while round-wood lengths convert between m and ft. Sawn thickness converts
                    // between mm and in, and other thickness between cm and in.
                    item_length = (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
                            ? VolumeCalculator.cm_to_in(item_length)
                            : VolumeCalculator.m_to_ft(item_length);
                item_diameter = VolumeCalculator.cm_to_in(item_diameter);
                item_width = VolumeCalculator.cm_to_in(item_width);
                item_thickness = (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
                    ? VolumeCalculator.mm_to_in(item_thickness)
                    : VolumeCalculator.cm_to_in(item_thickness);
                String str_circum = VolumeCalculator.cm_to_in(item_circumferenc);
                timber_item.m_length = item_length;
                timber_item.m_diameter = item_diameter;
                timber_item.m_width = item_width;
                timber_item.m_thickness = item_thickness;
                // An empty converted circumference leaves the old value in place.
                if (!str_circum.isEmpty()) timber_item.m_circumference = str_circum;
            }
            else if (action == ListActionRequired.FeetToMeters) {
                    item_length = (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
                            ? VolumeCalculator.in_to_cm(item_length)
                            : VolumeCalculator.ft_to_m(item_length);
                item_diameter = VolumeCalculator.in_to_cm(item_diameter);
                item_width = VolumeCalculator.in_to_cm(item_width);
                item_thickness = (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
                        ? VolumeCalculator.in_to_mm(item_thickness)
                        : VolumeCalculator.in_to_cm(item_thickness);
                String m_circumferenc = VolumeCalculator.in_to_cm(item_circumferenc);
                timber_item.m_length = item_length;
                timber_item.m_diameter = item_diameter;
                timber_item.m_width = item_width;
                timber_item.m_thickness = item_thickness;
                if (!m_circumferenc.isEmpty()) timber_item.m_circumference = m_circumferenc;
            }

            // Use the item's own standard for the calculation, if it has one
            Boolean restore_std = false;
            VolumeCalculator.VolumeStandard real_std = m_volumeCalc.m_standard;
            // A null or NOT_DEFINED standard is replaced permanently by the current one, so the
            // item keeps it from now on.
            if (timber_item.m_standard == null || timber_item.m_standard == VolumeCalculator.VolumeStandard.NOT_DEFINED) {
                timber_item.m_standard = m_volumeCalc.m_standard;
            }
            else {
                m_volumeCalc.m_standard = timber_item.m_standard;
                restore_std = true;
            }

            Boolean roundedBeforeMultiply = false;
            // Multi-piece items use the current round-before-multiply setting, not a stored one.
            if (item_count > 1) roundedBeforeMultiply = multipleAdd_roundBeforeMultiply();

            // Calculation type ...set the input by diameter or width/thickness
            VolumeCalculator.CalculationType calc_type = VolumeCalculator.CalculationType.Diameter;
            if (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
                calc_type = VolumeCalculator.CalculationType.Sawn_wood;
                // Sawn wood passes its width in the diameter argument, as calculate does.
                item_diameter = item_width;
            }

            // Vol[m3] calculation -> Vol[string] for GUI
            String item_volume = m_volumeCalc.calculateStr(calc_type, item_length, item_diameter, item_thickness, item_count,
                                                           item_bark, item_vrr, roundedBeforeMultiply);

            // Re-store standard
            if (restore_std) m_volumeCalc.m_standard = real_std;

            // The new volume text replaces the stored one; the total is recomputed from these
            // texts when the view reloads.
            timber_item.m_volume = item_volume;
        }

        // Save list and reload GUI
        TimberList.saveList(getApplicationContext(), m_timberList);
        if (isListPackets()) ListPackets.saveList(this, m_listPackets);
        // Rebuilds every row from the updated items.
        reLoadListGUI();
    }


    /**
     * Function for general analytics of volume calculations
     *
     * @param anyTreeQuality
     * @param anyTreeSpecies
     * @param isAnyTag
     * @param anyTreeComment
     * @param anyTreeLocation
     * @param itemsCount
     * @param volumeTotal
     * @param requestCustomer
     * @param requestCompany
     * @param requestNotes
     * @param isAnyTreeAssortiment
     */
    void logFirebaseEvents(Boolean anyTreeQuality, Boolean anyTreeSpecies, Boolean isAnyTag,
                           Boolean anyTreeComment, Boolean anyTreeLocation,
                           int itemsCount, double volumeTotal, Boolean requestCustomer, Boolean requestCompany,
                           Boolean requestNotes, Boolean isAnyTreeAssortiment) {

        // Local variables
        Bundle bundle;

        // Logs count and volume (round wood only)
        if (m_volumeCalc.m_standard != VolumeCalculator.VolumeStandard.Sawn_wood) {
            // The count and volume event is sent only for round wood; the standard event below
            // carries both values for every standard.
            bundle = new Bundle();
            bundle.putInt("num_of_logs", itemsCount);
            bundle.putDouble("total_volume", volumeTotal);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }

        /* *
         * Standard:
         */
        String str_standard = "";
        // Maps the active standard to a fixed event name, and both South African standards share
        // one name. A value without a case here leaves the name empty, and then no standard event
        // is sent.
        switch(m_volumeCalc.m_standard) {
            case Cylindrical: str_standard = "standard_cylindrical"; break;
            case Czech_Slovak: str_standard = "standard_Czech_Slovak"; break;
            case Doyle: str_standard = "standard_doyle"; break;
            case Doyle_rounded_down : str_standard = "standard_doyle_rounded_down"; break;
            case Firewood: str_standard = "standard_Firewood"; break;
            case GOST: str_standard = "standard_gost_2708"; break;
            case Indonesian: str_standard = "standard_indonesian"; break;
            case ISO_4480: str_standard = "standard_iso_4480";
                break;
            case JAS: str_standard = "standard_jas";
                break;
            case Lokal_Java: str_standard = "standard_lokal_java"; break;
            case Lokal_Java2_and_Venezuela: str_standard = "standard_lokal_java2_and_venezuela"; break;
            case NF_B53_020_French: str_standard = "standard_NF_B53_020"; break;
            case Nilson_hardwoods_birch: str_standard = "standard_Nilson_hardwoods_birch"; break;
            case Nilson_other: str_standard = "standard_Nilson_other"; break;
            case Nilson_pine: str_standard = "standard_Nilson_pine"; break;
            case Nilson_spruce: str_standard = "standard_Nilson_spruce"; break;
            case Sawn_wood:
                str_standard = "standard_sawn_wood";
                break;
            case SouthAfrica_Hardwoods:
            case SouthAfrica_Softwoods: str_standard = "standard_south_africa"; break;
            case Venezuela_MARN: str_standard = "standard_venezuela_marn"; break;
            case CZ_SK_buk:         str_standard = "standard_cz_sk_buk"; break;
            case CZ_SK_smrek:       str_standard = "standard_cz_sk_smrek"; break;
            case CZ_SK_dub:         str_standard = "standard_cz_sk_dub"; break;
            case CZ_SK_borovica:    str_standard = "standard_cz_sk_borovica"; break;
            case CZ_SK_borove_oddenky: str_standard = "standard_cz_sk_borove_oddenky"; break;
            case Hoppus: str_standard = "standard_Hoppus"; break;
            case Ontario_Scaler: str_standard = "standard_Ontario_Scaler"; break;
            case Roy_Log_Rule: str_standard = "standard_Roy_Log_Rule"; break;
            case Scribner_Rule: str_standard = "standard_scribner_rule"; break;
            case International_1_4_log_rule: str_standard = "standard_international_1_4"; break;
            case Standing_tree_Kershaw: str_standard = "standard_standing_tree_Kershaw"; break;
            case NOT_DEFINED: str_standard = "standard_not_defined"; break;
        }

        /* *
         * Units:
         */
        String str_units = "";
        // Only the two unit values have names; any other value leaves this empty and sends no
        // units event.
        switch(m_volumeCalc.m_units) {
            case Feet: str_units = "units_feets"; break;
            case Meters: str_units = "units_meters"; break;
        }

        // Tree assortiment
        if (isAnyTreeAssortiment) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("wood_assortiment", bundle);
        }

        // Quality:
        if (anyTreeQuality) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("wood_quality", bundle);
        }

        // Species:
        if (anyTreeSpecies) {
            bundle = new Bundle();
            // Sends the number of species available in the spinner, not the number used in the
            // list.
            bundle.putInt("num_of_species", m_treeSpecies_spinner.numOfItems());
            mFirebaseAnalytics.logEvent("tree_species", bundle);
        }

        // Tags:
        if (isAnyTag) {
            LogType tagsType = logTagsType();
            // Number tags log under the generic tags name, and barcode and text tags under their
            // own names.
            String str_tags_type = "timber_tags";
            if (tagsType == LogType.Barcode) str_tags_type = "timber_tags_barcode";
            else if (tagsType == LogType.Text) str_tags_type = "timber_tags_text";

            bundle = new Bundle();
            mFirebaseAnalytics.logEvent(str_tags_type, bundle);
        }

        // Log comments:
        if (anyTreeComment) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("timber_comment", bundle);
        }

        // Volume Standard:
        if (!str_standard.isEmpty()) {
            bundle = new Bundle();
            bundle.putInt("num_of_logs", itemsCount);
            bundle.putDouble("total_volume", volumeTotal);
            mFirebaseAnalytics.logEvent(str_standard, bundle);
        }

        // Units:
        if (!str_units.isEmpty()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent(str_units, bundle);
        }

        // Multiple additions - when entering the same timber more than once
        if (isMultipleAdd()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("multiple_add", bundle);
        }

        // GPS location logging:
        if (anyTreeLocation) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("using_gps_location", bundle);
        }


        // Bark
        if (isBark()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("timber_bark", bundle);
        }

        // Bark-auto
        if (isBark_auto()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("timber_bark_auto", bundle);
        }

        // Relative volume removal
        if (isVolumeRemoval_relative()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("volume_removal_relative", bundle);
        }

        // Report customer
        if (requestCustomer) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("report_customer_info", bundle);
        }

        // Report company
        if (requestCompany) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("report_company_info", bundle);
        }

        // Report notes
        if (requestNotes) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("report_notes", bundle);
        }

        // Speech: speech recognition
        if (mSpeechHandler.isSpeechRecognizer_speechFeedback()) {
            // Speech with feedback and plain speech recognition are logged as separate, mutually
            // exclusive events.
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("speech_entry_sp_feedback", bundle);
        }
        // Speech: recognition only
        else if (isSpeechRecognition()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("speech_entry", bundle);
        }

        // Entry native: diameter
        bundle = new Bundle();
        // Anything other than diameter, sawn wood included, is logged as circumference entry.
        if (calculationType() == VolumeCalculator.CalculationType.Diameter) {
            mFirebaseAnalytics.logEvent("entry_diameters", bundle);
        }
        // Entry native: circumference
        else {
            mFirebaseAnalytics.logEvent("entry_circumference", bundle);
        }

        // Prices on
        Boolean isTax = false;
        if (PricesList.isPricesOn_speciesQualityBasic(this)) {
            // Report: ...on
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("using_prices", bundle);

            // Report: ...tax on
            PricesList prices = PricesList.loadFromSharedPreferences(this);
            if (prices.isTax()) {
                bundle = new Bundle();
                mFirebaseAnalytics.logEvent("using_tax", bundle);
                isTax = true;           // We've already logged it ..
            }
        }

        // Prices on
        if (PricesList.isPricesOn_assortiments(this)) {
            // Report: ...on
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("using_prices_assortiments", bundle);

            // Report: ...tax on, unless already logged above
            PricesList prices = PricesList.loadFromSharedPreferences(this);
            if (!isTax && prices.isTax()) {
                bundle = new Bundle();
                mFirebaseAnalytics.logEvent("using_tax", bundle);
            }
        }

        // Average diameter
        if (isAverageDiameter()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("average_diameter", bundle);
        }

        // Avg. price per volume
        if (isAvgPricePerVolume()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("average_price_per_volume", bundle);
        }

        // Total price
        if (isTotalPrice()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("showing_total_price", bundle);
        }

        // Total weight
        if (isTotalWeight()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("weight_calculation", bundle);
        }

        // Sawing calculator
        if (isSawingCalc()) {
            bundle = new Bundle();

            if (m_sawingProps.type == SawingProperties.Position_CutSize) {
                mFirebaseAnalytics.logEvent("sawn_wood_cut_size", bundle);
            }
            else if (m_sawingProps.type == Position_PlainSaw) {
                mFirebaseAnalytics.logEvent("sawn_wood_plain_sawn", bundle);
            }
        }

        // Sawing Boards
        if (isBoardsQuantity()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("sawn_wood_quantity", bundle);
        }

        // Sawing Boards Surface
        if (isBoardsSurface()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("sawn_wood_surface", bundle);
        }

        // Sawing Yield volume
        if (isBoardsYieldVolume()) {
            bundle = new Bundle();
            mFirebaseAnalytics.logEvent("sawn_wood_yield_volume", bundle);
        }

        // Number of decimals used
        int numOfDecmls = numOfDecimals();
        // -1 means no custom number of decimals, and then no event is sent.
        if (numOfDecmls != -1) {
            bundle = new Bundle();
            bundle.putInt("custom_num_of_decimals", numOfDecmls);
            mFirebaseAnalytics.logEvent("num_of_decimals_volume", bundle);
        }

        // Packet list
        if (isListPackets()) {
            bundle = new Bundle();

            if (m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
                mFirebaseAnalytics.logEvent("packets_sawn_wood", bundle);
            }
            else {
                mFirebaseAnalytics.logEvent("packets_round_wood", bundle);
            }
        }
    }

    /**
     * Function clears all the items from the log list
     */
    void clearAllFromList(Context context) {
        // Vibrate on removal of item
        vibrateOnRemove();

        // Prepare values
        Boolean isAnyTreeQuality = m_timberList.isAnyTreeQuality();
        // The list's features are read before it is cleared, because the analytics call at the end
        // needs them.
        Boolean isAnyTreeSpecies = m_timberList.isAnyTreeSpecies();
        Boolean isAnyTag = m_timberList.isAnyTag();
        Boolean requestCustomer = !m_timberList.m_header.customer.isEmpty();
        Boolean requestCompany = !m_timberList.m_header.company.isEmpty();
        Boolean requestNotes = !m_timberList.m_header.notes.isEmpty();
        Boolean isAnyTreeComment = m_timberList.isAnyComment();
        Boolean anyTreeLocation = m_timberList.m_location.isValid;
        int itemsCount = m_timberList.getTotalCount();
        double volumeTotal = m_timberList.getTotalVolume_m3(m_volumeCalc);
        Boolean isAnyTreeAssortiment = m_timberList.isAnyTreeAssortiment();

        // Remove list
        m_timberList.clear();
        // The stored location is also dropped, so a new list starts without one.
        m_timberList.m_location.isValid = false;

        // Clear log list
        m_logListView.clearAllFromList();

        // Re-add the headers and reset the total value
        m_logListView.addToList_Headings(isMultipleAdd(), calculationType());
        // The total is reset to zero pieces, shown in the single-entry style whatever the
        // multiple-add setting.
        m_logListView.setTotalValue(getTotalVolume(), false, 0);

        // Save state
        m_timberList_fileName = "";
        // Clearing drops the file name, so the next save or share proposes a new dated name.
        m_timberList_file_isSaved = false;
        TimberList.saveList(context, m_timberList);
        if (isListPackets()) ListPackets.saveList(this, m_listPackets);

        // Update button visibility
        updateButtonsVisibility();
        updateLocationIcon();

        // FIrebase analytics
        logFirebaseEvents(isAnyTreeQuality, isAnyTreeSpecies, isAnyTag, isAnyTreeComment, anyTreeLocation,
                          itemsCount, volumeTotal, requestCustomer, requestCompany, requestNotes, isAnyTreeAssortiment);

        // Either the referral pop up is displayed OR ad
        if (referralHelper.showReferralMessageIfPossible()) {
            // After a clear the user sees either the referral prompt or an interstitial ad, not
            // both.
            askToReferFriend(true);
        }
        else {
            // Interstitial ad
            showInterstitialAd();
        }

        // Share or social media icon update
        updateShareSocialMediaIcon();
    }

    /**
     * Remove last item from list
     */
    public void removeLastEntry(Context context) {
        // Remove from list
        removeFromList(1);

        // Save the current timber state
        TimberList.saveList(context, m_timberList);
        // Removing one entry saves and offers an interstitial, whereas the multi-remove dialog
        // only saves.
        if (isListPackets()) ListPackets.saveList(this, m_listPackets);

        // Update buttons visibility
        updateButtonsVisibility();

        // Show interstitial ad
        showInterstitialAd();
    }

    /**
     * Button on-click event tied to List -> [Delete last] entry
     * @param v
     */
    public void buttonRemoveLastOnClick(final View v) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    removeLastEntry(v.getContext());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
            }
        };

        // The confirmation shows the last item in the form "id.  |  length unit  |  diameter or
        // circumference unit  |  count✕  |  volume unit". The id is left out in multiple-add mode
        // and the count is shown only above 1; for example, item 12 with length 4 and diameter 30
        // reads "12.  |  4 …  |  30 …  |  …".
        String message = getResources().getString(R.string.DeleteLastEntry) + "\n";

        TimberItem item = m_timberList.getLastItem();
        String str = "";
        if (item != null) {
            if (isMultipleAdd() == false) {
                str = String.valueOf(item.m_id) + ".  |  ";
            }

            // Append: length
            String m_length = item.m_length;
            str = str + m_length + " " + m_volumeCalc.lengthUnits() + "  |  ";

            // Append: diameter / circumference
            String m_diam = item.m_diameter;
            boolean isCircumferenceCalc = calculationType() == VolumeCalculator.CalculationType.Circumference;
            if (isCircumferenceCalc) m_diam = item.m_circumference;
            str = str + m_diam + " " + m_volumeCalc.diameterUnits() + "  |  ";

            // Quantity
            if (item.m_count > 1) {
                str = str + item.m_count + "\u2715  |  ";
            }

            // Volume
            String m_volume = item.m_volume;
            str = str + m_volume + " " + m_volumeCalc.cubicUnitsStr();
        }
        message = message + str;

        // Construct the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage(message).setPositiveButton(getResources().getString(R.string.Yes),
                dialogClickListener).setNegativeButton(getResources().getString(R.string.No),
                dialogClickListener).show();

    }

    /**
     * Ask to clear ALL
     * @param view
     */
    void askToClearAllTimberList(View view) {
        // Both buttons share one listener; only Yes clears the list.
        String message = getResources().getString(R.string.DeleteCompleteLog);

        DialogInterface.OnClickListener clickListener = (dialog, which) -> {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    clearAllFromList(view.getContext());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        // Construct the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message).setPositiveButton(getResources().getString(R.string.Yes),
                          clickListener).setNegativeButton(getResources().getString(R.string.No),
                          clickListener).show();
    }

    /**
     * Asks whether the packet should be removed; "Cancel" is reported to the listener as negative
     */
    public static void showDeleteDialog(Context context, String listName, DialogInterface.OnClickListener listener) {

        // The title ends with the packet name in single quotes and a question mark.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.RemovePacket) + " '" + listName + '\'' + '?');


        builder.setPositiveButton(context.getResources().getString(R.string.Yes),
                (dialog, which) -> {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                });

        builder.setNeutralButton(context.getResources().getString(R.string.Cancel),
                (dialog, which) -> {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                });

        // Back presses and taps outside do not close this dialog; the user has to pick a button.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Removes all packets and clears the timber list
     */
    private void clearAllPacketsTimberList() {
        // Replaces all packets with an empty set, saves it, empties the packet spinner, and then
        // clears the list as a normal clear does.
        m_listPackets = new ListPackets();
        ListPackets.saveList(this, m_listPackets);
        // Reset the packet spinner
        m_listPacket_spinner.removeAllItems();
        m_listPacket_spinner.reLoad();

        // Clear all
        clearAllFromList(this);
        reLoadListGUI();
        updateButtonsVisibility();
    }

    private void clearPacketTimberList (String packetName) {
        // Removes only the named packet, then clears the on-screen list, which in packet mode is
        // that packet's list.
        m_listPackets.removePacket(packetName);
        ListPackets.saveList(this, m_listPackets);
        m_listPacket_spinner.removeItem(packetName);
        m_listPacket_spinner.reLoad();
        clearAllFromList(this);
        reLoadListGUI();
        updateButtonsVisibility();
    }

    void askToClearAllPacketsTimberList (View view) {
        // The name is taken when the dialog opens, so the packet removed is the one that was
        // selected at that moment.
        final String packetName = m_listPacket_spinner.getValue();

        showDeleteDialog(this, packetName, (dialogInterface, i) -> {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    clearPacketTimberList(packetName);
                    break;
            }
        });
    }

    public void buttonClearListOnClick(View view) {
        // In packet mode the clear button removes the selected packet rather than only emptying
        // the list.
        if (isListPackets()) {
            askToClearAllPacketsTimberList(view);
        }
        else {
            askToClearAllTimberList(view);
        }
    }

    // SPEAK FUNCTIONS
    public void button_startStop_speechListeningOnClick(View view) {
        mSpeechHandler.startStop_speechListeningOnClick();
    }

    /**
     * Rebuilds the log view: headings for the current mode, one row per stored item without the
     * add animation flag, then the total.
     */
    public void reLoadListGUI() {
        //this will reload the list
        m_logListView.clearAllFromList();
        m_logListView.addToList_Headings(isMultipleAdd(), calculationType());
        for (TimberItem item : m_timberList.m_items)
            m_logListView.addValuesToRow(item, false, isMultipleAdd(), calculationType());

        m_logListView.setTotalValue(getTotalVolume(), isMultipleAdd(), m_timberList.getTotalCount());
    }

    //units handling:
    ListActionRequired updateSharedPreferences() {
        // Fills in the unit and standard preferences on first use from the locale's country, then
        // lets m_volumeCalc load all its settings, restores the last tag and rearranges the entry
        // layouts. The returned action tells the caller whether stored items need converting or
        // recalculating.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        String key = getString(R.string.LenghtUnit_key);
        String prefValue = sharedPreferences.getString(key, null);

        String countryCode = "";
        Context appContext = getApplicationContext();
        if (appContext != null) {
            Resources resources = appContext.getResources();
            android.content.res.Configuration config = resources.getConfiguration();
            // The country comes from the app resources' locale, for example "US" or "DE".
            countryCode = config.locale.getCountry();
        }
        if (countryCode == null)
            countryCode = "";
        countryCode.toUpperCase();

        // Only runs when no unit has been stored yet: US, CA, MM, GB and IN get feet, and every
        // other country, for example "DE", gets meters.
        if (prefValue == null) {

            String targetUnits = getString(R.string.meters_value);

            switch (countryCode) {
                case "US":
                case "CA":
                case "MM":
                case "GB":
                case "IN":
                    targetUnits = getString(R.string.feet_value);
                default:
                    break;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, targetUnits);
            editor.commit();
        }

        key = getString(R.string.Standard_key);
        prefValue = sharedPreferences.getString(key, null);
        // Only runs when no standard has been stored yet. A country table picks the default: for
        // example "US" gets Doyle rounded down, "FR" the NF B53-020 value, and any unlisted
        // country the cylindrical standard.
        if (prefValue == null) {

            String targetStandard = getString(R.string.standard_cylindrical_value);

            switch (countryCode) {
                case "US":
                    targetStandard = getString(R.string.standard_Doyle_rounded_down_value);
                    break;
                case "AU":
                    targetStandard = getString(R.string.standard_cylindrical_value);
                    break;
                case "IN":
                case "MM":
                    targetStandard = getString(R.string.standard_Hoppus);
                    break;
                case "NZ":
                case "JP":
                case "CL":
                    targetStandard = getString(R.string.standard_JAS);
                    break;
                case "CZ":
                case "SK":
                    targetStandard = getString(R.string.standard_Czech_Slovak);
                    break;
                case "RU":
                case "UA":
                case "BY":
                case "KZ":
                    targetStandard = getString(R.string.standard_GOST);
                    break;
                case "VE":
                    targetStandard = getString(R.string.standard_Venezuela_MARN);
                    break;
                case "EE":
                    targetStandard = getString(R.string.standard_Nilson_pine);
                    break;
                case "FR":
                    targetStandard = getString(R.string.standard_NF_B53_020);
                    break;
                case "ZA":
                    targetStandard = getString(R.string.standard_SouthAfrica_Softwoods);
                    break;
                default:
                    break;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, targetStandard);
            editor.commit();
        }

        // load() sees the defaults just written, so a first start already has complete settings.
        ListActionRequired action = m_volumeCalc.load();

        key = getString(R.string.key_logTagValue);
        // The last tag is restored here so that the first tag dialog after a restart proposes the
        // next value.
        m_tag = sharedPreferences.getString(key, "");

        // The layouts are redrawn after load(), because the calculation type may have changed.
        update_MainResults_Num_GUI();

        updateEntryFields_visibility();

        return action;
    }

    void update_MainResults_units_GUI () {
        // Unit labels come from m_volumeCalc. The sawn-wood fields show their units as hints
        // instead of separate labels.
        String meters = m_volumeCalc.lengthUnits();
        String centimeters = m_volumeCalc.diameterUnits();
        String centimeters_t = m_volumeCalc.thicknessUnits();

        TextView mTextView = findViewById(R.id.metersTextView);
        mTextView.setText(meters);

        mTextView = findViewById(R.id.centimetersTextView);
        mTextView.setText(centimeters);

        EditText mEditText = findViewById(R.id.lengthSawnEditText);
        mEditText.setHint(meters);

        mEditText = findViewById(R.id.widthSawnEditText);
        mEditText.setHint(centimeters);

        mEditText = findViewById(R.id.thicknessEditText);
        mEditText.setHint(centimeters_t);

        mTextView = findViewById(R.id.meters3TextView);
        mTextView.setText(m_volumeCalc.cubicUnitsStr());

        mTextView = findViewById(R.id.metersTextView2);
        mTextView.setText(m_volumeCalc.lengthUnits());

        mTextView = findViewById(R.id.centimetersTextView2);
        mTextView.setText(m_volumeCalc.diameterUnits());
    }

    /**
     * Multiple add is a list preference: an empty value or the off value means off, and any other
     * value, including round-before-multiply, means on.
     */
    public static Boolean isMultipleAdd(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        String value = sharedPreferences.getString(activity.getString(R.string.key_add_multiple_items_list), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(activity.getString(R.string.key_off)))
            return false;
        else
            return true;
    }

    public Boolean isMultipleAdd() {
        return isMultipleAdd(this);
    }

    /**
     * Round-before-multiply is one of the multiple-add values, so it can only be true while
     * multiple add is on.
     */
    public static Boolean multipleAdd_roundBeforeMultiply(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        String value = sharedPreferences.getString(activity.getString(R.string.key_add_multiple_items_list), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(activity.getString(R.string.key_enabled_round_items_before_multi)))
            return true;
        else
            return false;
    }

    public Boolean multipleAdd_roundBeforeMultiply() {
        return multipleAdd_roundBeforeMultiply(this);
    }

    void update_MainResults_Num_GUI () {

        // Shows one entry layout for the mode. Sawn wood uses its own layout, with the count row
        // only in multiple add. Round wood uses either the single layout or the layout with a
        // count field.
        ConstraintLayout layout = findViewById(R.id.constraintLayout_LengthDiameter);
        ConstraintLayout layout_Num = findViewById(R.id.constraintLayout_LengthDiameterNum);

        LinearLayout sawnWood_layout = findViewById(R.id.sawn_wood_entry_layout);
        LinearLayout numSawn_layout = findViewById(R.id.NumSawn_layout);

        VolumeCalculator.CalculationType calcType = calculationType();

        if (isMultipleAdd()) { //hide single item entry
            if (calcType == VolumeCalculator.CalculationType.Sawn_wood) {

                layout.setVisibility(View.GONE);
                layout_Num.setVisibility(View.GONE);

                sawnWood_layout.setVisibility(View.VISIBLE);
                numSawn_layout.setVisibility(View.VISIBLE);
            } else {

                layout.setVisibility(View.GONE);
                layout_Num.setVisibility(View.VISIBLE);

                sawnWood_layout.setVisibility(View.GONE);
            }
        } else { //individual item entry
            if (calcType == VolumeCalculator.CalculationType.Sawn_wood) {

                layout.setVisibility(View.GONE);

                sawnWood_layout.setVisibility(View.VISIBLE);
                layout_Num.setVisibility(View.GONE);
                numSawn_layout.setVisibility(View.GONE);

            } else {

                layout.setVisibility(View.VISIBLE);

                sawnWood_layout.setVisibility(View.GONE);
                layout_Num.setVisibility(View.GONE);
            }
        }

        EditText diamEditText = findViewById(R.id.diameterEditText);
        EditText diamEditTextNum = findViewById(R.id.diameterEditText2);

        // In circumference mode both round-wood first fields show the circumference hint.
        if (calcType == VolumeCalculator.CalculationType.Diameter) {
            diamEditText.setHint(getString(R.string.hintDiameter));
            diamEditTextNum.setHint(getString(R.string.hintDiameter));
        } else {
            diamEditText.setHint(getString(R.string.hintCircumference));
            diamEditTextNum.setHint(getString(R.string.hintCircumference));
        }
    }

    void initAddRemoveButtonsGUI() {
        // Long press on add: in multiple-add mode it behaves like a normal add, because the count
        // field already gives repeats; otherwise it asks how many identical entries to add. Long
        // press on remove asks how many to delete.
        MainActivity mainActivity = this;

        final ImageButton addButton = findViewById(R.id.addButton);
        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isAddToListValid()) {

                    if (isMultipleAdd()) {
                        if (mainActivity.isLogTags()) {
                            MainActivity.addTag(mainActivity.logTagsType(), mainActivity, mainActivity, false);
                        } else if (mainActivity.isLogComments())
                            MainActivity.addComment(mainActivity, mainActivity, "", false);
                        else {
                            addToList(view.getContext(), 1, "", "", false);
                        }
                    } else {
                        addOrRemoveMultipleItems(true, false);
                    }
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        final ImageButton removeLastButton = findViewById(R.id.removeLastButton);
        removeLastButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                addOrRemoveMultipleItems(false, false);
                return true;
            }
        });
    }

    void initSpinnersBoxes () {

        // The last constructor argument names the stored list each box uses. The species and
        // packet boxes also get handler objects bound to this activity.
        CCSpinner spinner = findViewById(R.id.TreeSpecies_spinner);
        m_treeSpecies_spinner = new CCSpinnerBox(this, spinner, getResources().getString(R.string.TreeSpecies), "TreeSpecies");
        m_treeSpecies_spinner.m_spinnerBoxI = new MainActivitySpeciesHandler(this);

        spinner=findViewById(R.id.TreeQuality_spinner);
        m_quality_spinner = new CCSpinnerBox(this, spinner, getResources().getString(R.string.TreeQuality), "TreeQuality");

        spinner=findViewById(R.id.Assortiment_spinner);
        m_assortiment_spinner = new CCSpinnerBox(this, spinner, getResources().getString(R.string.Assortment), "TreeAssortiment");

        spinner=findViewById(R.id.ListPacket_spinner);
        m_listPacket_spinner = new CCSpinnerBox(this, spinner, getResources().getString(R.string.ListPacket), "ListPackets", "1");
        m_listPacket_spinner.m_spinnerBoxI = new ListPacketHandler(this);
    }

    void initDiameterBarkList() {
        // Needs the species spinner's data, so this runs after initSpinnersBoxes.
        mDiameterBarkSpeciesList = DiameterBarkSpeciesList.loadFromSharedPreferences(this);
        mDiameterBarkSpeciesList.demoInitUpdate(m_treeSpecies_spinner.getData());
    }

    /**
     * A plain boolean preference that is off by default; the instance overload passes this
     * activity.
     */
    public static Boolean isTreeSpecies(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getString(R.string.key_TreeSpecies), false);
    }

    public Boolean isTreeSpecies() {
        return isTreeSpecies(this);
    }

    public static Boolean isTreeQuality(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getString(R.string.key_TreeQuality), false);
    }

    /**
     * Like the other list-valued switches in this class, an empty value or the off value means
     * disabled.
     */
    public static Boolean isTreeAssortiments(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_AssortmentsSettings), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(context.getString(R.string.key_off)))
            return false; //off
        else
            return true;
    }

    public Boolean isTreeAssortiments() {
        return isTreeAssortiments(this);
    }

    /**
     * Packet mode uses the same empty-or-off rule.
     */
    public static Boolean isListPackets(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_ListPacketsSettings), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(context.getString(R.string.key_off)))
            return false;
        else
            return true;
    }

    public Boolean isListPackets() {
        return isListPackets(this);
    }

    public Boolean isTreeQuality() {
        return isTreeQuality(this);
    }

    /**
     * Bark is on for the automatic value or the manual value; any other stored value counts as
     * off.
     */
    public static Boolean isBark(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_barkSettings), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(context.getString(R.string.key_automatic)) || (value.equals(context.getString(R.string.key_manual))))
            return true; //automatic & manual
        else
            return false;
    }

    public Boolean isBark() {
        return isBark(this);
    }

    public Boolean isBark_auto() {
        return isBark_auto(this);
    }

    /**
     * True only for automatic, so manual bark returns false here while isBark returns true.
     */
    public static Boolean isBark_auto(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_barkSettings), "");

        if (value.equals(context.getString(R.string.key_automatic)))
            return true; //automatic
        else
            return false;
    }

    /**
     * Only the relative value turns removal on.
     */
    public static Boolean isVolumeRemoval_relative(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_volumeRemovalSettings), "");

        if (value.isEmpty())
            return false;
        else if (value.equals(context.getString(R.string.key_relative)))
            return true; //relative
        else
            return false;
    }

    public Boolean isVolumeRemoval_relative() {
        return isVolumeRemoval_relative(this);
    }

    /**
     * Returns -1 when the preference is unset or not a number: "3" gives 3 and "abc" gives -1.
     */
    public static int numOfDecimals(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString(context.getString(R.string.key_numOfDecimalsInVolume), "-1");

        int num = -1;
        try {
            num = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
        return num;
    }

    public int numOfDecimals() {
        return numOfDecimals(this);
    }

    public static Boolean isAvgPricePerVolume(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_averagePricePerVolume), false);
    }

    public Boolean isAvgPricePerVolume() {
        return isAvgPricePerVolume(this);
    }

    public static Boolean isTotalPrice(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_totalPrice), false);
    }

    public Boolean isTotalPrice() {
        return isTotalPrice(this);
    }

    public static Boolean isAverageDiameter(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_averageDiameter), false);
    }

    public Boolean isAverageDiameter() {
        return isAverageDiameter(this);
    }

    public static Boolean isTotalWeight(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_totalWeight), false);
    }

    public Boolean isTotalWeight() {
        return isTotalWeight(this);
    }

    /**
     * Writes with apply(), so the value is visible to readers at once while the disk write happens
     * later.
     */
    public static void totalWeightSet(Activity activity, Boolean val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPreferences.edit().putBoolean(activity.getString(R.string.key_totalWeight), val).apply();
    }

    public static Boolean isSawingCalc(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_sawingCalculation), false);
    }

    public Boolean isSawingCalc() {
        return isSawingCalc(this);
    }

    public static void sawingCalcSet(Activity activity, Boolean val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPreferences.edit().putBoolean(activity.getString(R.string.key_sawingCalculation), val).apply();
    }

    /**
     * Each board option counts only while sawing is enabled as a whole.
     */
    public Boolean isBoardsQuantity() {
        return (m_sawingProps.isQuantity && m_sawingProps.isSawingEnabled);
    }

    public Boolean isBoardsSurface() {
        return (m_sawingProps.isSurface && m_sawingProps.isSawingEnabled);
    }

    public Boolean isBoardsYieldVolume() {
        return (m_sawingProps.isYielsVolume && m_sawingProps.isSawingEnabled);
    }

    /**
     * These delegate to m_sawingProps with the current list and calculator.
     */
    public String calculateQuantityStr () {
        return m_sawingProps.calculateQuantityStr (m_timberList, m_volumeCalc);
    }

    public String calculateSurfaceStr () {
        return m_sawingProps.calculateSurfaceStr (m_timberList, m_volumeCalc);
    }

    public String surfaceUnits () {
        return m_sawingProps.surfaceUnits (this);
    }

    public String calculateYieldVolumeStr () {
        return m_sawingProps.calculateYieldVolumeStr (m_timberList, m_volumeCalc);
    }

    /**
     * Unknown strings, including an empty one, map to Off, which isLogTags treats as tags
     * disabled.
     */
    public static LogType logType (String str, Activity activity) {
        if (str.equals(activity.getString(R.string.key_tagNumber)))
            return LogType.Number;
        else if (str.equals(activity.getString(R.string.key_tagText)))
            return LogType.Text;
        else if (str.equals(activity.getString(R.string.key_tagBarcode)))
            return LogType.Barcode;
        else
            return LogType.Off;
    }

    public LogType logType (String str) {
        return MainActivity.logType(str, this);
    }

    public static LogType logTagsType (Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String val = sharedPreferences.getString(activity.getString(R.string.key_LogTags), "");

        return logType(val, activity);
    }

    public LogType logTagsType () {
        return logTagsType (this);
    }

    public static Boolean isLogTags (Activity activity) {
        if (logTagsType(activity) == LogType.Off)
            return false;
        else
            return true;
    }

    public Boolean isLogTags () {
        return isLogTags(this);
    }

    /**
     * Plain boolean preference, off by default.
     */
    public static Boolean isLogComments (Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_LogComments), false);
    }

    public Boolean isLogComments() {
        return isLogComments(this);
    }

    //=========== ENTRY FIELDS VISIBILITY ===============
    void updateEntryFields_visibility () {
        // Shows each spinner according to its setting and arranges the bark row. Both bark copies
        // are hidden first, then the one for the current mode is shown when bark is on. In
        // automatic mode the bark field cannot be typed in or focused, and a click opens the
        // editor instead.
        Boolean isListPackets_local = isListPackets();
        Boolean isTreeSpecies_local = isTreeSpecies();
        Boolean isTreeQuality_local = isTreeQuality();
        Boolean isTreeAssortiments_local = isTreeAssortiments();
        Boolean isBark_local = isBark();
        Boolean isVolumeRemoval_relative_local = isVolumeRemoval_relative();

        Spinner treeSpeciesSpinn = findViewById(R.id.TreeSpecies_spinner);
        if (isTreeSpecies_local)
            treeSpeciesSpinn.setVisibility(View.VISIBLE);
        else
            treeSpeciesSpinn.setVisibility(View.GONE);

        Spinner treeQualitySpinn = findViewById(R.id.TreeQuality_spinner);
        if (isTreeQuality_local)
            treeQualitySpinn.setVisibility(View.VISIBLE);
        else
            treeQualitySpinn.setVisibility(View.GONE);

        Spinner assortimentSpinn = findViewById(R.id.Assortiment_spinner);
        if (isTreeAssortiments_local)
            assortimentSpinn.setVisibility(View.VISIBLE);
        else
            assortimentSpinn.setVisibility(View.GONE);

        Spinner listPacketSpinn = findViewById(R.id.ListPacket_spinner);
        if (isListPackets_local)
            listPacketSpinn.setVisibility(View.VISIBLE);
        else
            listPacketSpinn.setVisibility(View.GONE);

        LinearLayout layoutAssortimentBark = findViewById(R.id.linearLayout_assortiment_bark);
        LinearLayout layoutSpeciesQualityBark = findViewById(R.id.linearLayout_species_quiality_bark);
        if (isTreeAssortiments_local)
            layoutAssortimentBark.setVisibility(View.VISIBLE);
        else
            layoutAssortimentBark.setVisibility(View.GONE);

        // The species/quality group also appears for bark alone while assortments are off, because
        // the bark row then sits inside that group.
        if (isTreeSpecies_local || isTreeQuality_local)
            layoutSpeciesQualityBark.setVisibility(View.VISIBLE);
        else if (isBark_local && !isTreeAssortiments_local)
            layoutSpeciesQualityBark.setVisibility(View.VISIBLE);
        else
            layoutSpeciesQualityBark.setVisibility(View.GONE);


        LinearLayout bark_layout_s = findViewById(R.id.linearLayout_bark_s);
        LinearLayout bark_layout_s_tmp = findViewById(R.id.linearLayout_bark);

        // Hiding both copies first keeps the inactive one hidden after a mode switch.
        bark_layout_s.setVisibility(View.GONE);
        bark_layout_s_tmp.setVisibility(View.GONE);

        LinearLayout bark_layout = linearLayoutBark();
        if (isBark_local) {
            bark_layout.setVisibility(View.VISIBLE);

            TextView bark_textview = textViewBarkUnitsGet();
            bark_textview.setText(m_volumeCalc.diameterUnits());

            EditText bark_editText = editTextBarkGet();
            // TYPE_NULL stops the keyboard and setFocusable(false) stops focus, so clicks reach
            // the listener from initBarkField.
            if (isBark_auto()) {
                bark_editText.setInputType(InputType.TYPE_NULL);
                bark_editText.setFocusable(false);
            }
            else {
                // Manual bark accepts decimal numbers.
                bark_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                bark_editText.setFocusableInTouchMode(true);
                bark_editText.setFocusable(true);
            }

        }

        LinearLayout layoutAssortimentQualitySpeciesBark = findViewById(R.id.linearLayout_assortiment_quality_species_bark);
        // The outer row is hidden only when every inner part is off.
        if (isTreeSpecies_local || isTreeQuality_local || isBark_local || isTreeAssortiments_local)
            layoutAssortimentQualitySpeciesBark.setVisibility(View.VISIBLE);
        else
            layoutAssortimentQualitySpeciesBark.setVisibility(View.GONE);

        LinearLayout layoutVolumeRemoval = findViewById(R.id.linearLayout_volumeRemovalRow);
        if (isVolumeRemoval_relative_local)
            layoutVolumeRemoval.setVisibility(View.VISIBLE);
        else
            layoutVolumeRemoval.setVisibility(View.GONE);
    }

    /**
     * Depends on consentInformation from initAdsConsentInformation; onCreateOptionsMenu uses it to
     * show or hide the privacy options item.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private ImportResult importData(Uri intentUri) {
        // Reads a content URI as text and first tries to parse it as a JSON timber list. If that
        // fails, text starting with "L=" is treated as an encoded licence, which is validated and
        // then added. Schemes other than content return DataFileLoaded without reading anything.
        // Read errors and out-of-memory give FileCorrupted.
        ImportResult ret = ImportResult.DataFileLoaded;

        String scheme = intentUri.getScheme();
        String contentType = getContentResolver().getType(intentUri);
        getContentResolver().getStreamTypes(intentUri, contentType);

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            InputStream inputStream;
            try {
                inputStream = getContentResolver().openInputStream(intentUri);
                if (inputStream != null) {
                    // Lines are joined with "\n", so the text keeps its lines but loses any
                    // original CR characters.
                    StringBuffer stringBuffer = new StringBuffer();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    if (inputStream != null) {
                        String str = null;
                        while ((str = bufferedReader.readLine()) != null)
                        {
                            stringBuffer.append(str + "\n");
                        }
                    }

                    inputStream.close();

                    Gson gson = new Gson();
                    TimberList tmp = null;
                    try {
                        tmp = gson.fromJson(stringBuffer.toString(), TimberList.class);
                    } catch (IllegalStateException | JsonSyntaxException e) {
                    }

                    // Gson returns null for empty text too, so an empty file also reaches the
                    // licence check.
                    if (tmp == null) {
                        //try to import file with licence
                        String licenceEnc = stringBuffer.toString();
                        // Text shorter than two characters throws here; handleImportedFile catches
                        // the exception and reports the file as corrupted.
                        if (licenceEnc.substring(0, 2).compareTo("L=") == 0) {
                            licenceEnc = licenceEnc.substring(2);
                            if (!m_licences.decodeLicence(licenceEnc).isValid) {
                                ret = ImportResult.NotValidLicence;
                            } else {
                                // addKey returns false for a licence that is already present; only
                                // a new key is saved.
                                if (m_licences.addKey(licenceEnc)) {
                                    m_licences.saveLicences();
                                    ret = ImportResult.LicenceSuccessfullyAdded;
                                } else
                                    ret = ImportResult.LicenceAlreadyExists;
                            }
                        } else
                            ret = ImportResult.FileCorrupted;
                    } else {
                        // The list is replaced only on success; onCreate then saves it so that
                        // onResume's loadList finds it.
                        m_timberList = tmp;
                    }
                } else {
                    ret = ImportResult.FileCorrupted;
                }
            } catch (IOException | OutOfMemoryError e) {
                ret = ImportResult.FileCorrupted;
                e.printStackTrace();
            }
        }
        return ret;
    }

    //------------------------------------------------------------------------------
    private void messageBox_ok(String title, String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title)
                .setMessage(text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(R.string.Ok), null)
                .show();
    }

    //------------------------------------------------------------------------------
    private void messageBox_ok_licence(String title, String text) {
        // OK dismisses the message and opens the licences screen.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title)
                .setMessage(text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLicencesActivity();
                        return;
                    }
                });
        alert.show();
    }

    //------------------------------------------------------------------------------
    private Boolean handleImportedFile(@NonNull Uri intentFileUri) {

        // Returns true only when a timber list was loaded. Every other result shows a dialog and
        // returns false, and a licence added by file is also reported to analytics.
        String toastText = getResources().getString(R.string.app_name);

        // Clearing the intent's data keeps the same URI from being imported again if this intent
        // is read later.
        getIntent().setData(null);

        ImportResult importResult;
        // Any exception during the import, including index errors on short text, is reported as a
        // corrupted file.
        try {
            importResult = importData(intentFileUri);
        } catch (Exception ex) {
            importResult = ImportResult.FileCorrupted;
        }

        switch (importResult) {
            case FileCorrupted:
                toastText = getResources().getString(R.string.fileIsCorrupted);
                messageBox_ok(getResources().getString(R.string.Error), toastText);
                break;
            case DataFileLoaded:
                return true;
            case NotValidLicence:
                toastText = getResources().getString(R.string.NotValidLicence);
                messageBox_ok(getResources().getString(R.string.Error), toastText);
                break;
            case LicenceAlreadyExists:
                toastText = getResources().getString(R.string.LicenceAlreadyExists);
                messageBox_ok_licence(getResources().getString(R.string.Error), toastText);
                break;
            case LicenceSuccessfullyAdded:
                toastText = getResources().getString(R.string.LicenceSuccessfullyAdded);
                messageBox_ok_licence(getResources().getString(R.string.app_name), toastText);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("licence_entered_by_file", bundle);
                break;
        }

        return false;
    }

    //------------------------------------------------------------------------------
    void initAdsConsentInformation()
    {
        // Requests the consent status, shows the consent form if one is required, and starts the
        // ads SDK once ads may be requested. The direct check at the end starts ads from a consent
        // given in an earlier session without waiting for the update.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }

                                if (isPrivacyOptionsRequired()) {
                                    // Rebuilding the menu lets onCreateOptionsMenu show the
                                    // privacy options item.
                                    invalidateOptionsMenu();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    //------------------------------------------------------------------------------
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // initInterstitialAd also initialises MobileAds, so reaching it through this guard runs
        // that setup once per activity instance.
        initInterstitialAd();
    }

    //------------------------------------------------------------------------------
    void initInterstitialAd()
    {
        //init Admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        // Loads one interstitial. When it is shown, its callback clears the reference, so each
        // loaded ad is shown at most once.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }

    //------------------------------------------------------------------------------
    void startDownloadImages(RemoteConfigData data) {
        // Selects the remote-config ads that are active for the locale's country, maps their image
        // URLs to local files, and hands those pairs to DownloadFile. Null data does nothing.
        if (data == null)
            return;

        String country = getResources().getConfiguration().locale.getCountry();
        String[] urlsAndFiles = Utils.updateUrlsAndFiles(this,
                RemoteConfigData.getActiveAdsImagesUrls(RemoteConfigData.getActiveAds(data, country)));

        DownloadFile downloadFile = new DownloadFile(getApplicationContext());
        downloadFile.execute(urlsAndFiles);
    }

    //------------------------------------------------------------------------------
    Boolean isValidTimeForFetchAndActivate(Boolean flagFirstRun) {
        // Works in whole minutes since the epoch. It allows a fetch on the first run, or when more
        // than maxDeltaTimeMinutes (30) have passed since the last allowed one, and records the
        // new time. For example, a last time of minute 1000 blocks up to minute 1030 and allows
        // minute 1031.
        Long timeInMin = System.currentTimeMillis() / 60000;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Long timeFetchAndActivate = pref.getLong("remoteConfigFetchAndActivateTime", 0);
        if (!flagFirstRun && (timeInMin <= timeFetchAndActivate + Constant.maxDeltaTimeMinutes))
            return false;

        //saving
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("remoteConfigFetchAndActivateTime", timeInMin);
        editor.commit();
        return true;
    }

    //------------------------------------------------------------------------------
    void initFirebaseRemoteConfig(Boolean flagFirstRun) {

        //check if valid time for fetching and activate
        if (!isValidTimeForFetchAndActivate(flagFirstRun))
            return;

        // Applies the custom_ads value that is already active, or the XML default, at once, then
        // fetches. custom_ads is parsed and applied again only when the fetch succeeds and reports
        // newly activated values.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The library also serves cached values instead of fetching within 3600 seconds of the
        // last fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        String configResultStr = mFirebaseRemoteConfig.getString("custom_ads");
        RemoteConfigData configResult = RemoteConfigData.parseFromJson(configResultStr);
        if (configResult != null) {
            mRemoteConfigData = configResult;
            startDownloadImages(mRemoteConfigData);
        }

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Boolean updated = task.getResult();

                    if (updated.booleanValue()) {
                        String configResultStr = mFirebaseRemoteConfig.getString("custom_ads");
                        RemoteConfigData configResult = RemoteConfigData.parseFromJson(configResultStr);
                        if (configResult != null) {
                            mRemoteConfigData = configResult;
                            startDownloadImages(mRemoteConfigData);
                        }
                    }
                }
            }
        });
    }

    private void getIntentData() {
        // Collects the notification keys (_text, _title, _link, _license, _save, _email,
        // _email_text) from the launch extras. When a title or body is present, it suppresses the
        // next open ad, stores the message if it is new and marked for saving, and keeps the link
        // or email for onStart.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            Map<String, String> data = new HashMap<>();
            String body = "";
            String title = "";

            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("_text")) {
                    body = getIntent().getExtras().getString(key);
                    data.put(key, getIntent().getExtras().getString(key));
                } else if (key.equals("_title")) {
                    title = getIntent().getExtras().getString(key);
                    data.put(key, getIntent().getExtras().getString(key));
                } else if (key.equals("_link")
                        || key.equals("_license")
                        || key.equals("_save")
                        || key.equals("_email")
                        || key.equals("_email_text")
                ) {
                    data.put(key, getIntent().getExtras().getString(key));
                }
            }

            if (!body.isEmpty() || !title.isEmpty()) {
                // The app was opened from a notification, so the splash ad is skipped for this
                // opening.
                new SkipOpenAdsPreference(this).set();

                //check if messageStorage contains this message
                MessageStorage messageStorage = new MessageStorage(this);
                if (!messageStorage.isMessageOnList(title, body, data)
                        && MyFirebaseMessagingService.isForSave(data))
                {
                    messageStorage.addMessage(new MessageStorage.Message(data, title, body));
                }

                //open link, email ...
                String link = getIntent().getStringExtra("_link");
                String email = getIntent().getStringExtra("_email");
                String emailText = getIntent().getStringExtra("_email_text");
                mFirbaseCloudMessagingData = new FirbaseCloudMessagingData(link, email, emailText);

            }
        }
    }

    void configureFirebaseCloudMessaging() {
        // Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the notification channel on API 26 and later. Creating a channel that
            // already exists is allowed, so this is safe on every onCreate.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        getIntentData();

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d(TAG, msg);
                    }
                });

        // The permission is asked after the extras are read, so notification data is handled even
        // if the user refuses.
        askNotificationPermission();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notification extras are read first, so onStart can act on them when it runs.
        configureFirebaseCloudMessaging();

        Boolean firebaseRemoteConfigFirstRun = true;
        initFirebaseRemoteConfig(firebaseRemoteConfigFirstRun);

        // The calculator, licences, sawing settings and referral times are needed by the view
        // setup below.
        m_volumeCalc = new VolumeCalculator(this);
        m_licences = new Licences(this);
        m_licences.loadLicences();

        m_sawingProps = SawingProperties.loadFromSharedPreferences(this);

        referralHelper = new ReferralHelper(this);
        referralHelper.setAppInstallTime();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Views exist only after this call, so every findViewById-based step must come after it.
        setContentView(R.layout.activity_main);
        // The screen stays on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mainToolbar);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //AdMob
        initAdsConsentInformation();

        Boolean loadFirstFile = false;

        Uri intentUri = getIntent().getData();

        if (intentUri != null) {
            // An opened file may replace the list. loadFirstFile is true only for a loaded timber
            // list, not for a licence file.
            loadFirstFile = handleImportedFile(intentUri);
        }

        TimberReport.init();
        // Must run before the view setup, which reads units and the standard from m_volumeCalc.
        updateSharedPreferences();

        //-------------------
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //mSpeech
        mSpeechHandler = new SpeechHandler(this);
        mSpeechHandler.initSpeechGUI();

        // init GUI
        update_MainResults_units_GUI();
        update_MainResults_Num_GUI();

        // When a file has been loaded, it is kept instead of starting with an empty list.
        if (!loadFirstFile) {
            initLogList();
        }

        initLogArrayGUI();
        initEditTextsGUI();
        initAddRemoveButtonsGUI();
        // The spinners are created after the edit-text wiring and before anything that reads their
        // values.
        initSpinnersBoxes();

        updateEntryFields_visibility();

        initDiameterBarkList();

        mSpeechHandler.initIfEnabled();

        connectToGooglePlay();

        //*** load timber list ***
        if (loadFirstFile) {
            // update saved list
            TimberList.saveList(this, m_timberList);
            // The imported list overwrites the stored one, so the loadList in the following
            // onResume returns it.
            if (isListPackets()) {
                ListPackets.saveList(this, m_listPackets);
            }
        } else {
            // Otherwise the stored list comes back, and in packet mode the selected packet is
            // pointed at it.
            loadList();
            if (isListPackets()) {
                loadListPackets();
            }
        }

        reLoadListGUI();
        // Statistics are loaded after the list, and period rollovers are applied at this point.
        loadTimberStatistics();
        updateButtonsVisibility();

        // Restores the last file name and marks the list as saved.
        loadFileName();

        if (loadFirstFile) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("load_timberlog_file", bundle);
        }

        Licences.Type licenceType = m_licences.validLicence();
        if (licenceType == Licences.Type.Professional) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("licence_professional", bundle);
        } else if (licenceType == Licences.Type.Professional_GooglePlay) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("licence_professional_google_play", bundle);
        }

    }

    //------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // Acts once on notification data: a link opens in a viewer; failing that, an email address
        // starts an email; failing both, the stored messages screen opens. The data is then
        // dropped, so a later onStart does nothing.
        super.onStart();

        if (mFirbaseCloudMessagingData != null) {
            String link = mFirbaseCloudMessagingData.link;
            String email = mFirbaseCloudMessagingData.email;

            if ((link != null) && !link.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            } else if ((email != null) && !email.isEmpty()) {
                String emailText = mFirbaseCloudMessagingData.emailText;
                if (emailText == null)
                    emailText = "";
                sendEmail(email, emailText, this);
            } else {
                Intent intent = new Intent(this, MessageStorageActivity.class);
                startActivity(intent);
            }

            mFirbaseCloudMessagingData = null;
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        m_optionMenu = menu;
        // The reference is kept so that updateShareSocialMediaIcon can reach the share item later.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        updateLocationIcon();

        //hide get professional menu item
        Licences.Type licenceType = m_licences.validLicence();
        // A valid professional licence of either kind hides the item that offers one.
        if (licenceType == Licences.Type.Professional || licenceType == Licences.Type.Professional_GooglePlay) {
            menu.findItem(R.id.action_get_professional).setVisible(false);
        }

        //hide get notifications menu item
        MessageStorage messageStorage = new MessageStorage(this);
        // The notifications item is shown only when stored messages exist.
        if (messageStorage.isEmpty()) {
            menu.findItem(R.id.action_notifications).setVisible(false);
        }

        menu.findItem(R.id.action_PrivacyOptions).setVisible(isPrivacyOptionsRequired());
        updateMenuItems();
        return true;
    }

    //------------------------------------------------------------------------------
    Boolean showInterstitialAd() {
        // Returns whether an ad was shown. Showing it also records the time with referralHelper,
        // which uses it to space referral prompts.
        if (m_licences.isAds()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                referralHelper.setAdsShownTime();
                return true;
            }
        }
        return false;
    }

    //------------------------------------------------------------------------------
    TimberList timberList_refactor_for_Romania(TimberList src_timberList) {
        // Builds an export copy in which each item with more than one piece and a diameter above
        // 20 becomes that many single-piece rows, each with the volume of one piece recalculated
        // in diameter mode; count 3 with diameter 25 gives three rows. One copied item object is
        // added once per piece. All other items pass through unchanged.
        TimberList ret_timberList = new TimberList();

        // items with count > 1 and diameter above 20 are split into single pieces
        for (TimberItem src_item : src_timberList.m_items) {
            if ((src_item.m_count > 1)
                && (TimberReport.toDouble(src_item.m_diameter) > 20)
            )
            {
                TimberItem item = new TimberItem(src_item);

                int cnt = item.m_count;
                item.m_count = 1;
                item.m_volume = m_volumeCalc.calculateStr(
                        VolumeCalculator.CalculationType.Diameter,
                        item.m_length, item.m_diameter, item.m_thickness, 1, item.m_bark, item.m_volumeRemovalRelative, false
                );

                while (cnt > 0) {
                    ret_timberList.put(item);
                    cnt = cnt - 1;
                }

            } else {
                ret_timberList.put(src_item);
            }
        }

        return ret_timberList;
    }

    //===================================================================================
    public static String filesDirGet()
    {
        // Returns the standard Documents directory name, which callers use as a folder name under
        // a storage root: timberlogFolderName gives "Documents/timberlog".
        return Environment.DIRECTORY_DOCUMENTS;
    }

    //===================================================================================
    File generateExcelFile(String _fileName) {

        // Writes the XLS report to app-private files as <name>.xls and returns that File whether
        // or not the write succeeded.
        TimberList exportTimberList = m_timberList;
        String language = getResources().getConfiguration().locale.getCountry();
        // When the locale's country is "RO" and the standard is not sawn wood, the split
        // single-piece copy is exported instead of the list itself.
        if (language.equals("RO")
                && m_volumeCalc.m_standard != VolumeCalculator.VolumeStandard.Sawn_wood
        ) {
            exportTimberList = timberList_refactor_for_Romania(m_timberList);
        }

        HSSFWorkbook xls = TimberReport.generateExcelReport(this, exportTimberList, m_volumeCalc);
        String completeFilename = _fileName + ".xls";
        File returnFile = new File(getFilesDir(), completeFilename);
        try (FileOutputStream fileOut = openFileOutput(completeFilename, Context.MODE_PRIVATE)) {
            xls.write(fileOut);
            xls.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnFile;
    }

    //------------------------------------------------------------------------------
    void share_setFileName() {
        // Proposes the saved name, a yyyy_MM_dd_HH_mm name when none exists, or the selected
        // packet's name in packet mode. A changed name is stored and marks the list unsaved. An
        // empty name cancels the share.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getResources().getString(R.string.file_name));
        final EditText input = new EditText(this);
        // URI-style text input, so the keyboard offers characters used in names and paths.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setSelectAllOnFocus(true);

        //set default file name
        if (m_timberList_fileName.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
            m_timberList_fileName = sdf.format(new Date());
        }

        if (isListPackets()) {
            String listPacketName = m_listPacket_spinner.getValue();
            if ((listPacketName != null) && !listPacketName.isEmpty()) {
                m_timberList_fileName = listPacketName;
            }
        }

        input.setText(m_timberList_fileName);

        alertDialog.setView(input);

        final AlertDialog dialog = alertDialog.create();

        MainActivity c  = this;

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.action_share), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();

                if (text.isEmpty())
                    return;

                if (!text.equals(m_timberList_fileName)) {
                    m_timberList_fileName = text;
                    m_timberList_file_isSaved = false;
                    //save file name
                    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
                    SharedPreferences.Editor editor = app_preferences.edit();
                    editor.putString("listFileName", m_timberList_fileName);
                    editor.apply();
                }
                shareDataFile();
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Feet-based units are shown without decimals and all others with 2.
     */
    private int decimalsForSocialShare(VolumeCalculator.VolumeUnit volumeUnit){
        switch (volumeUnit){
            case Cubic_feet:
            case Board_feet:
                return 0;
        }

        return 2;
    }





    /**
     * Builds ranges such as "length 3-5m, diameter 20-40cm", taking the words from resources, and
     * collapses a range to one value when minimum equals maximum. Sawn wood lists width and
     * thickness instead of diameter, both in the diameter unit.
     */
    private String generateMinMaxText(TimberList timberList, VolumeCalculator volumeCalc){
        String minMaxStr = getResources().getString(R.string.lengthLowercase) + " ";

        String[] arr = timberList.findMinMaxLength();
        if(arr[0].equals(arr[1])){
            minMaxStr = minMaxStr + arr[0];
        }
        else{
            minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
        }
        minMaxStr = minMaxStr + volumeCalc.lengthUnits();

        minMaxStr = minMaxStr + ", ";

        if(calculationType() == VolumeCalculator.CalculationType.Sawn_wood){

            minMaxStr = minMaxStr + getResources().getString(R.string.widthLowercase) + " ";

            arr = timberList.findMinMaxWidth();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();

            minMaxStr = minMaxStr + ", ";

            minMaxStr = minMaxStr + getResources().getString(R.string.thicknessLowercase) + " ";

            arr = timberList.findMinMaxThickness();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();



        }
        else {


            minMaxStr = minMaxStr + getResources().getString(R.string.diameterLowercase) + " ";

            arr = timberList.findMinMaxDiameter();
            if(arr[0].equals(arr[1])){
                minMaxStr = minMaxStr + arr[0];
            }
            else{
                minMaxStr = minMaxStr + arr[0] + "-" + arr[1];
            }

            minMaxStr = minMaxStr + volumeCalc.diameterUnits();

        }



        return minMaxStr;
    }








    /**
     * Sets m_volumeCalc.mDecimals for the share text and restores it before returning. The sale
     * version names the species when there is exactly one. With several species, each gets its own
     * summed volume on a separate line. Then come the size ranges, a promotion line for the
     * friends version only, and hashtags for each species, the timber word and the app.
     */
    private String generateShareOnSocialMediaText(Boolean onSale){
        int decimals_store = m_volumeCalc.mDecimals;
        m_volumeCalc.mDecimals = decimalsForSocialShare(m_volumeCalc.cubicUnits());

        String sharetext = "";


        // The species list decides the layout: one species is named inline, several get their own
        // volume line, and none gives neither.
        ArrayList<String> tspl = m_timberList.getTreeSpeciesList();

        if(onSale){

            sharetext = getResources().getString(R.string.TimberOnSale);
            if(tspl.size() == 1){
                sharetext = sharetext + ": " + tspl.get(0) + " ";
            }
            else{
                sharetext = sharetext + " ";
            }
            sharetext = sharetext + getTotalVolume_locale() + m_volumeCalc.cubicUnitsStr();

        }
        else{
            sharetext = getTotalVolume_locale() + m_volumeCalc.cubicUnitsStr() + " " + getResources().getString(R.string.numOfTimberLogged) + " \uD83D\uDCAA";
        }

        sharetext = sharetext + "\n";

        if(tspl.size() > 1){

            int index = 0;
            for (String tree_species : tspl){
                // default packet and no restrictions
                TimberList.PartVol partVol = m_timberList.getSumVolume(tree_species, "", VolumeCalculator.VolumeStandard.NOT_DEFINED, m_volumeCalc, false, true, true, "",true);

                if(index > 0){
                    sharetext = sharetext + ", ";
                }
                sharetext = sharetext + partVol.sum + m_volumeCalc.cubicUnitsStr() + " " + tree_species;
                index++;
            }

            sharetext = sharetext + "\n";


        }
        else if(tspl.size() == 1 && !onSale){
            // The friends text names a single species before the ranges; the sale text has already
            // named it in the first line.
            sharetext = sharetext + tspl.get(0) + " ";
        }

        sharetext = sharetext + generateMinMaxText(m_timberList, m_volumeCalc);

        sharetext = sharetext + "\n";

        if(!onSale){
            sharetext = sharetext + getResources().getString(R.string.promoTextShare);
            sharetext = sharetext + "\n";
        }

        for (String tree_species : tspl){
            sharetext = sharetext + "#" + tree_species + " ";
        }
        sharetext = sharetext + "#" + getResources().getString(R.string.timber) + " ";
        sharetext = sharetext + "#Timberlog";

        // Restoring the decimals keeps the rest of the screen on the user's setting.
        m_volumeCalc.mDecimals = decimals_store;


        return sharetext;
    }



    /**
     * Logs the share, appends the app link after a blank line, and opens a chooser only when some
     * app can take a plain-text send; otherwise a toast appears.
     */
    private void shareOnSocialMedia(String sharetext){
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("share_on_social_media", params);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        sharetext += "\n\n" + "https://share-link.example/app";
        send.putExtra(Intent.EXTRA_TEXT, sharetext);


        if(send.resolveActivity(getPackageManager()) != null) {
            String share_via = getResources().getString(R.string.share_via);
            startActivity(Intent.createChooser(send, share_via));
        }
        else{
            Toast.makeText(this, "No app available to share", Toast.LENGTH_SHORT).show();
        }
    }









    /**
     * Single-choice version of the share prompt: it copies the friends text to the clipboard and
     * then shares it.
     */
    void _shareOnSocialMediaAsk(){

        if(m_timberList.m_items.isEmpty()){
            return;
        }

        final String sharetext = generateShareOnSocialMediaText(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.shareWorkOnSocialMedia));
        builder
                .setMessage(sharetext)
                .setPositiveButton(getResources().getString(R.string.copyAndShare), (dialog, which) -> {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text), sharetext);
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(this, getResources().getString(R.string.textCopyed), Toast.LENGTH_SHORT).show();

                            shareOnSocialMedia(sharetext);

                        }
                )
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }



    /**
     * Offers the friends text and the sale text through two radio buttons, with friends
     * preselected. The dialog message always shows the text that will be copied and shared.
     */
    void shareOnSocialMediaAsk(){

        if(m_timberList.m_items.isEmpty()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String shareWithFriends = getResources().getString(R.string.shareWithFriends);

        String sellOnSocialMedia = getResources().getString(R.string.sellOnSocialMedia);
        builder.setTitle(getResources().getString(R.string.shareWorkOnSocialMedia));
        builder.setMessage(shareWithFriends);

        RadioButton rb1 = new RadioButton(this);
        rb1.setText(shareWithFriends);
        RadioButton rb2 = new RadioButton(this);
        rb2.setText(sellOnSocialMedia);

        RadioGroup rg = new RadioGroup(this);
        rg.addView(rb1);
        rg.addView(rb2);
        rb1.setChecked(true);

        builder.setView(rg);


        // A one-element array lets the lambdas change the chosen text even though the variable
        // itself is effectively final.
        final String[] sharetext = new String[1];
        sharetext[0] = generateShareOnSocialMediaText(false);
        String sharetext_friends = sharetext[0];
        String sharetext_onSale = generateShareOnSocialMediaText(true);


        builder
                .setPositiveButton(getResources().getString(R.string.copyAndShare), (dialog, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.text), sharetext[0]);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(this, getResources().getString(R.string.textCopyed), Toast.LENGTH_SHORT).show();

                    shareOnSocialMedia(sharetext[0]);
                }
        )
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(sharetext[0]);
        alertDialog.show();




        // Switching the option replaces both the chosen text and the visible message, so
        // Copy-and-share uses whichever was shown last.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if(rb1.isChecked()){
                sharetext[0] = sharetext_friends;
                alertDialog.setMessage(sharetext_friends);
            }
            else{
                sharetext[0] = sharetext_onSale;
                alertDialog.setMessage(sharetext_onSale);
            }
        });




    }








    void shareDataFile(){
        // Attaches the XLS report and a JSON .timberlog copy of the list through FileProvider
        // URIs, using the package name as the authority, and adds subject and body text. If the
        // XLS file cannot be read, a toast appears and nothing is shared.
        String filename = "logs_" + new java.text.SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date());

        if(!m_timberList_fileName.isEmpty()){
            filename = m_timberList_fileName;
        }

        File file_xls = generateExcelFile(filename);

        String emailSubject = getResources().getString(R.string.timberLogList) + ": " + getTotalVolume_locale() + " " + m_volumeCalc.cubicUnitsStr();
        String emailBody = TimberReport.generateEmailBodyText(this, m_timberList, m_volumeCalc);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        if (file_xls.exists() && file_xls.canRead()){

            Uri u = FileProvider.getUriForFile(this, getPackageName(), file_xls);


            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);

            uris.add(u);



            // The .timberlog copy has the same JSON format as saved files, so the recipient can
            // load it in this app.
            File file_timberlog = new File(getFilesDir(), filename + ".timberlog");

            FileOutputStream outputStream = null;

            try {

                // A failed JSON write is only logged; the URI is still attached.
                outputStream = new FileOutputStream(file_timberlog);
                try{
                    String jsonStr = new Gson().toJson(m_timberList);
                    outputStream.write(jsonStr.getBytes());
                }
                finally {
                    outputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Uri u2 = FileProvider.getUriForFile(this, getPackageName(), file_timberlog);

            uris.add(u2);


            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("share_log_list", params);

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // The return flag and the open-ad skip are set just before leaving, so the next
            // onResume may show a referral or an ad instead of the splash ad.
            isReturningFrom_shareDataFile = true;
            openAdsDisable();
            startActivity(intent);

        }

        else
            Toast.makeText(getApplicationContext(), "The generated file can not be read or does not exist!", Toast.LENGTH_LONG).show();


    }




    void setPrices(){
        Intent intent = new Intent(MainActivity.this, PricesActivity.class);
        startActivity(intent);
    }

    void setWoodWeights(){
        Intent intent = new Intent(this, WoodWeightsActivity.class);
        startActivity(intent);
    }


    void setSawnWood(){
        Intent intent = new Intent(this, SawnWoodActivity.class);
        startActivity(intent);
    }


    void setReportInfo(){
        Intent intent = new Intent(this, ReportInfoActivity.class);
        startActivity(intent);
    }



    /**
     * Stops if the HTML report or its text is null. Otherwise it marks the return for onResume,
     * suppresses the open ad and prints the HTML through DirectPrint.
     */
    void directPrint(){

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("report_print", params);

        HtmlDocument htmlDoc = TimberReport.generateHTMLReport(this, m_timberList, m_volumeCalc);
        if (htmlDoc == null) return;

        String htmlReport = htmlDoc.getString();
        if (htmlReport == null) return;

        isReturningFrom_directPrint = true;
        openAdsDisable();

        DirectPrint directPrint = new DirectPrint(this);
        directPrint.doWebViewPrint(htmlReport);

    }



    /**
     * Opens an email chooser to a fixed support recipient; with no email app the exception is
     * caught and nothing happens.
     */
    void sendPrintLabelsInfo(){

        String subject = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.printLabelOnBluetoothPrinter);
        String text = getResources().getString(R.string.interestedInPrintingLabelsEmail);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    /**
     * Yes sends the enquiry email, No closes the dialog, and the neutral button opens a demo video
     * in a viewer.
     */
    private void showPrintLabelDialog(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.printLabelOnBluetoothPrinter))
                .setMessage(getResources().getString(R.string.interestedInPrintingLabels))
                .setPositiveButton(getResources().getString(R.string.Yes), (dialog, which) -> {
                    sendPrintLabelsInfo();
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.No), (dialog, which) -> dialog.dismiss())
                .setNeutralButton(getResources().getString(R.string.WatchDemo), (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://video.example/demo"));
                    startActivity(intent);
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    void printOnZebraBluetoothPrinter(){
        // The packet name is included only in packet mode; otherwise it is an empty string.
        String packetName = isListPackets().booleanValue() ? m_listPacket_spinner.getValue() : "";
        PrintLabel printLabel = PrintLabel.create(m_timberList, this, m_volumeCalc, packetName);
        new ZebraPrinterUtil(this).print(printLabel);
    }



    void bluetoothPrintersSettings(){
        Intent intent = new Intent(this, BluetoothPrintersSettingsActivity.class);
        startActivity(intent);
    }



    void printOnBluetoothPrinter(){
        // Packs the list, the calculator, the mode and the price settings for the printer helper.
        // isDemo is true without a valid professional licence, and packetName stays unset outside
        // packet mode.
        BluetoothPrinterUtil printerUtil = new BluetoothPrinterUtil(this);
        BluetoothPrinterUtil.PrintData printData = printerUtil.new PrintData();
        printData.timberList = m_timberList;
        printData.volumeCalculator = m_volumeCalc;
        printData.calculationType = calculationType();
        printData.pricesList = PricesList.loadFromSharedPreferences(this);
        printData.isPricesOnAssortiment = PricesList.isPricesOn_assortiments(this);
        printData.isPricesOnSpeciesQuality = PricesList.isPricesOn_speciesQualityBasic(this);
        printData.isDemo = !m_licences.isValidProfessionalLicence();
        if(isListPackets()){
            printData.packetName = m_listPacket_spinner.getValue();
        }
        printerUtil.printTimberList(printData);
    }




    void directPrint_old(){

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);

        try {

            DocumentBuilder builder = factory.newDocumentBuilder();

            Document document = builder.newDocument();

            Element htmlElement = document.createElement("html");
            Element bodyElement = document.createElement("body");
            htmlElement.appendChild(bodyElement);
            document.appendChild(htmlElement);


            Element e = document.createElement("h1");
            e.setTextContent("Heading 1 tekst!");
            bodyElement.appendChild(e);

            Element table = document.createElement("table");
            bodyElement.appendChild(table);

            Element tableRow = document.createElement("tr");
            table.appendChild(tableRow);

            Element td = document.createElement("td");
            td.setTextContent("stolpec 1");
            tableRow.appendChild(td);

            td = document.createElement("td");
            td.setTextContent("stolpec 2");
            tableRow.appendChild(td);


        } catch (ParserConfigurationException err) {
            err.printStackTrace();
        }


        DirectPrint directPrint = new DirectPrint(this);
        directPrint.doWebViewPrint("");

    }




    void generate_report(){

        // Writes the report as temp.xls, replacing the previous one, and opens it read-only in an
        // XLS viewer. If no viewer exists, a dialog offers to get one.
        File file_xls = generateExcelFile("temp");

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("open_report", params);

        Uri xls_uri = FileProvider.getUriForFile(this, getPackageName(), file_xls);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(xls_uri, "application/vnd.ms-excel");
        // The viewer gets read access to this URI only, through the FileProvider grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The return flag is set before starting, so it stays set even when no viewer is found.
        isReturningFrom_generate_report = true;
        openAdsDisable();

        try{
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {

            // No application to view, ask to download one
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.noExcelProgram));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadExcelApp();
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        }

    }


    /**
     * Sends to toEmail with the app name as subject; a missing email app is silently ignored.
     */
    public static void sendEmail(String toEmail, String text, Context context ){

        String title = context.getResources().getString(R.string.app_name);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        send.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);

        try {
            context.startActivity(Intent.createChooser(send, context.getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }


    /**
     * A feedback email to the support recipient, with the subject and body taken from resources.
     */
    void sendfeedback(){

        String title = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.feedbackImproveApp);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedbackEmailText));

        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    /**
     * Email asking about connecting the app to an API, with text taken from resources.
     */
    void sendEmailConnectAPI(){
        String str = getResources().getString(R.string.timberlogApiTextMail);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, str);




        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }



    /**
     * The Yes label is on the negative button, which sends the email, and the No label is on the
     * positive button, which does nothing.
     */
    void askConnectAPI(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        //Yes button clicked
                        sendEmailConnectAPI();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        };

        View view = findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.connectTimberlogWithApp))
                .setMessage(getResources().getString(R.string.connectTimberlogText))
                .setPositiveButton(getResources().getString(R.string.No), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.Yes), dialogClickListener)
                .show();

    }




    /**
     * Translation-help email to the support recipient; a missing email app is ignored.
     */
    void improveTranslations(){

        String subject = getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.improve_translation);
        String text = getResources().getString(R.string.improve_translation_mail_text);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");

        String to = "support@mail.example";
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{to}); // to
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);




        try {
            startActivity(Intent.createChooser(send, getResources().getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException ex) {
        }

    }



    public void openHelpActivity(){
        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(intent);
    }



    /**
     * The flag means the next onResume may show an ad after statistics is closed.
     */
    public void openStatisticsActivity(){
        isReturningFrom_statisticsActivity = true;
        openAdsDisable();
        Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
        startActivity(intent);
    }


static String generateWebParams(Activity activity) {

    // Builds ";<id>;<licence valid-till>;<version code>;;<system language>", puts the MD5 of that
    // string plus a fixed suffix in front, and Base64-encodes the UTF-8 bytes. A null device id
    // becomes empty, so the field count never changes.
    @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(activity.getContentResolver(),
            Settings.Secure.ANDROID_ID);

    if(android_id == null){
        android_id = "";
    }

    String sys_lang = Resources.getSystem().getConfiguration().locale.getLanguage();

    // android_id;valid_till;app_version_code;;sys_lang
    String str = ";" + android_id;
    str += ";" + LicencesActivity.getValidProffesionlLicence_date(activity);
    int app_version_code = 197;

    str += ";" + app_version_code;
    str += ";;" + sys_lang;

    String chksum = Licences.getMd5(str + "CHECKSUM_SALT_PLACEHOLDER");
    str = chksum + str;

    byte[] data = new byte[0];
    try {
        data = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    String base64 = Base64.encodeToString(data, Base64.DEFAULT);

    return base64;
}

    public static void openLicencesWebpage(Activity activity, Licences licences) {
        // The encoded parameters go in the p query argument; without a browser a toast appears
        // instead.
        String  url = "https://licences.example/pp/index.php?p=" + generateWebParams(activity);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(browserIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "There are is no web browser applications installed.", Toast.LENGTH_LONG).show();
        }

    }



    public void openLicencesActivity(){

        openLicencesActivity(this);

    }

    /**
     * Static, so other screens can open licences with their own activity.
     */
    public static void openLicencesActivity(Activity activity){

        Intent intent = new Intent(activity, LicencesActivity.class);
        activity.startActivity(intent);

    }


    public void openNotificationsActivity(){

        Intent intent = new Intent(this, MessageStorageActivity.class);
        startActivity(intent);

    }


    /**
     * Yes opens the licences screen and No just closes the dialog.
     */
    public static void ask_to_get_professionVersion(Activity activity){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        MainActivity.openLicencesActivity(activity);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };



        String msg = activity.getResources().getString(R.string.AskGetProfessionalVersion);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setPositiveButton(activity.getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(activity.getResources().getString(R.string.No), dialogClickListener)
                .show();

    }



    /**
     * Returns false instead of throwing when no app handles the intent, so callers can try a
     * fallback URI.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Sets the flag that showSplashScreenAd reads, so that coming back from a screen this activity
     * started does not show the splash ad. openAdsEnable clears the flag in onResume.
     */
    void openAdsDisable() {
        new SkipOpenAdsPreference(this).set();
    }

    /**
     * Starts the house-ad splash when the app as a whole comes to the foreground (see
     * TimberVolumeCalculatorApplication), before onResume clears the skip flag: only with ads,
     * when the app did not send the user away itself, and when the AdMob open ad is off for this
     * country.
     */
    static void showSplashScreenAd(Activity activity) {
        // Licences are loaded fresh because this static method has no MainActivity state. The
        // remote-config data goes to the splash screen as JSON.
        Licences licences = new Licences(activity);
        licences.loadLicences();
        String country = activity.getResources().getConfiguration().locale.getCountry();
        if (licences.isAds() && !new SkipOpenAdsPreference(activity).get()
                && !RemoteConfigData.isShowAdmobOpenAd(mRemoteConfigData, country)) {
            Intent intent = new Intent(activity, SplashScreenActivity.class);
            intent.putExtra(RemoteConfigData.firebaseParameterKey, mRemoteConfigData.generateJson());
            activity.startActivity(intent);
        }
    }

    /**
     * Clears the skip flag only when it is set, before onResume decides on referral prompts and
     * ads.
     */
    void openAdsEnable() {
        SkipOpenAdsPreference preference = new SkipOpenAdsPreference(this);
        if (preference.get()) {
            preference.clear();
        }
    }

    /**
     * Tries the store app URI first, then the store web page, and shows a toast if neither opens.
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

    /**
     * Opens the store page of a spreadsheet viewer; a toast appears if nothing can open it.
     */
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
     * Static, so it can be started from any activity; the recipient, subject and text are fixed.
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

    /**
     * The positive button is labelled Cancel and logs "no". The negative button is labelled
     * get-in-touch, logs "yes" and opens the email.
     */
    void advertiseInTheApp() {
        MainActivity activity = this;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        // The positive button is labelled "not really" and only logs. The negative button is
        // labelled Yes, logs, and opens the store, which sets the return flag for a referral
        // prompt on the way back.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        // The message ends with one emoji built from its code point.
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

    /**
     * Shows the consent provider's privacy options form; closing it changes nothing here.
     */
    void openPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
            }
        });
    }

    /**
     * The help event is logged only when a browser actually opened.
     */
    void openHelpWindow() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.timberlog-app.example/"));
            startActivity(browserIntent);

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
     * fails. A failed write is shown to the user and leaves the list marked as not saved.
     */
    void saveFile(File jsonFile, String fileName) {
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("save_timberlog_file", params);

        m_timberList_fileName = fileName;
        saveFileName(this);

        try {
            // The JSON is the whole TimberList as Gson writes it, the same format that loadList
            // and readTimberListFromFile parse.
            FileOutputStream outputStream = new FileOutputStream(jsonFile);
            try {
                outputStream.write(new Gson().toJson(m_timberList).getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            m_timberList_file_isSaved = false;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error) + ":\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void saveFile_and_check_if_already_exists(File jsonFile, MainActivity cntx, String fileName) {
        // Asks before overwriting an existing regular file. Cancel leaves both the file and the
        // name unchanged, because saveFile is not reached.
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

    void ask_for_delete_file(File jsonFile, MainActivity cntx, String file_name) {
        // Asks only when the path is an existing regular file; otherwise nothing happens.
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
        // An action reruns only when the first permission was granted. A refusal does nothing, and
        // the user must start the action again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == REQUEST_SAVE_LIST_TO_FILE) {
                saveList_to_file();
            } else if (requestCode == REQUEST_GENERATE_REPORT) {
                generate_report();
            } else if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
                mSpeechHandler.initIfEnabled();
            } else if (requestCode == REQUEST_SAVE_LIST_AS_TO_FILE) {
                saveListAs_toFile();
            }
        }
    }

    public boolean isStoragePermissionGranted(int requestCode) {
        // Write permission is requested only on API 23 to 32; below 23 and from 33 it counts as
        // granted. When a request is made, this returns false at once, and
        // onRequestPermissionsResult resumes the action with the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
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
     * Moves each direct child of src into target under the same name, one at a time. Returns false
     * when any of them could not be moved.
     */
    public Boolean moveFoldersFiles(File src, File target) {
        Boolean res = true;

        File[] fileOrDirectory = src.listFiles();
        for (int i = 0; i < fileOrDirectory.length; i++) {
            try {
                // FileUtils.moveFile throws when the destination already exists, so a name that is
                // in both folders stays in src and makes the result false.
                FileUtils.moveFile(fileOrDirectory[i], new File(target, fileOrDirectory[i].getName()));
            } catch (IOException e) {
                e.printStackTrace();
                res = false;
            }
        }

        return res;
    }

    private Boolean migrateSavedFiles_impl() {
        // Moves <external storage>/Documents/timberlog into the same relative path under the app
        // files directory. A missing source counts as done.
        File srcFolder = new File(Environment.getExternalStorageDirectory(), timberlogFolderName());
        if (! srcFolder.exists()) return true;

        File dstFolder = new File (getStorageDirectory(), timberlogFolderName());
        if (! dstFolder.exists()) {
            dstFolder.mkdirs();
        }

        return moveFoldersFiles(srcFolder, dstFolder);
    }

    private Boolean isMigrateSavedFilesRequired() {
        // Migration is needed only from API 29, where getStorageDirectory switches to app files,
        // and only until the done flag is stored in this activity's private preferences.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return false;

        return ! Boolean.valueOf(getPreferences(MODE_PRIVATE).getBoolean(getString(R.string.MigrateSavedFiles_key), false));
    }

    private void migrateSavedFilesDone() {
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        ed.putBoolean(getString(R.string.MigrateSavedFiles_key), true);
        ed.apply();
    }

    private void migrateSavedFiles_check() {
        // Moves the files only when write permission is granted and migration is still required.
        // The done flag is set only when every file moved, so failed files are retried on the next
        // save or load.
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

    private File getStorageDirectory() {
        // From API 29 saved lists live in app-private files; earlier versions use the external
        // storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return getFilesDir();
        }
        else {
            return Environment.getExternalStorageDirectory();
        }


    }

    /**
     * Gives "Documents/timberlog", relative to whichever storage root is used.
     */
    private String timberlogFolderName() {
        return filesDirGet() + File.separator + "timberlog";
    }

    void saveList_to_file() {  //Save displayed data to file
        // If a permission request had to be made, this returns; after a grant,
        // onRequestPermissionsResult calls it again.
        if (! isStoragePermissionGranted(REQUEST_SAVE_LIST_TO_FILE)) return;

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

        // Proposes a dated name when none exists, and the packet name in packet mode.
        if (m_timberList_fileName.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
            m_timberList_fileName = df.format(new Date());
        }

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
                        // An empty name cancels the save.
                        if (value.isEmpty()) return;

                        //Replace characters that are not allowed in file names
                        String chrs = "|\\?*<\":>+[]/'";
                        // For example, "a/b:c" becomes "a_b_c".
                        for (int i = 0; i < chrs.length(); i++) {
                            value = value.replace(Character.toString(chrs.charAt(i)), "_");
                        }

                        // The flag is set before saving, so the next onResume may show an ad.
                        isReturningFrom_saveList_to_file = true;

                        openAdsDisable();

                        final File jsonFile = new File(rootPath, value + ".timberlog");
                        saveFile_and_check_if_already_exists(jsonFile, activity, value);
                    } });
        dlg.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlg.show();
    }

    /**
     * Uses the same permission and migration steps as Save. A chooser limited to .timberlog then
     * picks the target, and that path is saved with an overwrite prompt.
     */
    void saveListAs_toFile() {
        if (! isStoragePermissionGranted(REQUEST_SAVE_LIST_AS_TO_FILE)) return;

        migrateSavedFiles_check();

        File rootPath = new File(getStorageDirectory(), timberlogFolderName());
        if (! rootPath.exists()) {
            rootPath.mkdirs();
        }

        isReturningFrom_saveListAs_toFile = true;

        openAdsDisable();

        // The chooser starts in the timberlog folder; the storage root is passed as well.
        SimpleFileChooser fileChooser = new SimpleFileChooser(this, rootPath, getStorageDirectory());
        fileChooser.setFileListener((target) -> { saveAsAsk(target.getAbsolutePath()); });
        fileChooser.setExtension("timberlog");
        fileChooser.showDialog();
    }

    /**
     * The chosen file replaces the list through readTimberListFromFile.
     */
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
     * Warns first when the list has unsaved changes; Yes opens the chooser and Cancel keeps the
     * list.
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

    /**
     * Opens a chooser on saved lists; deleting a file is confirmed in a further dialog.
     */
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
     * For example, "/x/y/list1.timberlog" gives "list1". Every ".timberlog" in the name is
     * removed, not only the extension.
     */
    String getFileName_fromPath(String filePath) {
        String ret = filePath;
        int lastSlash = ret.lastIndexOf('/');
        if (lastSlash != -1) ret = ret.substring(lastSlash + 1);
        ret = ret.replace(".timberlog", "");
        return ret;
    }

    /**
     * Replaces the list only when the file parses; otherwise a toast appears and nothing changes.
     * After loading, settings are re-applied, which may convert or recalculate items, and the file
     * name is remembered as saved.
     */
    private void readTimberListFromFile(String filePath) {
        try {
            BufferedReader r = new BufferedReader(new FileReader(filePath));

            StringBuffer buf = new StringBuffer();
            String line;
            while ((line = r.readLine()) != null) {
                buf.append(line + "\n");
            }
            r.close();

            TimberList fileTimberList = null;
            Gson gson = new Gson();
            try {
                // Empty or malformed JSON leaves fileTimberList null.
                fileTimberList = gson.fromJson(buf.toString(), TimberList.class);
            }
            catch (IllegalStateException | JsonSyntaxException exception) {
            }

            if (fileTimberList == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_name) + ":\n" + getResources().getString(R.string.fileIsCorrupted), Toast.LENGTH_LONG).show();
                return;
            }

            m_timberList = fileTimberList;

            // Conversion and recalculation happen here when the file's numbers need the current
            // units.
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
        // SHARE_INTENT logs a share with the volume unit when the list is not empty.
        // BARCODE_ACTIVITY with RESULT_OK makes the scanned value the last tag, beeps, stores the
        // tag and then continues as if it had been typed.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constant.SHARE_INTENT :
                if (m_timberList.length() != 0) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, (m_volumeCalc.m_units == VolumeCalculator.Units.Feet) ? "ft3" : "m3");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
                }
                break;  //Do nothing after sharing

            case Constant.BARCODE_ACTIVITY :
                if (resultCode == Activity.RESULT_OK) {
                    String barcode = data.getStringExtra("barcodeValue");

                    m_tag = barcode;

                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);  //Play sound (after user scans the bark)
                    // The tone generator is released after the 200 ms tone has ended.
                    new Handler().postDelayed(toneGen::release, 200);

                    //Store the typed tag into a shared preferences
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit;
                    edit = sharedPref.edit();
                    edit.putString(getString(R.string.key_logTagValue), barcode);
                    edit.commit();

                    // Scanned tags are not marked as spoken entries.
                    alertDialogCallback_addTag(m_tag, false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when recording is allowed. Otherwise it starts a request and returns false, and
     * a grant later reruns mSpeechHandler.initIfEnabled.
     */
    public boolean checkForVoicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                return true;

            // The rationale check has no effect; the request below is made either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            }

            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_RESULT);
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

    void updateList_data_and_gui() {
        // Re-reads settings. If units or the standard changed, every stored item is converted or
        // recalculated first; then statistics and the entry layouts are refreshed and the volume
        // field is recalculated.
        ListActionRequired required = updateSharedPreferences();
        if (required != ListActionRequired.None) {
            reclaculateListVolumes(required);
        }

        m_timberStatistics = TimberStatistics.loadFromSharedPreferences(getApplicationContext());
        update_MainResults_units_GUI();
        update_MainResults_Num_GUI();
        calculate();
    }

    /**
     * Hides the social share item while the list is empty.
     */
    void updateShareSocialMediaIcon() {
        MenuItem menu_shareOnSocial_item = m_optionMenu.findItem(R.id.share_on_social_media);
        menu_shareOnSocial_item.setVisible(! m_timberList.m_items.isEmpty());  //Hide "Share on social media" if the list is empty
    }

    /**
     * Hides the sawn-wood menu item while the standard is sawn wood, and in that case switches the
     * sawing calculation preference off when it is on.
     */
    void updateMenuItems() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_setSawnWood);
        // The toolbar menu may not be inflated yet, in which case there is nothing to update.
        if (menuItem == null) return;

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

    /**
     * Posted with a 500 ms delay, so the ad is shown after onResume has returned.
     */
    private void showAdsAfterOnResume() {
        new Handler().postDelayed(this::showInterstitialAd, 500);
    }

    private void askToReferFriendAfterOnResume() {
        new Handler().postDelayed(this::askToReferFriendAuto, 500);
    }

    private void thankUserForReferralAfterOnResume() {
        new Handler().postDelayed(this::thankUserForReferral, 500);
    }

    private void checkIfReturningFromOtherActivitiesAndShowReferralOrAds()
    {
        // Clears the open-ad skip flag, then reads and resets every return flag. Only one
        // follow-up runs, in this order: back from rating leads to a referral prompt; an accepted
        // referral leads to thanks; back from share, print or report leads to a referral prompt
        // when one is allowed; any flagged return leads to an interstitial.
        openAdsEnable();
        boolean askToReferFriend = false;
        boolean showAds = false;

        if (isReturningFrom_shareDataFile) {askToReferFriend = true; showAds = true; isReturningFrom_shareDataFile = false;}
        if (isReturningFrom_directPrint) {askToReferFriend = true; showAds = true; isReturningFrom_directPrint = false;}
        if (isReturningFrom_generate_report) {askToReferFriend = true; showAds = true; isReturningFrom_generate_report = false;}
        // Statistics and file flows never lead to a referral prompt, only to an ad.
        if (isReturningFrom_statisticsActivity) {showAds = true; isReturningFrom_statisticsActivity = false;}
        if (isReturningFrom_saveList_to_file) {showAds = true; isReturningFrom_saveList_to_file = false;}
        if (isReturningFrom_saveListAs_toFile) {showAds = true; isReturningFrom_saveListAs_toFile = false;}
        if (isReturningFrom_loadList_from_file) {showAds = true; isReturningFrom_loadList_from_file = false;}

        // NOTE: to avoid too closely timed dialogs, only one of referFriend, rateApplication or showAds is used at a time
        if(isReturningFrom_openRateApplication)
        {
            isReturningFrom_openRateApplication = false;
            askToReferFriendAfterOnResume();
        }
        else if (isReturningFrom_referAFriendPositive)
        {
            isReturningFrom_referAFriendPositive = false;
            thankUserForReferral();
        }
        else if(askToReferFriend && referralHelper.showReferralMessageIfPossible())
        {
            askToReferFriendAfterOnResume();
        }
        else if (showAds)
        {
            showAdsAfterOnResume();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();


        // false means the remote-config fetch happens at most once per 30 minutes from here.
        initFirebaseRemoteConfig(false);

        // The list shown is the one last saved to preferences, and in packet mode the packet is
        // re-attached to it.
        loadList();

        if (isListPackets())
            loadListPackets();

        // Licences are reloaded because the licences screen may have added one.
        m_licences.loadLicences();
        startDownloadImages(mRemoteConfigData);
        mSpeechHandler.initIfEnabled();

        // The spinners reload their items, which other screens can edit.
        m_quality_spinner.reLoad();
        m_treeSpecies_spinner.reLoad();
        m_assortiment_spinner.reLoad();

        m_sawingProps = SawingProperties.loadFromSharedPreferences(this);
        mDiameterBarkSpeciesList = DiameterBarkSpeciesList.loadFromSharedPreferences(this);
        mDiameterBarkSpeciesList.demoInitUpdate(m_treeSpecies_spinner.getData());

        // Refreshes automatic bark with the reloaded table before the recalculation below.
        autoUpdateBark();

        updateList_data_and_gui();
        updateButtonsVisibility();
        updateMenuItems();
        checkForGooglePlayPurchases();
        // Runs last, so any dialog or ad appears after the screen has been rebuilt.
        checkIfReturningFromOtherActivitiesAndShowReferralOrAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Text-to-speech is released only when the activity is destroyed.
        mSpeechHandler.shutdownTextToSpeech();

    }



    @Override
    protected void onPause()
    {
        // Listening stops whenever the activity leaves the foreground.
        super.onPause();
        // speech
        mSpeechHandler.suspendListening();
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default handling, the task is also sent to the background.
        moveTaskToBack(true);
    }


    //**********************REFERRAL CODE**************************************
    void askToReferFriend(Boolean reportFirebase)
    {
        // Automatic prompts pass true and are logged as a trigger; the menu item passes false.
        if (reportFirebase)
        {
            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent(Constant.firebase_ask_refer_friend_trigger, params);
        }

        ReferFriendMsgBox referFriendMsgBox = new ReferFriendMsgBox();
        referFriendMsgBox.showDialog(this);
    }
    void askToReferFriendAuto()
    {
        askToReferFriend(true);
    }

    void thankUserForReferral()
    {
        ThankForReferralMsgBox msgBox = new ThankForReferralMsgBox();
        msgBox.showDialog(this);
    }

    //****---****---****---****---****---****---****---****---****---

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId())
        {
            // Each menu id runs one action and returns true; unknown ids go to the superclass.
            case R.id.action_rateApp: openRateApplication_msgBox(); return true;
            case R.id.action_PrivacyPolicy: openPrivacyPolicyWindow(); return true;
            case R.id.action_PrivacyOptions: openPrivacyOptions(); return true;
            case R.id.action_settings: openSettingsActivity(); return true;
            case R.id.action_licences: openLicencesActivity(); return true;
            case R.id.action_statistics: openStatisticsActivity(); return true;
            case R.id.action_help: openHelpWindow(); return true;
            case R.id.action_save: saveList_to_file(); return true;
            case R.id.action_save_as: saveListAs_toFile(); return true;
            case R.id.action_load: loadList_from_file(); return true;
            case R.id.action_delete_file: delete_file(); return true;
            case R.id.action_feedback: sendfeedback(); return true;
            case R.id.action_improve_translations: improveTranslations(); return true;
            // The request for the professional version is logged before the licences screen opens.
            case R.id.action_get_professional: {
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent(Constant.firebase_get_professional_version, params);
                openLicencesActivity();
                return true;
            }
            case R.id.action_generate_report: generate_report(); return true;
            case R.id.action_printLabelOnBluetoothPrinter: printOnZebraBluetoothPrinter(); return true;
            case R.id.action_printOnBluetoothPrinter: printOnBluetoothPrinter(); return true;
            case R.id.action_directPrint: directPrint(); return true;
            case R.id.action_bluetoothPrintersSettings: bluetoothPrintersSettings(); return true;
            case R.id.action_notifications: openNotificationsActivity();return true;
            case R.id.action_askToReferFriend: askToReferFriend(false); return true;
            case R.id.share_on_social_media: shareOnSocialMediaAsk(); return true;
            case R.id.action_share: share_setFileName(); return true;
            case R.id.action_reportInfo: setReportInfo(); return true;
            case R.id.action_setPrices: setPrices(); return true;
            case R.id.action_setWoodWeights: setWoodWeights(); return true;
            case R.id.action_setSawnWood: setSawnWood(); return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public FocusedButton focusedButton()
    {
        return m_focusedButton;
    }

    public void updateLocationIcon()
    {

    }

    /**
     * Shared keys and codes. Several values match literals used directly elsewhere in this class,
     * for example "TList" in loadList, "listFileName" in the file-name methods and the
     * remote-config time key, so a change has to be made in both places.
     */
    public class Constant
    {
        public static final String appId = "timber.volume.calculator.timbervolumecalculator";
        public static final String googlePlayUrl = "https://play.google.com/store/apps/details?id=";
        public static final String googlePlay_excelViewer = "https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets";

        /**
         * BARCODE_ACTIVITY and SHARE_INTENT are the request codes that onActivityResult switches
         * on.
         */
        public static final int BARCODE_ACTIVITY = 3;

        public static final String JSON_Company_list="Company_list";
        public static final String JSON_Customers_list="Customers_list";
        public static final String JSON_Driver_list="Driver_list";
        public static final String JSON_Operator_list="Operator_list";
        public static final String JSON_LoadingLocation_list="LoadingLocation_list";
        public static final String JSON_TimberOrigin_list="TimberOrigin_list";
        public static final String JSON_Company_infos_list="Company_infos_list";
        public static final String JSON_Customers_infos_list="Customers_infos_list";
        public static final String JSON_Driver_infos_list="Driver_infos_list";
        public static final String JSON_LoadingLocation_infos_list="LoadingLocation_infos_list";
        public static final String JSON_TimberOrigin_infos_list="TimberOrigin_infos_list";

        public static final String JSON_TimberList="TList";
        public static final String JSON_PacketsList="PacketsList";
        public static final String JSON_TreeSpecies="TreeSpecies";
        public static final String JSON_TreeQuality="TreeQuality";
        public static final String JSON_TreeAssortiment="TreeAssortiment";
        public static final String JSON_ListPackets="ListPackets";

        public static final String timberlogFolderName = "timberlog";
        public static final String dataFileExtension = "timberlog";
        public static final String filename_timberLogData = "TimberLogData.txt";
        public static final String dataParseUrl = "http://datacollect.example/insert_data.php";

        public static final String shared_preff_bark= "shared_preff_bark";
        public static final String shared_preff_SawingProperties= "shared_preff_SawingProperties";
        /**
         * The day, week, month and year values are the keys that loadTimberStatistics passes to
         * isNew.
         */
        public static final String shared_preff_StatisticsObject= "TimberStatisticsObject";
        public static final String shared_preff_StatisticsDay= "StatisticsDay";
        public static final String shared_preff_StatisticsWeek= "StatisticsWeek";
        public static final String shared_preff_StatisticsMonth= "StatisticsMonth";
        public static final String shared_preff_StatisticsYear= "StatisticsYear";

        public static final String sharedPref_list_fileName= "listFileName";
        public static final String spLicences= "spLicences";
        public static final String googlePlayLicences= "gPlayLics";
        public static final String FetchAndActivateTime_key = "remoteConfigFetchAndActivateTime";
        /**
         * Minimum gap in minutes between remote-config fetches outside the first run, used by
         * isValidTimeForFetchAndActivate.
         */
        public static final int maxDeltaTimeMinutes = 30;

        public static final String sp_btPrintersSettings= "btPrintersSettings";
        public static final String sharedPref_BtReportPrinter= "sharedPref_BtReportPrinter";




        public static final String firebase_splash_screen_impression="splash_screen_impression";
        public static final String firebase_splash_screen_click="splash_screen_click";

        public static final String firebase_entry_circumference="entry_circumference";
        public static final String firebase_entry_diameters="entry_diameters";
        public static final String firebase_average_diameter="average_diameter";
        public static final String firebase_average_price_per_volume="average_price_per_volume";
        public static final String firebase_wood_quality="wood_quality";
        public static final String firebase_wood_assortiment="wood_assortiment";
        public static final String firebase_tree_species="tree_species";
        public static final String firebase_timber_bark="timber_bark";
        public static final String firebase_timber_bark_auto = "timber_bark_auto";
        public static final String firebase_timber_tags="timber_tags";
        public static final String firebase_timber_tags_barcode="timber_tags_barcode";
        public static final String firebase_timber_tags_text="timber_tags_text";
        public static final String firebase_timber_comments="timber_comment";
        public static final String firebase_trySetWeightCalculation= "try_set_weight_calculation";
        public static final String firebase_trySetSawingCalculation= "try_set_sawing_calculation";
        public static final String firebase_trySetPurchasePrices= "try_set_purchase_prices";
        public static final String firebase_licence_professional = "licence_professional";
        public static final String firebase_licence_professional_google_play = "licence_professional_google_play";
        public static final String firebase_using_gps_location="using_gps_location";
        public static final String firebase_using_prices="using_prices";
        public static final String firebase_using_prices_assortiments="using_prices_assortiments";
        public static final String firebase_using_tax="using_tax";
        public static final String firebase_load_file_from_file_browser="load_timberlog_file_from_browser";
        public static final String firebase_load_timberlog_file="load_timberlog_file";
        public static final String firebase_migrate_saved_files="migrate_saved_files";
        public static final String firebase_edit_item_atempt="edit_item_atempt";
        public static final String firebase_showing_total_price="showing_total_price";
        public static final String firebase_save_file="save_timberlog_file";
        public static final String firebase_generate_and_open_report="open_report";
        public static final String firebase_help="help";
        public static final String firebase_print_on_bt_printer="print_on_bt_printer";
        public static final String firebase_print_label_on_bt_printer="print_label_on_bt_printer";
        public static final String firebase_watch_bt_printer_tutorial="watch_bt_printer_tutorial";
        public static final String firebase_ask_like_timberlog_yes="ask_like_timberlog_yes";
        public static final String firebase_ask_like_timberlog_no="ask_like_timberlog_no";
        public static final String firebase_ask_advertise_yes="ask_advertise_yes";
        public static final String firebase_ask_advertise_no="ask_advertise_no";
        public static final String firebase_ask_refer_friend_trigger="ask_refer_friend_trigger";
        public static final String firebase_ask_refer_friend_yes="ask_refer_friend_yes";
        public static final String firebase_ask_refer_friend_no="ask_refer_friend_no";
        public static final String firebase_licence_successfully_entered_by_file="licence_entered_by_file";
        public static final String firebase_licence_successfully_entered_by_keyboard="licence_entered_by_keyboard";
        public static final String firebase_try_enter_licences_code="licence_try_enter_code";
        public static final String firebase_get_professional_version="get_professional_version";
        public static final String firebase_google_play_buy_button_clicked="buy_button_clicked";
        public static final String firebase_google_play_cancel_subscription_button_clicked="cancel_subscription_button_clicked";
        public static final String firebase_list_packets_round_wood="packets_round_wood";
        public static final String firebase_list_packets_sawn_wood="packets_sawn_wood";
        public static final String firebase_speech_entry="speech_entry";
        public static final String firebase_speech_entry_with_speech_feedback="speech_entry_sp_feedback";


        public static final String firebase_standard_Czech_Slovak="standard_Czech_Slovak";
        public static final String firebase_standard_CZ_SK_smrek="standard_cz_sk_smrek";
        public static final String firebase_standard_CZ_SK_borovica="standard_cz_sk_borovica";
        public static final String firebase_standard_CZ_SK_borove_oddenky="standard_cz_sk_borove_oddenky";
        public static final String firebase_standard_CZ_SK_buk="standard_cz_sk_buk";
        public static final String firebase_standard_CZ_SK_dub="standard_cz_sk_dub";
        public static final String firebase_standard_international_1_4="standard_international_1_4";
        public static final String firebase_standard_international_1_4_grosen="standard_international_1_4_grosen";
        public static final String firebase_standard_iso_4480="standard_iso_4480";
        public static final String firebase_standard_NF_B53_020_French="standard_NF_B53_020";
        public static final String firebase_standard_Nilson_spruce="standard_Nilson_spruce";
        public static final String firebase_standard_Nilson_pine="standard_Nilson_pine";
        public static final String firebase_standard_Nilson_other="standard_Nilson_other";
        public static final String firebase_standard_Nilson_hardwoods_birch="standard_Nilson_hardwoods_birch";
        public static final String firebase_standard_Scribner_Rule="standard_scribner_rule";
        public static final String firebase_standard_Lokal_Java="standard_lokal_java";
        public static final String firebase_standard_Lokal_Java2_and_venezuela="standard_lokal_java2_and_venezuela";
        public static final String firebase_standard_Hoppus="standard_Hoppus";
        public static final String firebase_standard_Ontario_Scaler="standard_Ontario_Scaler";
        public static final String firebase_standard_Firewood="standard_Firewood";
        public static final String firebase_standard_gost_2708="standard_gost_2708";
        public static final String firebase_standard_south_africa="standard_south_africa";
        public static final String firebase_standard_sawn_wood="standard_sawn_wood";
        public static final String firebase_standard_indonesian="standard_indonesian";
        public static final String firebase_standard_standing_tree_Kershaw="standard_standing_tree_Kershaw";
        public static final String firebase_standard_Roy_Log_Rule="standard_Roy_Log_Rule";

        public static final String firebase_standard_jas="standard_jas";
        public static final String firebase_standard_doyle_rounded_down="standard_doyle_rounded_down";
        public static final String firebase_standard_venezuela_MARN="standard_venezuela_marn";

        public static final String firebase_standard_doyle="standard_doyle";
        public static final String firebase_standard_not_defined="standard_not_defined";
        public static final String firebase_standard_cylindrical="standard_cylindrical";


        public static final String firebase_weightCalculation="weight_calculation";
        public static final String firebase_sawn_wood_quantity="sawn_wood_quantity";
        public static final String firebase_sawn_wood_surface="sawn_wood_surface";
        public static final String firebase_sawn_wood_calculation_plain_sawn="sawn_wood_plain_sawn";
        public static final String firebase_sawn_wood_calculation_cut_size="sawn_wood_cut_size";
        public static final String firebase_sawn_wood_yield_volume="sawn_wood_yield_volume";
        public static final String firebase_volume_removal_relative="volume_removal_relative";

        public static final String firebase_num_of_decimals_volume="num_of_decimals_volume";
        public static final String firebase_parameter_num_of_decimals_volume="custom_num_of_decimals";
        public static final String firebase_parameter_num_of_logs="num_of_logs";
        public static final String firebase_parameter_num_of_species="num_of_species";
        public static final String firebase_parameter_total_volume="total_volume";

        public static final String firebase_setting_units_feets="units_feets";
        public static final String firebase_setting_units_meters="units_meters";
        public static final String firebase_setting_multiple_add="multiple_add";

        public static final String firebase_parameter_bt_printer_type = "printer_type";

        public static final String firebase_report_print = "report_print";
        public static final String firebase_report_company_info = "report_company_info";
        public static final String firebase_report_customer_info = "report_customer_info";
        public static final String firebase_report_notes = "report_notes";

        public static final String firebase_parameter_migrate_saved_files_migrate_result="migrate_result";

        public static final String firebase_share_log_list= "share_log_list";
        public static final String firebase_share_work_statistics= "share_work_statistics";
        public static final String firebase_share_on_social_media= "share_on_social_media";

        public static final String latitude= "latitude";
        public static final String longitude= "longitude";
        public static final String isValidLocation= "isValidLocation";

        public static final String barcodeValue = "barcodeValue";

        public static final int MAPS_ACTIVITY = 1;
        public static final int SHARE_INTENT = 2;
    }
}
