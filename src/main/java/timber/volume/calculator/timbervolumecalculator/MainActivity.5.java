package timber.volume.calculator.timbervolumecalculator;
import static android.content.ContentValues.TAG;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorage;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MessageStorageActivity;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.MyFirebaseMessagingService;
import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.SkipOpenAdsPreference;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferralHelper;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;
import timber.volume.calculator.timbervolumecalculator.Report.TimberReport;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.DownloadFile;
import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.Utils;

public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>, PurchasesUpdatedListener {

    /**
     * Static, so the parsed ads config is shared by every instance of this activity and survives
     * activity recreation within the process.
     */
    static public RemoteConfigData mRemoteConfigData = new RemoteConfigData();

    /**
     * Reads consentInformation, which is assigned in initAdsConsentInformation; calling this
     * before onCreate has run that method would dereference null.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private ConsentInformation consentInformation;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    //------------------------------------------------------------------------------
    class FirbaseCloudMessagingData {
        public String link;
        public String email;
        public String emailText;

        public FirbaseCloudMessagingData(String _link, String _email, String _emailText) {
            emailText = _emailText;
            email = _email;
            link = _link;
        }
    }

    FirbaseCloudMessagingData mFirbaseCloudMessagingData = null;

    //------------------------------------------------------------------------------
    public FirebaseAnalytics mFirebaseAnalytics;

    private SpeechHandler mSpeechHandler;
    VolumeCalculator m_volumeCalc = null;
    public CCSpinnerBox m_listPacket_spinner = null;
    Licences m_licences = null;
    SawingProperties m_sawingProps = null;
    FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    private ReferralHelper referralHelper;

    private Menu m_optionMenu;

    private InterstitialAd mInterstitialAd;


    //------------------------------------------------------------------------------
    public TimberList m_timberList = new TimberList();

    //------------------------------------------------------------------------------
    public ListPackets m_listPackets = new ListPackets();

    //------------------------------------------------------------------------------
    String m_timberList_fileName = new String();
    boolean m_timberList_file_isSaved = false;

    //------------------------------------------------------------------------------
    Vibrator vibrator;

    //------------------------------------------------------------------------------

    enum ImportResult {
        DataFileLoaded,
        NotValidLicence,
        LicenceSuccessfullyAdded,
        LicenceAlreadyExists,
        FileCorrupted
    }

    private ImportResult importData(Uri intentUri) {
        ImportResult ret = ImportResult.DataFileLoaded;

        String scheme = intentUri.getScheme();
        String contentType = getContentResolver().getType(intentUri);
        getContentResolver().getStreamTypes(intentUri, contentType);

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            InputStream inputStream;
            try {
                inputStream = getContentResolver().openInputStream(intentUri);
                if (inputStream != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    if (inputStream != null) {
                        String str = null;
                        while ((str = bufferedReader.readLine()) != null)
                        {
                            // readLine strips line terminators, so one is appended to keep the
                            // text unchanged for Gson and for the licence payload.
                            stringBuffer.append(str + "\n");
                        }
                    }

                    inputStream.close();

                    Gson gson = new Gson();
                    TimberList tmp = null;
                    try {
                        // Gson returns null for empty input, and syntax errors are swallowed here.
                        // Both cases fall through to the licence check below.
                        tmp = gson.fromJson(stringBuffer.toString(), TimberList.class);
                    } catch (IllegalStateException | JsonSyntaxException e) {
                    }

                    if (tmp == null) {
                        //try to import file with licence
                        String licenceEnc = stringBuffer.toString();
                        if (licenceEnc.substring(0, 2).compareTo("L=") == 0) {
                            // The licence payload is everything after the "L=" prefix, including
                            // the trailing newline appended while reading.
                            licenceEnc = licenceEnc.substring(2);
                            if (!m_licences.decodeLicence(licenceEnc).isValid) {
                                ret = ImportResult.NotValidLicence;
                            } else {
                                // addKey returning false is treated as the key already being
                                // present. Licences are saved only when a new key was added.
                                if (m_licences.addKey(licenceEnc)) {
                                    m_licences.saveLicences();
                                    ret = ImportResult.LicenceSuccessfullyAdded;
                                } else
                                    ret = ImportResult.LicenceAlreadyExists;
                            }
                        } else
                            ret = ImportResult.FileCorrupted;
                    } else {
                        // The imported list replaces the current one. onCreate then skips
                        // initLogList and writes this list over the stored one.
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

        String toastText = getResources().getString(R.string.app_name);

        // Clearing the data means later reads of getIntent().getData() find no file, so the same
        // file is not imported a second time.
        getIntent().setData(null);

        ImportResult importResult;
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
                // Only a loaded data file returns true. Licence results and errors show a dialog
                // instead and leave onCreate on its normal load path.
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
                                    // Rebuilding the menu re-runs onCreateOptionsMenu, which shows
                                    // the privacy options item only once the consent status says
                                    // it is required.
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

        // canRequestAds reflects consent stored from an earlier session, so returning users get
        // ads started here without waiting for the asynchronous consent update above.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    //------------------------------------------------------------------------------
    private void initializeMobileAdsSdk() {
        // Both the consent callback and the check at the end of initAdsConsentInformation can
        // reach this point. getAndSet lets only the first caller through, so the SDK is
        // initialised and an interstitial is requested once per activity instance.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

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
        // Nothing is downloaded without parsed config data.
        if (data == null)
            return;

        // The device country selects which ads, and therefore which images, are downloaded.
        String country = getResources().getConfiguration().locale.getCountry();
        String[] urlsAndFiles = Utils.updateUrlsAndFiles(this,
                RemoteConfigData.getActiveAdsImagesUrls(RemoteConfigData.getActiveAds(data, country)));

        DownloadFile downloadFile = new DownloadFile(getApplicationContext());
        downloadFile.execute(urlsAndFiles);
    }

    //------------------------------------------------------------------------------
    Boolean isValidTimeForFetchAndActivate(Boolean flagFirstRun) {
        // The time is kept in whole minutes since the epoch. For example, a stored value of 1000
        // blocks fetching up to minute 1030 and allows it from minute 1031.
        Long timeInMin = System.currentTimeMillis() / 60000;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Long timeFetchAndActivate = pref.getLong("remoteConfigFetchAndActivateTime", 0);
        // A first run bypasses the 30-minute throttle but still records the current time below.
        // onCreate always passes true.
        if (!flagFirstRun && (timeInMin <= timeFetchAndActivate + 30))
            return false;

        //saving
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("remoteConfigFetchAndActivateTime", timeInMin);
        // commit writes synchronously, so the new timestamp is stored before the fetch is started.
        editor.commit();
        return true;
    }

    //------------------------------------------------------------------------------
    void initFirebaseRemoteConfig(Boolean flagFirstRun) {

        //check if valid time for fetching and activate
        if (!isValidTimeForFetchAndActivate(flagFirstRun))
            return;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Reads the currently active value (defaults or an earlier activation) before fetching, so
        // previously known ads are applied and their images downloaded without waiting for the
        // network.
        String configResultStr = mFirebaseRemoteConfig.getString("custom_ads");
        RemoteConfigData configResult = RemoteConfigData.parseFromJson(configResultStr);
        if (configResult != null) {
            // This is replaced as a whole, and only when parsing succeeded, so a malformed config
            // keeps the previous data.
            mRemoteConfigData = configResult;
            startDownloadImages(mRemoteConfigData);
        }

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Boolean updated = task.getResult();

                    // A successful fetch that activated nothing new returns false, and in that
                    // case the data parsed above is kept.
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

            // Only messages carrying a title or body are stored or acted on. A notification with
            // neither leaves mFirbaseCloudMessagingData null.
            if (!body.isEmpty() || !title.isEmpty()) {
                new SkipOpenAdsPreference(this).set();

                //check if messageStorage contains this message
                MessageStorage messageStorage = new MessageStorage(this);
                // Storing is deduplicated on title, body and data, and happens only when isForSave
                // accepts the data.
                if (!messageStorage.isMessageOnList(title, body, data)
                        && MyFirebaseMessagingService.isForSave(data))
                {
                    messageStorage.addMessage(new MessageStorage.Message(data, title, body));
                }

                //open link, email ...
                String link = getIntent().getStringExtra("_link");
                String email = getIntent().getStringExtra("_email");
                String emailText = getIntent().getStringExtra("_email_text");
                // Consumed in onStart, which runs after onCreate, so the link or email is opened
                // once the main screen has been created.
                mFirbaseCloudMessagingData = new FirbaseCloudMessagingData(link, email, emailText);

            }
        }
    }

    void configureFirebaseCloudMessaging() {
        // Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

        askNotificationPermission();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureFirebaseCloudMessaging();

        Boolean firebaseRemoteConfigFirstRun = true;
        initFirebaseRemoteConfig(firebaseRemoteConfigFirstRun);

        m_volumeCalc = new VolumeCalculator(this);
        m_licences = new Licences(this);
        m_licences.loadLicences();

        m_sawingProps = SawingProperties.loadFromSharedPreferences(this);

        referralHelper = new ReferralHelper(this);
        referralHelper.setAppInstallTime();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        setContentView(R.layout.activity_main);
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
            loadFirstFile = handleImportedFile(intentUri);
        }

        TimberReport.init();
        updateSharedPreferences();

        //-------------------
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //mSpeech
        mSpeechHandler = new SpeechHandler(this);
        mSpeechHandler.initSpeechGUI();

        // init GUI
        update_MainResults_units_GUI();
        update_MainResults_Num_GUI();

        if (!loadFirstFile) {
            initLogList();
        }

        initLogArrayGUI();
        initEditTextsGUI();
        initAddRemoveButtonsGUI();
        initSpinnersBoxes();

        updateEntryFields_visibility();

        initDiameterBarkList();

        mSpeechHandler.initIfEnabled();

        connectToGooglePlay();

        //*** load timber list ***
        if (loadFirstFile) {
            // update saved list
            TimberList.saveList(this, m_timberList);
            if (isListPackets()) {
                ListPackets.saveList(this, m_listPackets);
            }
        } else {
            loadList();
            if (isListPackets()) {
                m_listPackets = ListPackets.loadList(this);
            }
        }

        reLoadListGUI();
        loadTimberStatistics();
        updateButtonsVisibility();

        loadFileName();

        if (loadFirstFile) {
            Bundle bundle1 = new Bundle();
            mFirebaseAnalytics.logEvent("load_timberlog_file", bundle1);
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
        super.onStart();

        if (mFirbaseCloudMessagingData != null) {
            String link = mFirbaseCloudMessagingData.link;
            String email = mFirbaseCloudMessagingData.email;

            // A link takes precedence over an email. With neither present, the stored message list
            // is opened.
            if ((link != null) && !link.isEmpty()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            } else if ((email != null) && !email.isEmpty()) {
                String emailText = mFirbaseCloudMessagingData.emailText;
                if (emailText == null)
                    emailText = "";
                sendEmail(email, emailText, this);
            } else {
                Intent intent1 = new Intent(this, MessageStorageActivity.class);
                startActivity(intent1);
            }

            // Cleared so the action runs only once, not again when the activity is restarted.
            mFirbaseCloudMessagingData = null;
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        m_optionMenu = menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);
        updateLocationIcon();

        //hide get professional menu item
        Licences.Type licenceType = m_licences.validLicence();
        if (licenceType == Licences.Type.Professional || licenceType == Licences.Type.Professional_GooglePlay) {
            menu.findItem(R.id.action_get_professional).setVisible(false);
        }

        //hide get notifications menu item
        MessageStorage messageStorage = new MessageStorage(this);
        if (messageStorage.isEmpty()) {
            menu.findItem(R.id.action_notifications).setVisible(false);
        }

        menu.findItem(R.id.action_PrivacyOptions).setVisible(isPrivacyOptionsRequired());
        updateMenuItems();
        return true;
    }

    //------------------------------------------------------------------------------
    Boolean showInterstitialAd() {
        // An ad is shown only when the licence allows ads and one has finished loading. The return
        // value tells the caller whether it was shown.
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
        TimberList ret_timberList = new TimberList();

        // items with count > 1 and diameter above 20 are split into single pieces
        for (TimberItem src_item : src_timberList.m_items) {
            // Only entries with more than one piece and a diameter strictly above 20 are split; a
            // diameter of exactly 20 is copied unchanged.
            if ((src_item.m_count > 1)
                && (TimberReport.toDouble(src_item.m_diameter) > 20)
            )
            {
                TimberItem item = new TimberItem(src_item);

                int cnt = item.m_count;
                item.m_count = 1;
                // The copied volume covers the whole original count, so it is recalculated for a
                // single piece. For example, one entry with count 3 and diameter 25 becomes three
                // entries of count 1, each with a single-piece volume.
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
        // Returns the standard directory name constant, not a full path.
        return Environment.DIRECTORY_DOCUMENTS;
    }

    //===================================================================================
    File generateExcelFile(String _fileName) {

        TimberList exportTimberList = m_timberList;
        String language = getResources().getConfiguration().locale.getCountry();
        // The locale country code, not the language, selects the split export. Sawn-wood lists are
        // always exported unchanged.
        if (language.equals("RO")
                && m_volumeCalc.m_standard != VolumeCalculator.VolumeStandard.Sawn_wood
        ) {
            exportTimberList = timberList_refactor_for_Romania(m_timberList);
        }

        // HSSFWorkbook produces the binary Excel format, which is why the extension is ".xls".
        HSSFWorkbook xls = TimberReport.generateExcelReport(this, exportTimberList, m_volumeCalc);
        String completeFilename = _fileName + ".xls";
        // openFileOutput writes into getFilesDir(), so this File points at the written report. For
        // example, "logs" becomes "logs.xls" there. The File is returned even when writing failed.
        File returnFile = new File(getFilesDir(), completeFilename);
        try {
            FileOutputStream fileOut = openFileOutput(completeFilename, Context.MODE_PRIVATE);
            xls.write(fileOut);
            xls.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnFile;
    }

    //------------------------------------------------------------------------------
    void share_setFileName() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getResources().getString(R.string.file_name));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setSelectAllOnFocus(true);

        //set default file name
        if (m_timberList_fileName.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm");
            m_timberList_fileName = sdf.format(new Date());
        }

        // In list-packets mode a non-empty packet name replaces both the stored and the default
        // file name.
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

                // The positive button dismisses the dialog anyway, so an empty name closes it
                // without sharing.
                if (text.isEmpty())
                    return;

                // A changed name marks the file as not saved and stores the name under
                // "listFileName". An unchanged name keeps the saved flag.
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

        // Keeps the keyboard open so the preselected name can be typed over straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }
}
