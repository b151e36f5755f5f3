package timber.volume.calculator.timbervolumecalculator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import timber.volume.calculator.timbervolumecalculator.AutoBark.DiameterBarkSpeciesList;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferralHelper;

public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>,  PurchasesUpdatedListener
{
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    private static final String ReservedChars = "|\\?*<\":>+[]/'";

    private ConsentInformation consentInformation;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private boolean isReturningFrom_shareDataFile = false;
    private boolean isReturningFrom_directPrint = false;
    private boolean isReturningFrom_generate_report = false;
    private boolean isReturningFrom_statisticsActivity = false;
    private boolean isReturningFrom_saveList_to_file = false;
    private boolean isReturningFrom_saveListAs_toFile = false;
    private boolean isReturningFrom_loadList_from_file = false;
    private boolean isReturningFrom_openRateApplication = false;
    public boolean isReturningFrom_referAFriendPositive = false;


    /**
     * Registered as a field initializer because the AndroidX launcher must be registered before
     * the activity reaches STARTED. Registering later throws.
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
     * Shown after a denial. The action lets the user ask again without reopening the screen.
     */
    private void informUserAboutNotificationStatus() {
        Snackbar.make(findViewById(android.R.id.content), R.string.notificationsDisabled, Snackbar.LENGTH_LONG)
                .setAction(R.string.grantPermission, view -> requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)).show();
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                // Already granted: no dialog and no request.
                return;
            }
            // True after an earlier denial, so the reason is explained first and the request is
            // made only on OK.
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
                // No request is made; the dialog just closes.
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

    class FirbaseCloudMessagingData
    {
        public String emailText;
        public String email;
        public String link;

        /**
         * Arguments come in the order link, email, text, unlike the field order.
         */
        public FirbaseCloudMessagingData(String link, String email, String emailText) {
            this.emailText = emailText;
            this.email = email;
            this.link = link;
        }
    }
    FirbaseCloudMessagingData mFirbaseCloudMessagingData = null;

    /**
     * Static, so one instance is shared by every MainActivity in the process and survives activity
     * recreation.
     */
    public static RemoteConfigData mRemoteConfigData = new RemoteConfigData();

    /**
     * With comment logging on, the tag goes to addComment. Otherwise the entry is added at once
     * with an empty comment.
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

    @Override
    public void alertDialogCallback_addComment(String tag, String comment, Boolean isSpeechEntry)
    {
        addToList(this, 1, tag, comment, isSpeechEntry);
    }

    private SpeechHandler mSpeechHandler;
    /**
     * Requires mSpeechHandler to be assigned first.
     */
    public boolean isSpeechRecognition()
    {
        return this.mSpeechHandler.isSpeechRecognizerEnabled();
    }

    private BillingClient mBillingClient;

    /**
     * Non-OK results and a null list are ignored. Each purchase goes to the shared handler along
     * with m_licences.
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
     * A new client is built on each call. enablePendingPurchases() is needed before build() in
     * this Billing API. Purchases are queried only after setup reports OK.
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
     * Does nothing until connectToGooglePlay has created the client. Only subscriptions are
     * queried.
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
                    // A null list leaves the stored licences untouched.
                    if (purchases == null) {
                        return;
                    }
                    // An empty list clears the recorded Google Play purchases, so an ended
                    // subscription drops its licence.
                    if (purchases.isEmpty() == true) {
                        m_licences.clearGooglePlayPurchases();
                    }
                    for (Purchase purchase : purchases)
                        LicencesActivity.handlePurchase(purchase, mBillingClient, m_licences, getApplicationContext());
                }
            });
        }
    }

    private InterstitialAd mInterstitialAd;

    VolumeCalculator m_volumeCalc = null;
    TimberStatistics m_timberStatistics = null;

    public CCSpinnerBox m_treeSpecies_spinner = null;
    public CCSpinnerBox m_quality_spinner = null;
    CCSpinnerBox m_assortiment_spinner = null;

    public CCSpinnerBox m_listPacket_spinner = null;


    Licences m_licences = null;
    private Menu m_optionMenu;
    SawingProperties m_sawingProps = null;
    LogListView m_logListView;
    public FirebaseAnalytics mFirebaseAnalytics;

    FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    private ReferralHelper referralHelper;

    public DiameterBarkSpeciesList  mDiameterBarkSpeciesList = null;

    public TimberList m_timberList = new TimberList();
    public ListPackets m_listPackets = new ListPackets();
    String m_timberList_fileName = new String();
    boolean m_timberList_file_isSaved = false;
    private int Position_PlainSaw;
    /**
     * Identifies which input field receives the next value and where the cursor moves. NOT_DEFINED
     * has no case in the switches below, so it falls to their defaults.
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
    FocusedButton m_focusedButton = FocusedButton.LENGTH;
    static String m_tag = "";

    Vibrator vibrator;

    /**
     * Request codes 331 to 334 are assigned in the constructor. They must stay distinct from each
     * other and from the permission codes 1 to 4.
     */
    final int REQUEST_SAVE_LIST_TO_FILE;
    final int REQUEST_GENERATE_REPORT;
    final int REQUEST_AUDIO_PERMISSION_RESULT;
    final int REQUEST_SAVE_LIST_AS_TO_FILE;

    public MainActivity() {
        super();
        REQUEST_SAVE_LIST_TO_FILE = 331;
        REQUEST_GENERATE_REPORT = 332;
        REQUEST_AUDIO_PERMISSION_RESULT = 333;
        REQUEST_SAVE_LIST_AS_TO_FILE = 334;
    }
    String m_Text = "";

    /**
     * Matching is tried in this order: species, quality, assortment, bark, delete, and the first
     * hit wins. A word found in both the species and quality lists therefore selects only the
     * species. Returns false when nothing matched.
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
            // Splits on runs of whitespace, so "bark   12" works. A leading space produces an
            // empty first token, so " bark 12" is not recognised. Tokens after the second are
            // ignored.
            String[] commandItems = command.split("\\s+");
            if (commandItems.length > 1)
            {
                if (getResources().getString(R.string.Bark).equalsIgnoreCase(commandItems[0]))
                {
                    try
                    {
                        final String barkString = commandItems[1];
                        // The number is parsed only to check it. The raw text is what gets stored,
                        // so "12.50" stays "12.50".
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
        // Only the whole command matches, case-insensitively. Feedback is spoken when speech
        // feedback is on, otherwise a notification sound plays.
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

    public void focusButton(FocusedButton in_button)
    {
        m_focusedButton = in_button;
        gui_refocus();
    }
    /**
     * Sawn wood cycles LENGTH, WIDTH, THICKNESS, then NUM_OF_ITEMS only with multiple add, then
     * LENGTH. Round wood cycles LENGTH, DIAMETER, then NUM_OF_ITEMS only with multiple add. Any
     * field outside the cycle returns LENGTH.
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
     * True on the last field of the cycle in nextButtonGet. Both methods must change together, or
     * an entry is added too early or never.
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
     * Setting text fires that field's watcher, so calculate() runs and m_focusedButton becomes
     * this field. Round wood uses different views with and without multiple add. A field with no
     * view in the current mode is ignored.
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
     * Joins the current entry's values with single spaces in field order. For example, length 4
     * and diameter 30 give "4 30". Sawn wood gives "4 150 50", with the count appended under
     * multiple add.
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
                EditText lengthEditText = findViewById(R.id.lengthEditText);
                EditText diameterEditText = findViewById(R.id.diameterEditText);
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
     * Replaces the list with a new empty one. Anything still holding the old list keeps the old
     * entries.
     */
    void initLogList()
    {
        m_timberList = new TimberList();
    }

    void initLogArrayGUI()
    {
        m_logListView = new LogListView(this, m_volumeCalc);
    }

    /**
     * Every text change recalculates and moves the focus marker to this field. For diameter fields
     * the bark is refreshed before calculate(), so the volume uses the new bark.
     * setOnFocusChangeListener replaces any focus listener set earlier on the same view.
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
     * Writing the bark text fires the bark field's own watcher and runs calculate() again. That
     * watcher was registered without bark update, so it does not loop back here. Without species
     * selection, an empty species name is passed to the lookup.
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
     * Saves the field's text only when focus leaves it. The flag must match the current mode, so
     * only the bark field of the active mode writes the shared key. An empty field is never saved,
     * so clearing it keeps the last stored value. commit() writes synchronously.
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
     * If nothing is stored, the field keeps its current text.
     */
    void load_EditText_from_sharedPrefs(EditText editText, String in_sharedPrefId)
    {
        String sharedPrefId = in_sharedPrefId;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String value = prefs.getString(sharedPrefId, "");
        if (!value.isEmpty())
        {
            editText.setText(value);
        }
    }

    /**
     * A tap opens the bark editor only in automatic bark mode and does nothing in manual mode.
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
     * While isTreeAssortiments() is true, this and the next two getters return the sawlog "_s"
     * views, otherwise the pulpwood ones. Callers always get the variant for the current mode.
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
     * Listeners are attached to the fields of every mode once, including fields not currently
     * shown.
     */
    void initEditTextsGUI()
    {
        boolean doUpdateBark = false;

        // ---------------------------------------------------------------------------------
        EditText editText = findViewById(R.id.lengthEditText);
        initEditText_onTextChange(editText, FocusedButton.LENGTH, doUpdateBark);

        // ---------------------------------------------------------------------------------
        editText = findViewById(R.id.diameterEditText);
        // Only the diameter fields drive automatic bark.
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
        // Bark fields are tagged DIAMETER, so typing bark leaves the focus marker on the diameter
        // field.
        initEditText_onTextChange(editText, FocusedButton.DIAMETER, doUpdateBark);
        // This runs after initEditText_onTextChange on the same field. The focus listener set here
        // replaces the one that updated m_focusedButton, but the text watcher stays because text
        // watchers accumulate.
        init_EditText_onFocusChange_saveToSharedPrefs(editText,"shared_preff_bark",true);
        // The stored value is loaded after the watcher is attached, so a non-empty stored value
        // fires calculate() during setup.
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
        initEditText_onTextChange(editText, FocusedButton.DIAMETER, doUpdateBark);
        // Both bark fields share one preference key, so a value saved in sawlog mode is the one
        // loaded into the pulpwood field, and the other way round.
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
        // Tagged DIAMETER like the bark fields, and without the preference save or bark update.
        initEditText_onTextChange(editText, FocusedButton.DIAMETER);
    }

    /**
     * @param dateField  To check if a date, like a day or 30 minutes, is the same as last, use {@link Calendar#DATE} or {@link
     *                   Calendar#MINUTE}
     */
    boolean isNew(String key, int dateField)
    {
        Calendar date = Calendar.getInstance();
        int currentField = date.get(dateField);
        long millis = date.getTimeInMillis();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 means no time was ever stored, so the first call always returns true.
        long lastTimeMillis = prefs.getLong(key, 0);
        date.setTimeInMillis(lastTimeMillis);
        int lastField = date.get(dateField);

        if (lastTimeMillis == 0 || lastField != currentField)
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
     * The argument is added to the current month, so pass a negative number to go back. In
     * January, -1 gives {"12", previous year}. Returns {two-digit month, four-digit year}.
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
}
