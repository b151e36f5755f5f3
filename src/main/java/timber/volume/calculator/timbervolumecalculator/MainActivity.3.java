package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.ReferFriend.ReferralHelper;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>,
        PurchasesUpdatedListener {

    private int Position_PlainSaw;

    VolumeCalculator m_volumeCalc = null;

    TimberStatistics m_timberStatistics = null;

    public CCSpinnerBox m_treeSpecies_spinner = null;

    public CCSpinnerBox m_listPacket_spinner = null;

    SawingProperties m_sawingProps = null;

    public TimberList m_timberList = new TimberList();

    public ListPackets m_listPackets = new ListPackets();

    String m_timberList_fileName = new String();

    boolean m_timberList_file_isSaved = false;

    public FirebaseAnalytics mFirebaseAnalytics;

    LogListView m_logListView;      // Timber logs list

    private SpeechHandler mSpeechHandler;

    private ReferralHelper referralHelper;

    /**
     * Tag kind for log entries. Analytics reports Barcode and Text separately, and every other
     * kind under the generic tag event.
     */
    enum LogType {
        Off, Number, Text, Barcode
    }

    /**
     * Asks for a log comment and passes it to the callback
     */
    public static void addComment(MainActivity context, AlertDialogCallback<String> callback, String tag, Boolean isSpeechEntry) {

        // Create a alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.LogComment));

        final EditText input = new EditText(context);

        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The whole existing text is selected, so typing replaces it.
        input.setSelectAllOnFocus(true);
        input.setGravity(Gravity.CENTER);

        // Set edit text view
        builder.setView(input);

        // The dialog is created rather than shown by the builder, so that the button can be added
        // with setButton and looked up later with getButton.
        final AlertDialog dialogA = builder.create();

        // "Add" button
        dialogA.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.Add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = input.getText().toString();
                        // Only Add reaches the callback, passing the tag and speech flag through
                        // unchanged. Dismissing the dialog adds nothing.
                        callback.alertDialogCallback_addComment(tag, str, isSpeechEntry);
                    }
                });

        // Keep the keyboard visible
        dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Make the button larger for ease of use
        dialogA.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // Set text size
                Button b = dialogA.getButton(AlertDialog.BUTTON_POSITIVE);
                // AlertDialog buttons do not exist until the dialog is shown, so the styling has
                // to happen in onShow.
                float textSize_px = context.getTextSize_px_depends_onScrollView();
                // The button text is 1.6 times the list text size, for example 20 px becomes 32
                // px.
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_px * 1.6f);
            }
        });

        dialogA.show();
    }

    public void addToList(Context view, Boolean isSpeechEntry) {
        if (!isAddToListValid()) return;

        // When both are on, tags take precedence over comments. Each dialog adds the entry later
        // through the callback.
        if (isLogTags()) {
            LogType tagsType = logTagsType();
            addTag(tagsType, this, this, isSpeechEntry);
        }
        else {
            if (isLogComments()) {
                addComment(this, this, "", isSpeechEntry);
            }
            else {
                // With neither tags nor comments, one entry is added at once with an empty tag and
                // an empty comment.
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
        addToList(view.getContext(), false);
    }

    /**
     * Remove several items from the array list
     *
     * @param countToRemove
     */
    RemovedItems removeLastFromArray(int countToRemove) {
        // Any removal marks the list as not saved to its file.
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

        gui_refocus();

        // The refocus above runs even for an empty list. The early return happens before any
        // vibration or removal.
        if (m_timberList.length() == 0) return;

        // Vibrate on removal of item
        vibrateOnRemove();

        // Remove last item(s) from timber list
        RemovedItems remItemsArray = removeLastFromArray(countToRemove);

        // Remove last item from statistics
        if (m_timberStatistics != null) {
            // Statistics need the RemovedItems returned by the list, so the list removal must come
            // first.
            m_timberStatistics.removeLastLogs(remItemsArray, (Context) getApplicationContext());
        }

        // Remove last item from log list
        m_logListView.removeLastItems(countToRemove);

        // Update the total value
        m_logListView.setTotalValue(getTotalVolume(), isMultipleAdd(), m_timberList.getTotalCount());

        // Share or social media icon update
        updateShareSocialMediaIcon();
    }

    /**
     * None and RecalcVolume both skip unit conversion in reclaculateListVolumes; only the volumes
     * are recomputed.
     */
    public enum ListActionRequired {
        None, MetersToFeet, FeetToMeters, RecalcVolume;
    }

    /**
     * list recalculation and reload:
     * when: diameters <=> circumferences
     * when: metric <=> imperial
     */
    void reclaculateListVolumes(ListActionRequired action) {
        // A missing circumference is filled in only when the list is entered by circumference. It
        // is filled from the diameter in the old units before conversion, so it gets converted
        // together with the rest.
        Boolean do_calc_circ = true;
        if (calculationType() == VolumeCalculator.CalculationType.Diameter) do_calc_circ = false;

        // Loop ...all list
        for (int i = 0; i < m_timberList.length(); i++) {

            // Get current item
            TimberItem timber_item = m_timberList.get(i);

            // Fill in a missing circumference from the diameter
            if (do_calc_circ && timber_item.m_circumference.isEmpty()) {
                timber_item.m_circumference = VolumeCalculator.diameter_to_circumference(timber_item.m_diameter);
            }

            // These locals hold the converted values. For None and RecalcVolume nothing is
            // converted, and the stored values are used only to recompute the volume.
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
                    // Sawn-wood lengths are stored as cm or in, and round-wood lengths as m or ft.
                    // Thickness is mm for sawn wood and cm for round wood, so each standard needs
                    // its own conversion.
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
                // The stored circumference is replaced only when the conversion gives a non-empty
                // string; otherwise the old string is kept as it is.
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
            // m_volumeCalc is shared with the rest of the screen, so an item with its own standard
            // is swapped in only for this one calculation and the global standard is put back
            // right after it. Without the restore, the last item's standard would become the
            // screen's standard.
            VolumeCalculator.VolumeStandard real_std = m_volumeCalc.m_standard;
            // An item with no standard, or NOT_DEFINED, permanently takes the current global
            // standard. Later recalculations then keep using it even if the global standard
            // changes.
            if (timber_item.m_standard == null || timber_item.m_standard == VolumeCalculator.VolumeStandard.NOT_DEFINED) {
                timber_item.m_standard = m_volumeCalc.m_standard;
            }
            else {
                m_volumeCalc.m_standard = timber_item.m_standard;
                restore_std = true;
            }

            Boolean isMultipleAdd = false;
            // Rounding before multiplying only matters for items whose count is above one. Single
            // items always use false.
            if (item_count > 1) isMultipleAdd = multipleAdd_roundBeforeMultiply();

            // Calculation type ...set the input by diameter or width/thickness
            VolumeCalculator.CalculationType calc_type = VolumeCalculator.CalculationType.Diameter;
            // Sawn-wood items are always calculated as Sawn_wood, whatever calculationType() says.
            // Their width is passed in the diameter slot.
            if (timber_item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
                calc_type = VolumeCalculator.CalculationType.Sawn_wood;
                item_diameter = item_width;
            }

            // Vol[m3] calculation -> Vol[string] for GUI
            String item_volume = m_volumeCalc.calculateStr(calc_type, item_length, item_diameter, item_thickness, item_count,
                                                           item_bark, item_vrr, isMultipleAdd);

            // Re-store standard
            if (restore_std) m_volumeCalc.m_standard = real_std;

            timber_item.m_volume = item_volume;
        }

        // Save list and reload GUI
        TimberList.saveList(getApplicationContext(), m_timberList);
        // Packets are saved only in packet mode. The GUI is then rebuilt from the updated items,
        // because the volume strings of every row may have changed.
        if (isListPackets()) ListPackets.saveList(this, m_listPackets);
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
            // Log count and volume are sent as select_content for round wood only. The
            // per-standard event below sends them for every standard.
            bundle = new Bundle();
            bundle.putInt("num_of_logs", itemsCount);
            bundle.putDouble("total_volume", volumeTotal);
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }

        /* *
         * Standard:
         */
        String str_standard = "";
        // A switch on a null enum throws NullPointerException, so m_standard must be set before
        // analytics runs.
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
            // Both South African standards report under one event name.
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
        // Units must also be non-null here, for the same switch reason as the standard.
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
            bundle.putInt("num_of_species", m_treeSpecies_spinner.numOfItems());
            mFirebaseAnalytics.logEvent("tree_species", bundle);
        }

        // Tags:
        if (isAnyTag) {
            LogType tagsType = logTagsType();
            // Number and any other tag kind fall back to the generic timber_tags event.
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
            // Speech with feedback takes priority, so at most one speech event is logged per call.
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
        // Every calculation type other than Diameter is reported as circumference entry.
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
            // Tax is logged at most once, even when both kinds of pricing are on.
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

            // Type 0 and Position_PlainSaw each log their own event; any other sawing type logs
            // nothing.
            if (m_sawingProps.type == 0) {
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
        // -1 means no custom number of decimals, so nothing is sent.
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
        // Every value sent to analytics is read before the list is cleared. Reading them after
        // clear() would report an empty list.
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
        // Location validity is reset explicitly, so the next list starts without a location.
        m_timberList.m_location.isValid = false;

        // Clear log list
        m_logListView.clearAllFromList();

        // Re-add the headers and reset the total value
        m_logListView.addToList_Headings(isMultipleAdd(), calculationType());
        // The empty list shows a zero total with multiple-add display off and count 0.
        m_logListView.setTotalValue(getTotalVolume(), false, 0);

        // Save state
        m_timberList_fileName = "";
        // The cleared list no longer belongs to the previously named file.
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
            // The user sees either the referral prompt or an interstitial ad, never both on one
            // clear.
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
        // Removal alone does not persist the list, so the state is saved here after it.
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

        String message = getResources().getString(R.string.DeleteLastEntry) + "\n";

        TimberItem item = m_timberList.getLastItem();
        String str = "";
        // With an empty list the dialog shows only the prompt. Confirming still reaches
        // removeLastEntry, where removeFromList returns early.
        if (item != null) {
            if (isMultipleAdd() == false) {
                // The id prefix is left out in multiple-add mode; otherwise it reads like "12.  |
                // ".
                str = String.valueOf(item.m_id) + ".  |  ";
            }

            // Append: length
            String m_length = item.m_length;
            str = str + m_length + " " + m_volumeCalc.lengthUnits() + "  |  ";

            // Append: diameter / circumference
            String m_diam = item.m_diameter;
            boolean isCircumferenceCalc = calculationType() == VolumeCalculator.CalculationType.Circumference;
            // The preview shows the measure the user entered, which is the circumference in
            // circumference mode.
            if (isCircumferenceCalc) m_diam = item.m_circumference;
            str = str + m_diam + " " + m_volumeCalc.diameterUnits() + "  |  ";

            // Quantity
            if (item.m_count > 1) {
                // Counts above one appear as, for example, "3✕".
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

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.RemovePacket) + " '" + listName + '\'' + '?');


        builder.setPositiveButton(context.getResources().getString(R.string.Yes),
                (dialog, which) -> {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                });

        // Cancel is a neutral button but is reported as BUTTON_NEGATIVE, so listeners only ever
        // receive positive or negative.
        builder.setNeutralButton(context.getResources().getString(R.string.Cancel),
                (dialog, which) -> {
                    if (listener != null) listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                });

        // Back and outside taps cannot dismiss the dialog, so one of the two buttons always
        // reaches the listener. A null listener is allowed and makes both buttons only close the
        // dialog.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Removes all packets and clears the timber list
     */
    private void clearAllPacketsTimberList() {
        // The empty packet list is saved before clearing. clearAllFromList saves packets again
        // when packet mode is on.
        m_listPackets = new ListPackets();
        ListPackets.saveList(this, m_listPackets);
        // Reset the packet spinner
        m_listPacket_spinner.removeAllItems();
        m_listPacket_spinner.reLoad();

        // Clear all
        clearAllFromList(this);
        // The list GUI is rebuilt after the clear so that it shows the reset packet selection.
        reLoadListGUI();
        updateButtonsVisibility();
    }
}
