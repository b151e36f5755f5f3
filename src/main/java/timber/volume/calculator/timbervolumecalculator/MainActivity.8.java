package timber.volume.calculator.timbervolumecalculator;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import timber.volume.calculator.timbervolumecalculator.AutoBark.DiameterBarkSpeciesList;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferFriendMsgBox;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferralHelper;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ThankForReferralMsgBox;

/**
 * Main screen of the app. It also receives dialog callbacks with String results and Google Play
 * purchase updates.
 */
public class MainActivity extends AppCompatActivity implements  AlertDialogCallback<String>, PurchasesUpdatedListener
{
    enum ImportResult {
        DataFileLoaded,
        NotValidLicence,
        LicenceSuccessfullyAdded,
        LicenceAlreadyExists,
        FileCorrupted,
    }

    enum LogType {
        Off, Number, Text, Barcode
    }
    /**
     * Static, so one instance is shared by every MainActivity object in the process and survives
     * activity recreation. It starts with a fresh RemoteConfigData rather than null.
     */
    public static RemoteConfigData mRemoteConfigData = new RemoteConfigData();



    public     FirebaseAnalytics           mFirebaseAnalytics;

    private  SpeechHandler mSpeechHandler;

    private ReferralHelper referralHelper;

    /**
     * One-shot flags, one per screen or action the user can leave and come back from.
     * checkIfReturningFromOtherActivitiesAndShowReferralOrAds reads each flag on the next onResume
     * and clears it.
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
     * Public, unlike the other flags, so code outside this class can set it. It is cleared after
     * the thank-you dialog is shown once.
     */
    public boolean isReturningFrom_referAFriendPositive = false;

    public CCSpinnerBox m_treeSpecies_spinner = null;
     public CCSpinnerBox m_quality_spinner = null;
   CCSpinnerBox m_assortiment_spinner = null;

    /**
     * Starts as null. It must be assigned before the first onResume, because onResume calls
     * loadLicences on it without a null check.
     */
    Licences m_licences = null;

    SawingProperties m_sawingProps = null;
    public DiameterBarkSpeciesList mDiameterBarkSpeciesList = null;

    /**
     * Starts as an empty list so it is never null. onResume replaces it only when isListPackets()
     * is true, so otherwise the earlier contents stay.
     */
    public ListPackets m_listPackets = new ListPackets();

    public enum FocusedButton{
        LENGTH, DIAMETER, NUM_OF_ITEMS, WIDTH, THICKNESS, NOT_DEFINED;
    }
    /**
     * Entry starts on the length field.
     */
    FocusedButton m_focusedButton = FocusedButton.LENGTH;



    /**
     * Decides what to show after returning from another screen. Every set flag is cleared first,
     * so a return triggers at most once. Then at most one follow-up runs, in this priority: ask to
     * refer after rating, thank for a referral, ask to refer, then ads.
     */
    private void checkIfReturningFromOtherActivitiesAndShowReferralOrAds()
    {
        openAdsEnable();
        boolean askToReferFriend = false;
        boolean showAds = false;

        // Sharing, direct printing and report generation can lead to a referral prompt or to ads.
        if (isReturningFrom_shareDataFile) {askToReferFriend = true; showAds = true; isReturningFrom_shareDataFile = false;}
        if (isReturningFrom_directPrint) {askToReferFriend = true; showAds = true; isReturningFrom_directPrint = false;}
        if (isReturningFrom_generate_report) {askToReferFriend = true; showAds = true; isReturningFrom_generate_report = false;}
        // These actions only ever lead to ads, never to a referral prompt.
        if (isReturningFrom_statisticsActivity) {showAds = true; isReturningFrom_statisticsActivity = false;}
        if (isReturningFrom_saveList_to_file) {showAds = true; isReturningFrom_saveList_to_file = false;}
        if (isReturningFrom_saveListAs_toFile) {showAds = true; isReturningFrom_saveListAs_toFile = false;}
        if (isReturningFrom_loadList_from_file) {showAds = true; isReturningFrom_loadList_from_file = false;}

        // NOTE: to avoid too closely timed dialogs, only one of referFriend, rateApplication or showAds is used at a time
        if(isReturningFrom_openRateApplication)
        {
            // Cleared before the dialog opens, so a later onResume will not show it again.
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
            // referralHelper is asked only when askToReferFriend is set, because &&
            // short-circuits. If it returns false, the chain falls through to the ads branch
            // below.
            askToReferFriendAfterOnResume();
        }
        else if (showAds)
        {
            // Also reached when a referral prompt was due but referralHelper declined it.
            showAdsAfterOnResume();
        }

    }


    /**
     * Order matters. The spinners are reloaded before the tree species data is passed to
     * demoInitUpdate. The bark list is loaded before autoUpdateBark. All list and GUI updates
     * finish before any follow-up dialog or ad is triggered.
     */
    @Override
    protected void onResume() {
        super.onResume();


        initFirebaseRemoteConfig(false);

        loadList();

        if (isListPackets())
            m_listPackets = ListPackets.loadList(MainActivity.this);

        m_licences.loadLicences();
        startDownloadImages(mRemoteConfigData);
        // Speech is re-enabled here because onPause suspends it.
        mSpeechHandler.initIfEnabled();

        m_quality_spinner.reLoad();
        m_treeSpecies_spinner.reLoad();
        m_assortiment_spinner.reLoad();

        m_sawingProps = SawingProperties.loadFromSharedPreferences(this);
        mDiameterBarkSpeciesList = DiameterBarkSpeciesList.loadFromSharedPreferences(this);
        // Reads the species spinner data, so it must stay after m_treeSpecies_spinner.reLoad().
        mDiameterBarkSpeciesList.demoInitUpdate(m_treeSpecies_spinner.getData());

        autoUpdateBark();

        updateList_data_and_gui();
        updateButtonsVisibility();
        updateMenuItems();
        checkForGooglePlayPurchases();
        // Kept last so any dialog appears over a fully refreshed screen.
        checkIfReturningFromOtherActivitiesAndShowReferralOrAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }



