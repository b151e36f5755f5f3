/*
 * Shows the user's licence status and sells the professional subscription through Google Play
 * Billing. onCreate loads the stored key licences, starts the billing connection, and builds the
 * licence table and the buy button. Once connected, the subscription's details are queried, and
 * when the price arrives the terms text and the button label are refreshed. A purchase reported by
 * the billing client is recorded as a Google Play licence and acknowledged. A key typed into a
 * hidden dialog (five quick taps on the scroll area) is validated and stored, and every change of
 * licences ends by rebuilding the table and the button from m_licences.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class LicencesActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Loads the stored licences and returns the latest expiry value among valid, unexpired
     * professional licences, or "" if there is none. Expiry values are compared as integers: with
     * "100" held and "250" next, "250" wins. If either value fails to parse, the value already
     * held is kept.
     */
    static String getValidProffesionlLicence_date(Activity activity) {
        Licences licences = new Licences((activity));
        licences.loadLicences();
        String expired_date = "";
        
        for(Licences.DecodedLicence l:licences.m_decodedLicences) {
            if( !l.isValid )
                continue;
            if( l.isExpired() )
                continue;
            if( l.type == Licences.Type.Professional ) {
                // The first qualifying licence is taken as-is, without parsing.
                if( expired_date.isEmpty() )
                    expired_date = l.expiredDate;
                else {
                    try {
                        int x = Integer.parseInt(expired_date);
                        int y = Integer.parseInt(l.expiredDate);
                        if( y > x )
                            expired_date = l.expiredDate;
                    }
                    catch(NumberFormatException e) {

                    }
                }
            }
        }
        
        return expired_date;
    }

    /**
     * Appends one row for a decoded key licence. The row holds a bold label (the professional
     * string, or blank for other types), followed by a green check only when the licence is valid
     * and not expired.
     */
    void addLlicenceToTable(Licences.DecodedLicence l, TableLayout tb) {
        TableRow row = new TableRow(this);
        TextView liciensId = new TextView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        String prefix;
        if( l.type == Licences.Type.Professional )
            prefix = getResources().getString(R.string.Professional);
        else
            prefix = ""; // Normal version

        liciensId.setText(prefix + "\n");
        liciensId.setTypeface(null, Typeface.BOLD);

        linearLayout.addView(liciensId);

        TextView extraTextView = new TextView(this);
        if( l.isValid && !l.isExpired() ) {
            extraTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_green_18dp, 0, 0, 0);
        }
        linearLayout.addView(extraTextView);
        row.addView(linearLayout);
        tb.addView(row);
    }

    /**
     * Adds a professional row with a check mark only when the Google Play subscription licence is
     * valid; otherwise nothing is added.
     */
    void addGooglePlayLicenceToTable(TableLayout tb) {
        if( !m_licences.m_googlePlayLicence.isValid(this) )
            return;

        TableRow row = new TableRow(this);
        TextView liciensId = new TextView(this);
                LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        String prefix = getResources().getString(R.string.Professional);

        liciensId.setText(prefix + " ");
        liciensId.setTypeface(null, Typeface.BOLD);
        tb.addView(row);
        linearLayout.addView(liciensId);

        TextView extraTextView = new TextView(this);
        extraTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_green_18dp, 0, 0, 0);

        linearLayout.addView(extraTextView);
        row.addView(linearLayout);
    }

    /**
     * Appends a multi-line text row to the table, prefixed with a bullet character when bullet is
     * true; bullet must not be null because it is unboxed.
     */
    void addText(Boolean bullet, TableLayout tb, String text) {
        TableRow row = new TableRow(this);
        TextView textView = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setSingleLine(false);
        if( bullet )
            textView.setText( "\u2022 " + text);
        else
            textView.setText( text);
        tb.addView(row);
        row.addView(textView);
    }

    void addHeading_ProVersion(TableLayout tb) {
        TableRow row = new TableRow(this);
        TextView textView = new TextView(this);
        String text = getResources().getString( R.string.Professional);
        TableRow.LayoutParams params = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setText(text + ":");
        textView.setTypeface(null, Typeface.BOLD);
        tb.addView(row);
        row.addView(textView);
    }

    /**
     * With a licence, the list opens with a plain "full functionality" line; without one, it opens
     * with the bold professional heading. The same bullet list thus serves either as an offer or
     * as a summary.
     */
    void addProfessionalFeaturesText( Boolean hasLicence, TableLayout tb) {
        if( hasLicence )
            addText(false, tb, getString(R.string.ProfessionalFullFunctionality) + ":" );
        else
            addHeading_ProVersion(tb);

        addText( true, tb, getResources().getString( R.string.pro_version_editItems ));
        addText( true, tb, getResources().getString( R.string.pro_version_averagePricePerVolume ));

        addText( true, tb, getResources().getString( R.string.pro_version_averageDiameter) );

        addText(true, tb, getResources().getString( R.string.pro_version_totalPrice) );

        addText(true, tb, getResources().getString( R.string.pro_version_Wood_weight_calculation));

        addText(true, tb, getResources().getString( R.string.pro_version_autoBarkThickness));
        addText(true, tb, getResources().getString( R.string.pro_version_customDecimals));

        addText(true, tb, getResources().getString( R.string.pro_version_multiplePricesList));

        addText(true, tb, getResources().getString( R.string.calculate_sawn_wood_description));

        addText(true, tb, getResources().getString( R.string.ReportPrintingOnBluetoothPrinter));
        addText(true, tb, getResources().getString( R.string.pro_version_NoAds));
    }

    /**
     * Rebuilds the table from scratch, so it can be called again after a key is entered or a
     * purchase arrives without duplicating rows. Without a professional licence the feature list
     * comes first, as an offer; with one, the licence rows come first and the feature list
     * follows.
     */
    void initTableLicences() {
        TableLayout tb = findViewById(R.id.licences_tableLayout);
        tb.removeAllViews();

        Boolean hasLicence = m_licences.isValidProfessionalLicence();
        if( !hasLicence ) {
            addProfessionalFeaturesText(false, tb);
        }

        for(Licences.DecodedLicence l:m_licences.m_decodedLicences) {
            addLlicenceToTable( l, tb);
        }
        addGooglePlayLicenceToTable(tb);
        if( hasLicence ) {
            addProfessionalFeaturesText(true, tb);
        }
    }

    void updateTermsText()  {
        // The subscription price part appears only after retrievePrices has filled mPrice, which
        // is why enableGuiPurchaseButtons calls this again after onCreate has.
        String text="*";
        if( !mPrice.isEmpty() )
            text += getResources().getString(R.string.AnnualSubscription) + " " + mPrice + "/" + getString(R.string.Year) + ". ";
        text += getResources().getString(R.string.ContributeDeveloper) + " ";
        text += getResources().getString(R.string.licenseTerms);
        TextView t = findViewById(R.id.licenceTerms);
        t.setText(text);
    }

    /**
     * Sets the buy button's text, visibility and mode. A valid Google Play subscription turns it
     * into a cancel-subscription button; otherwise a valid professional key licence hides it. In
     * all other cases it stays a buy button, labelled as a renewal if any key licence is stored.
     * The flag is reset first so getLicence_onClick always acts on the current state.
     */
    void update_button_getLicence() {
        mIsCancelSubscriptionButton = false;

        Button button_get_lic = findViewById(R.id.button_get_lic);
        Boolean hasLicence = false;

        if( !m_licences.m_decodedLicences.isEmpty() ) {
            button_get_lic.setText(getResources().getString(R.string.RenewLicence));

            // Check if we have a valid professional licence
            for (Licences.DecodedLicence l : m_licences.m_decodedLicences) {
                if( !l.isValid )
                    continue;
                if( l.isExpired(1) )
                    continue;
                if( l.type == Licences.Type.Professional ) {
                    hasLicence = true;
                    break;
                }
            }
        }

        // Checked after the key licences, so the subscription mode wins even when a key licence
        // also exists.
        if( m_licences.m_googlePlayLicence.isValid(this) ) {
            hasLicence = true; // We have a Google Play Licence
            mIsCancelSubscriptionButton = true;
        }

        if( mIsCancelSubscriptionButton ) {
            button_get_lic.setText(getResources().getString(R.string.CancelSubscription));
        }
        else
        if( hasLicence ) {
            button_get_lic.setVisibility(View.GONE);
        }
    }

    /**
     * Tap counter and window start for the hidden menu; they are shared across touches and are
     * only changed on the UI thread.
     */
    private int mCount = 0;
    private long mStartMillis = 0;
    /**
     * When true, the main button opens the subscription management page instead of starting a
     * purchase.
     */
    private Boolean mIsCancelSubscriptionButton = false;

    /**
     * Opens the licence-code dialog after five touch-downs on the scroll view within 3000 ms of
     * the first one. Example: touches at 0, 500, 1000, 1500 and 2000 ms reach a count of 5 and
     * open it. A touch at 3500 ms starts a new window with a count of 1.
     */
    private void configureHiddenMenu() {
        final Activity act = this;
        final ScrollView sv = findViewById(R.id.scrollView_licences);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final long EVENT_PERIOD_MS = 3000;
                    final int EVENTS_NUM = 5;
                    long millis = System.currentTimeMillis();
                    if (mStartMillis == 0 || ((millis - mStartMillis) > EVENT_PERIOD_MS)) {
                        mStartMillis = millis;
                        mCount = 1;
                    } else {
                        mCount++;
                    }

                    // Compared with ==, so a sixth quick touch in the same window does not open a
                    // second dialog.
                    if (mCount == EVENTS_NUM) {
                        LicencesActivity.this.enterLicenceCode(act);
                    }

                    // Because the touch-down is consumed here, the scroll view's own touch
                    // handling does not receive it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns the installed app's version name, or "" if the package lookup fails.
     */
    String getVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String appVersion = "";
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String packageName = info.packageName;
            int appVersionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * m_licences is loaded before the billing connection starts, because the billing callbacks and
     * the table both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance((this));

        setContentView(R.layout.activity_licences);

        m_licences = new Licences(this);
        m_licences.loadLicences();

        connectToGooglePlay();

        TextView appVer = findViewById(R.id.app_version);
        appVer.setText(getResources().getString(R.string.AppVersion) + ": " + getVersion());

        TextView android_id = findViewById(R.id.android_id_textView);
        // ANDROID_ID can be null, so it is replaced by "" before display.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if( id == null )
            id = "";
        android_id.setText("ID: " + id);
        configureHiddenMenu();
        updateTermsText();
        initTableLicences();
        update_button_getLicence();
    }

    void openCancelSubscriptionWindow() {
        String urlString = "https://myaccount.google.com/payments-and-subscriptions";
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            startActivity(myIntent);
        }
        catch(ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "No web browser found to show the content!", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Click handler for the main button; it either opens subscription management or starts a
     * purchase. A purchase needs the subscription details, which stay null until the asynchronous
     * query has answered. Without them, a data-connection error is shown instead.
     */
    public void getLicence_onClick(View view) {
        if( mIsCancelSubscriptionButton ) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("cancel_subscription_button_clicked", bundle);
            openCancelSubscriptionWindow();
        }
        else {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("buy_button_clicked", bundle);
            if( mProfessionalVersion_skuDetails != null )
                launchBillingFlow(mProfessionalVersion_skuDetails);
            else {
                String msg = getResources().getString(R.string.Error) + "\n" + getResources().getString(R.string.Error_NoDataConnection);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a dialog for typing a licence key. The trimmed key is decoded first and rejected if
     * invalid, and addKey returning false is treated as a duplicate. Only a newly added key is
     * saved, after which the table and button are refreshed.
     */
    public void enterLicenceCode(final Activity act) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("licence_try_enter_code", bundle);
        final AlertDialog.Builder inputAlert = new AlertDialog.Builder(act);

        inputAlert.setTitle( act.getResources().getString(R.string.enter_licence_code) );

        final EditText userInput = new EditText(act);

        userInput.setInputType(InputType.TYPE_CLASS_TEXT);

        inputAlert.setView(userInput);
        userInput.setSelectAllOnFocus(true);
        userInput.setGravity(Gravity.CENTER);

        final AlertDialog dialog = inputAlert.create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, act.getResources().getString(R.string.Add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String key = userInput.getText().toString().trim();
                Licences.DecodedLicence dl = m_licences.decodeLicence(key);
                if( !dl.isValid ) {
                    messageBox_ok(getResources().getString(R.string.Error), getResources().getString(R.string.NotValidLicence));
                    return;
                }

                if( m_licences.addKey(key) ) {
                     m_licences.saveLicences();
                     messageBox_ok_licence(getResources().getString(R.string.app_name), getResources().getString(R.string.LicenceSuccessfullyAdded));
                     initTableLicences();
                     update_button_getLicence();
                     Bundle bundle = new Bundle();
                     mFirebaseAnalytics.logEvent("licence_entered_by_keyboard", bundle);
                }
                else {
                    messageBox_ok_licence(getResources().getString(R.string.Error), getResources().getString(R.string.LicenceAlreadyExists) );
                }
            }
        });

        // Show the keyboard at once
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    public void onExitButton(View view) {
        finish();  // Finish this activity
    }

    /**
     * Both message helpers show a single-button alert whose button only closes it.
     */
    private void messageBox_ok( String title, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getString(R.string.Ok), null)
                .show();
    }

    private void messageBox_ok_licence( String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
            });

        builder.show();
    }

    /**
     * Loaded in onCreate and shared by the table, the button state, the key dialog and the
     * purchase handler.
     */
    Licences m_licences = null;

    private BillingClient mBillingClient;
    private SkuDetails mProfessionalVersion_skuDetails;

    /**
     * Builds the billing client with this activity as the purchase listener, so completed
     * purchases arrive in onPurchasesUpdated. When setup succeeds, the subscription details are
     * queried. When the service disconnects, a new client is built and connected again. An
     * IllegalStateException from startConnection is swallowed, which leaves the buy button without
     * details.
     */
    private void connectToGooglePlay() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        if( mBillingClient == null ) {
            String msg = getResources().getString(R.string.Error) + "\n" + getResources().getString(R.string.Error_NoDataConnection);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                        queryForInAppProductDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connectToGooglePlay(); // Try to restart the connection
                }
            });
        }
        catch (IllegalStateException ex) {
        }
    }

    /**
     * Starts the Google Play purchase screen for the given subscription; the outcome arrives later
     * in onPurchasesUpdated. A non-OK immediate response is reported as a hint to update the Play
     * Store.
     */
    void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(this, billingFlowParams);
        int responseCode = billingResult.getResponseCode();

        if( responseCode != BillingClient.BillingResponseCode.OK ) {
            Toast.makeText(getApplicationContext(), getString(R.string.UpgradeGooglePlayStore), Toast.LENGTH_LONG).show();
        }
    }

    private String mPrice = "";
    private String mCurrencyCode = "";
    /**
     * Holds Long.MAX_VALUE until the real price in micros arrives.
     */
    private long mPriceMicros = 0x7FFFFFFFFFFFFFFFL;

    /**
     * Keeps only the entry whose SKU equals the professional subscription ID. It stores that
     * entry's display price, details, currency code and price in micros, then refreshes the terms
     * and the button. A failed response or a null list leaves all fields unchanged.
     */
    private void retrievePrices(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null )
            return;

        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            String price = skuDetails.getPrice();

            if (getString(R.string.subscription_ID_professional_version).equals(sku)) {
                mPrice = price;
                mProfessionalVersion_skuDetails = skuDetails;
                mCurrencyCode = skuDetails.getPriceCurrencyCode();
                mPriceMicros = skuDetails.getPriceAmountMicros();

                enableGuiPurchaseButtons();
            }
        }
    }

    /**
     * Requests subscription (SUBS) details for the single professional subscription ID; the answer
     * comes back asynchronously to retrievePrices.
     */
    private void queryForInAppProductDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add( getString(R.string.subscription_ID_professional_version) );

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                retrievePrices( billingResult, skuDetailsList);
            }
        });

    }

    /**
     * Static, so it works with any billing client and licence store passed in. A purchased item
     * adds one Google Play licence per SKU, stamped with the purchase time, and is acknowledged if
     * it has not been already; the toast appears whatever the acknowledge result. A pending
     * purchase only shows a message and adds no licence, and other states are ignored.
     */
    public static void handlePurchase(Purchase purchase, BillingClient billingClient, Licences licences, Context context) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            List<String> list = purchase.getSkus();

            for(String ordinal : list) {
                long purchaseTime = purchase.getPurchaseTime();
                licences.addGooglePlayLicence(ordinal, purchaseTime);
            }

            if( !purchase.isAcknowledged() ) {
                String purchaseToken = purchase.getPurchaseToken();
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Toast.makeText(context, context.getString(R.string.PurchaseAcknowledged), Toast.LENGTH_LONG).show();
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(context, context.getString(R.string.PurchasePending), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed result, or a null list, changes nothing. Otherwise every purchase
        // is handled, and then the table and button are rebuilt to show the new licence.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, mBillingClient, m_licences, getApplicationContext() );
            }

            initTableLicences();
            update_button_getLicence();

        }
    }

    /**
     * Returns the label for the buy button: the display price followed by "/" and the year word.
     * It requires retrievePrices to have set mCurrencyCode first, because Currency.getInstance
     * throws for a code it does not know.
     */
    private String pricePerMonth() {
        String ret;
        Currency currency = Currency.getInstance( mCurrencyCode );
        String sym = currency.getSymbol();
        int decimals = currency.getDefaultFractionDigits();

        long mothsInYear = 12;
        long priceForMoths = mPriceMicros / mothsInYear;
        float price = priceForMoths / 1000000f;

        String pricePermont = "%." + decimals + "f";
        ret = String.format(Locale.getDefault(), pricePermont, price);

        ret = mPrice + "/" + getString(R.string.Year);

        return ret;
    }

    /**
     * Called once the price is known. It redraws the terms with the price and labels the button
     * with it, unless the button is already in cancel-subscription mode.
     */
    private void enableGuiPurchaseButtons() {
        updateTermsText();

        Button button_get_lic = findViewById(R.id.button_get_lic);
        if( mIsCancelSubscriptionButton )
            button_get_lic.setText( getResources().getString(R.string.CancelSubscription));
        else
            button_get_lic.setText( pricePerMonth() );
    }
}
