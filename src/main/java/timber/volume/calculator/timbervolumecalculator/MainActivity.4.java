package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import timber.volume.calculator.timbervolumecalculator.AutoBark.DiameterBarkSpeciesList;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.MainActivitySpeciesHandler;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPacketHandler;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

/**
 * Main screen. Settings are re-read from default SharedPreferences on every query, so a changed
 * preference takes effect on the next call without reloading this activity.
 */
public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>, PurchasesUpdatedListener {

    LogListView m_logListView;

    /**
     * Off means no log tag is asked for when adding an item.
     */
    enum LogType {
        Off,
        Number,
        Text,
        Barcode
    }

    /**
     * Tells the caller what to do with the current list after settings are reloaded.
     */
    public enum ListActionRequired {
        None,
        MetersToFeet,
        FeetToMeters,
        RecalcVolume
    }

    /**
     * Order matters: the packet is removed from the model and saved first, then removed from the
     * spinner and the spinner reloaded. Only then is the list cleared and the list GUI and buttons
     * rebuilt from the new state.
     */
    private void clearPacketTimberList (String packetName) {
        m_listPackets.removePacket(packetName);
        ListPackets.saveList(this, m_listPackets);
        m_listPacket_spinner.removeItem(packetName);
        m_listPacket_spinner.reLoad();
        clearAllFromList(this);
        reLoadListGUI();
        updateButtonsVisibility();
    }

    void askToClearAllPacketsTimberList (View view) {
        // Captured before the dialog, so the packet selected when asking is the one deleted, even
        // if the spinner changes meanwhile.
        final String packetName = m_listPacket_spinner.getValue();

        showDeleteDialog(this, packetName, (dialogInterface, i) -> {
            // Only the positive button deletes. Any other button leaves everything unchanged.
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    clearPacketTimberList(packetName);
                    break;
            }
        });
    }

    /**
     * With list packets on, only the selected packet is cleared. Otherwise the whole list is
     * cleared.
     */
    public void buttonClearListOnClick(View view) {
        if (isListPackets()) {
            askToClearAllPacketsTimberList(view);
        }
        else {
            askToClearAllTimberList(view);
        }
    }

    // SPEAK FUNCTIONS
    private SpeechHandler mSpeechHandler;

    public void button_startStop_speechListeningOnClick(View view) {
        mSpeechHandler.startStop_speechListeningOnClick();
    }

    VolumeCalculator m_volumeCalc = null;

    public CCSpinnerBox m_treeSpecies_spinner = null;
    public CCSpinnerBox m_quality_spinner = null;
    CCSpinnerBox m_assortiment_spinner = null;
    public CCSpinnerBox m_listPacket_spinner = null;

    SawingProperties m_sawingProps = null;

    public DiameterBarkSpeciesList mDiameterBarkSpeciesList = null;

    public TimberList m_timberList = new TimberList();
    public ListPackets m_listPackets = new ListPackets();

    /**
     * Rebuilds the list from scratch in this order: headings, one row per item in list order, then
     * the total. Calling it twice gives the same view.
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
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        String key = getString(R.string.LenghtUnit_key);
        String prefValue = sharedPreferences.getString(key, null);

        String countryCode = "";
        Context appContext = getApplicationContext();
        if (appContext != null) {
            Resources resources = appContext.getResources();
            android.content.res.Configuration config = resources.getConfiguration();
            countryCode = config.locale.getCountry();
        }
        if (countryCode == null)
            countryCode = "";
        countryCode.toUpperCase();

        // Null means the key is absent. A stored empty string counts as set and is kept.
        if (prefValue == null) {

            // Meters unless the country code matches one of the cases below, compared exactly as
            // the locale returns it.
            String targetUnits = getString(R.string.meters_value);

            switch (countryCode) {
                case "US":
                case "CA":
                case "MM":
                case "GB":
                case "IN":
                    // Falls through into default, which only breaks, so the feet value stays.
                    targetUnits = getString(R.string.feet_value);
                default:
                    break;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, targetUnits);
            // commit() writes synchronously, so the default is stored before load() runs below.
            editor.commit();
        }

        key = getString(R.string.Standard_key);
        prefValue = sharedPreferences.getString(key, null);
        if (prefValue == null) {

            // Cylindrical is the fallback for any unlisted country, including an empty country
            // code.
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
                    targetStandard = getString(R.string.Standard_Hoppus);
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

        // Must run after both defaults are stored. The returned action goes back to the caller
        // unchanged.
        ListActionRequired action = m_volumeCalc.load();

        key = getString(R.string.key_logTagValue);
        // m_tag is static, so every MainActivity instance shares it. It is "" when the key is
        // unset.
        m_tag = sharedPreferences.getString(key, "");

        // Both GUI updates come after load(), because updateEntryFields_visibility reads
        // m_volumeCalc.diameterUnits().
        update_MainResults_Num_GUI();

        updateEntryFields_visibility();

        return action;
    }

    /**
     * Sawn width uses the diameter units and thickness has its own units. The second
     * meters/centimeters labels repeat the same length and diameter units.
     */
    void update_MainResults_units_GUI () {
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
     * An unset or empty value, or key_off, means false. Any other stored value means true,
     * including the round-before-multiply value.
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
     * True only for the exact round-before-multiply value, so a true result here implies
     * isMultipleAdd() is also true.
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

        ConstraintLayout layout = findViewById(R.id.constraintLayout_LengthDiameter);
        ConstraintLayout layout_Num = findViewById(R.id.constraintLayout_LengthDiameterNum);

        LinearLayout sawnWood_layout = findViewById(R.id.sawn_wood_entry_layout);
        LinearLayout numSawn_layout = findViewById(R.id.NumSawn_layout);

        VolumeCalculator.CalculationType calcType = calculationType();

        // Multiple add shows the "Num" entry layouts, and single entry hides them. Sawn wood
        // always uses the sawn entry layout instead of length/diameter.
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
        EditText diamEditTextNum = findViewById(R.id.diameterEditText);

        // Only the Diameter calculation type gets the diameter hint. Every other type is treated
        // as circumference entry.
        if (calcType == VolumeCalculator.CalculationType.Diameter) {
            diamEditText.setHint(getString(R.string.hintDiameter));
            diamEditTextNum.setHint(getString(R.string.hintDiameter));
        } else {
            diamEditText.setHint(getString(R.string.hintCircumference));
            diamEditTextNum.setHint(getString(R.string.hintCircumference));
        }
    }

    void initAddRemoveButtonsGUI() {
        MainActivity mainActivity = this;

        final ImageButton addButton = findViewById(R.id.addButton);
        // Long press on add. In multiple-add mode it adds one item, asking first for a tag and
        // otherwise for a comment; tags win when both are on. In single-entry mode it calls
        // addOrRemoveMultipleItems(true, false). Nothing happens when isAddToListValid() fails.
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
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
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

    /**
     * Each box wraps the spinner view of the same id, with its own preference name. Only the
     * species and list packet boxes get a handler.
     */
    void initSpinnersBoxes () {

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

    /**
     * Uses m_treeSpecies_spinner, so it must run after initSpinnersBoxes(). The field is null
     * before that.
     */
    void initDiameterBarkList() {
        mDiameterBarkSpeciesList = DiameterBarkSpeciesList.loadFromSharedPreferences(this);
        mDiameterBarkSpeciesList.demoInitUpdate(m_treeSpecies_spinner.getData());
    }

    static String m_tag = "";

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
     * True for either automatic or manual bark. Empty or any other value means no bark.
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
     * Only the automatic value counts. Manual or unset gives false.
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
     * Only the exact relative value gives true.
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
     * Returns -1 when the key is unset or the stored string is not an integer, so callers must
     * treat -1 as "no setting". For example, "3" gives 3 and "abc" gives -1.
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

    public static void totalWeightSet(Activity activity, Boolean val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply() updates memory at once and writes to disk in the background.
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
     * Each board figure needs both its own flag and isSawingEnabled. m_sawingProps is null until
     * assigned, so these must not run before that.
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
     * Any unrecognised string, including an empty one, maps to Off.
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

    /**
     * Tags are on whenever the stored tag type maps to anything other than Off.
     */
    public static Boolean isLogTags (Activity activity) {
        if (logTagsType(activity) == LogType.Off)
            return false;
        else
            return true;
    }

    public Boolean isLogTags () {
        return isLogTags(this);
    }

    public static Boolean isLogComments (Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(activity.getString(R.string.key_LogComments), false);
    }

    public Boolean isLogComments() {
        return isLogComments(this);
    }

    //=========== ENTRY FIELDS VISIBILITY ===============
    void updateEntryFields_visibility () {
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

        // Species or quality alone shows this row. Bark alone shows it only when assortments are
        // off.
        if (isTreeSpecies_local || isTreeQuality_local)
            layoutSpeciesQualityBark.setVisibility(View.VISIBLE);
        else if (isBark_local && !isTreeAssortiments_local)
            layoutSpeciesQualityBark.setVisibility(View.VISIBLE);
        else
            layoutSpeciesQualityBark.setVisibility(View.GONE);


        LinearLayout bark_layout_s = findViewById(R.id.linearLayout_bark_s);
        LinearLayout bark_layout_s_tmp = findViewById(R.id.linearLayout_bark);

        // Both bark layouts start hidden. Only the one returned by linearLayoutBark() is shown
        // again, and only when bark is on.
        bark_layout_s.setVisibility(View.GONE);
        bark_layout_s_tmp.setVisibility(View.GONE);

        LinearLayout bark_layout = linearLayoutBark();
        if (isBark_local) {
            bark_layout.setVisibility(View.VISIBLE);

            TextView bark_textview = textViewBarkUnitsGet();
            bark_textview.setText(m_volumeCalc.diameterUnits());

            EditText bark_editText = editTextBarkGet();
            // Automatic bark is computed, so the field takes no keyboard input and cannot be
            // focused. Manual bark accepts decimal numbers and can be focused by touch.
            if (isBark_auto()) {
                bark_editText.setInputType(InputType.TYPE_NULL);
                bark_editText.setFocusable(false);
            }
            else {
                bark_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                bark_editText.setFocusableInTouchMode(true);
                bark_editText.setFocusable(true);
            }

        }

        LinearLayout layoutAssortimentQualitySpeciesBark = findViewById(R.id.linearLayout_assortiment_quality_species_bark);
        // The outer row is shown if any one of the four options is on, and hidden only when all
        // are off.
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

}