    @Override
    protected void onPause()
    {
        super.onPause();
        // speech
        mSpeechHandler.suspendListening();
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default back handling, the whole task is also sent to the background.
        moveTaskToBack(true);
    }


    //**********************REFERRAL CODE**************************************
    void askToReferFriend(Boolean reportFirebase)
    {
        // Boxed Boolean. A null argument throws NullPointerException when unboxed here.
        if (reportFirebase)
        {
            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent(Constant.firebase_ask_refer_friend_trigger, params);
        }

        ReferFriendMsgBox referFriendMsgBox = new ReferFriendMsgBox();
        referFriendMsgBox.showDialog(this);
    }
    /**
     * Used for automatic prompts. Unlike the menu entry, it logs the trigger event.
     */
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
            // Each handled item returns true to mark the click as consumed.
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
            // Logs the intent to upgrade, then opens the same screen as the licences menu item.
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
            // Passes false so requests started by the user are not counted as automatic triggers.
            case R.id.action_askToReferFriend: askToReferFriend(false); return true;
            case R.id.share_on_social_media: shareOnSocialMediaAsk(); return true;
            case R.id.action_share: share_setFileName(); return true;
            case R.id.action_reportInfo: setReportInfo(); return true;
            case R.id.action_setPrices: setPrices(); return true;
            case R.id.action_setWoodWeights: setWoodWeights(); return true;
            case R.id.action_setSawnWood: setSawnWood(); return true;

            // Unknown ids, including Home/Up, go to the framework handler.
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public FocusedButton focusedButton()
    {
        return m_focusedButton;
    }

    /**
     * A volume kept both as display text and as a number. Defaults are an empty string and 0.0.
     * The class does not keep the two in sync.
     */
    public class Volume
    {
        String volume_str = "";
        public double volume_double = 0.0;
    }

    public void updateLocationIcon()
    {

    }

    /**
     * Follow-up action for the timber list. None means no conversion and no recalculation.
     */
    public enum ListActionRequired
    {
        None,
        MetersToFeet,
        FeetToMeters,
        RecalcVolume,
    }


    class FirbaseCloudMessagingData
    {
        /**
         * The argument order is link, email, text, which differs from the order the fields are
         * declared in. The values are stored as given, with no null check.
         */
        public FirbaseCloudMessagingData(String aLink, String aEmail, String aEmailText){
            emailText =  aEmailText; email = aEmail; link = aLink;}

        public String link;
        public String email;
        public String emailText;
    }

    /**
     * Shared constants. Each field name and its string value can differ, and only the value takes
     * effect wherever a constant is used.
     */
    public class Constant
    {
        public static final String appId = "timber.volume.calculator.timbervolumecalculator";
        /**
         * Ends with the id query parameter, so appending appId gives this app's store page.
         */
        public static final String googlePlayUrl = "https://play.google.com/store/apps/details?id=";
        public static final String googlePlay_excelViewer = "https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets";

        /**
         * Request code. It must stay distinct from MAPS_ACTIVITY (1) and SHARE_INTENT (2), so
         * results from different launched activities can be told apart.
         */
        public static final int BARCODE_ACTIVITY = 3;

        /**
         * Names of JSON entries. If saved data was written with these names, changing a value will
         * stop that data from being found.
         */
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

        /**
         * The folder name and the file extension currently hold the same string. They are separate
         * constants, so changing one does not change the other.
         */
        public static final String timberlogFolderName = "timberlog";
        public static final String dataFileExtension = "timberlog";
        public static final String filename_timberLogData = "TimberLogData.txt";
        public static final String dataParseUrl = "http://datacollect.example/insert_data.php";

        /**
         * SharedPreferences names and keys. Changing a value reads from a new, empty store and
         * leaves earlier settings behind.
         */
        public static final String shared_preff_bark= "shared_preff_bark";
        public static final String shared_preff_SawingProperties= "shared_preff_SawingProperties";
        public static final String shared_preff_StatisticsObject= "TimberStatisticsObject";
        public static final String shared_preff_StatisticsDay= "StatisticsDay";
        public static final String shared_preff_StatisticsWeek= "StatisticsWeek";
        public static final String shared_preff_StatisticsMonth= "StatisticsMonth";
        public static final String shared_preff_StatisticsYear= "StatisticsYear";

        public static final String sharedPref_list_fileName= "listFileName";
        public static final String spLicences= "spLicences";
        public static final String googlePlayLicences= "gPlayLics";
        public static final String FetchAndActivateTime_key = "remoteConfigFetchAndActivateTime";
        public static final int maxDeltaTimeMinutes = 30;

        public static final String sp_btPrintersSettings= "btPrintersSettings";
        public static final String sharedPref_BtReportPrinter= "sharedPref_BtReportPrinter";




        /**
         * Firebase Analytics event and parameter names. Firebase accepts at most 40 characters,
         * made of letters, digits and underscores, starting with a letter.
         */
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


        /**
         * One event name per volume standard, plus fallbacks for the cylindrical and not-defined
         * cases.
         */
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

        /**
         * Request codes share one space with BARCODE_ACTIVITY, so values must not repeat.
         */
        public static final int MAPS_ACTIVITY = 1;
        public static final int SHARE_INTENT = 2;
    }




}
