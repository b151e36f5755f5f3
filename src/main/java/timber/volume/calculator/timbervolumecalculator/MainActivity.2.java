package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.util.Calendar;
import timber.volume.calculator.timbervolumecalculator.Calculator.SpeechHandler;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPacket;
import timber.volume.calculator.timbervolumecalculator.ListPackets.ListPackets;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;
import timber.volume.calculator.timbervolumecalculator.Report.TimberReport;

public class MainActivity extends AppCompatActivity implements AlertDialogCallback<String>, PurchasesUpdatedListener {

    /**
     * Last log tag entered; static, so it is shared by all instances of this activity.
     */
    static String m_tag = "";

    /**
     * Total volume kept both as formatted text for display and as a number for statistics.
     */
    public class Volume {
        String volume_str = "";
        public double volume_double = 0;
    }
    public enum FocusedButton {
        LENGTH,
        DIAMETER,
        NUM_OF_ITEMS,
        WIDTH,
        THICKNESS,
        NOT_DEFINED
    }

    enum LogType {
        Off,
        Number,
        Text,
        Barcode
    }

    VolumeCalculator m_volumeCalc = null;
    TimberStatistics m_timberStatistics = null;

    LogListView m_logListView;

    public CCSpinnerBox m_treeSpecies_spinner = null;
    public CCSpinnerBox m_quality_spinner = null;
    CCSpinnerBox m_assortiment_spinner = null;
    public CCSpinnerBox m_listPacket_spinner = null;


    Licences m_licences = null;

    public TimberList m_timberList = new TimberList();
    public ListPackets m_listPackets = new ListPackets();

    String      m_timberList_fileName = new String();
    boolean     m_timberList_file_isSaved = false;

    FocusedButton m_focusedButton = FocusedButton.LENGTH;
    String m_Text = "";

    Vibrator vibrator;
    private SpeechHandler mSpeechHandler;
    private InterstitialAd mInterstitialAd;

    void loadTimberStatistics() {
        boolean hasChanged = false;

        m_timberStatistics = TimberStatistics.loadFromSharedPreferences(getApplicationContext());
        if(m_timberStatistics.m_month.isEmpty()) {
            String[] month_year = getMonthYear();
            m_timberStatistics.m_month = month_year[0];
            m_timberStatistics.m_year  = month_year[1];
            hasChanged = true;
        }

        // Each wider period must count at least as much as the narrower one it contains. The year
        // is raised to the month's figures here, and below the lifetime is raised to the year's,
        // so the order of these two checks matters.
        if(m_timberStatistics.m_numOfLogs_per_year < m_timberStatistics.m_numOfLogs_per_month) {
            m_timberStatistics.m_numOfLogs_per_year = m_timberStatistics.m_numOfLogs_per_month;
            m_timberStatistics.m_volume_per_year = m_timberStatistics.m_volume_per_month;
            hasChanged = true;
        }

        if(m_timberStatistics.m_numOfLogs_lifetime < m_timberStatistics.m_numOfLogs_per_year) {
            m_timberStatistics.m_numOfLogs_lifetime = m_timberStatistics.m_numOfLogs_per_year;
            m_timberStatistics.m_volume_lifetime = m_timberStatistics.m_volume_per_year;
            hasChanged = true;
        }

        if(isNew("StatisticsDay", Calendar.DAY_OF_YEAR)) {
            m_timberStatistics.resetDay();
            hasChanged = true;
        }

        if(isNew("StatisticsWeek", Calendar.WEEK_OF_YEAR)) {
            m_timberStatistics.resetWeek();
            hasChanged = true;
        }

        // On a month rollover the finished month is copied to "previous month" and pushed to the
        // logger under its own month and year name. Only after that is the name switched to the
        // current month and the counters reset; swapping these steps would file the old totals
        // under the new month.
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

        // A new year always leads to a save, even when nothing else changed. Otherwise the method
        // returns early and skips the write when no field was touched.
        if(isNew("StatisticsYear", Calendar.YEAR)) {
            m_timberStatistics.resetYear();
        } else if(!hasChanged) {
            return;
        }

        TimberStatistics.saveToSharedPreferences(getApplicationContext(), m_timberStatistics);
    }
    public void updateButtonsVisibility() {
        ImageButton clearAllButton  = (ImageButton) findViewById(R.id.clearAllButton);
        ImageButton removeLastButton  = (ImageButton) findViewById(R.id.removeLastButton);

        if( m_timberList.length() == 0) {
            // INVISIBLE keeps the buttons' layout space, so the rest of the screen does not shift
            // when the list empties.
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
    public static VolumeCalculator.CalculationType calculationType(Activity activity)
    {
        SharedPreferences sPreferences= android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        String standard = sPreferences.getString(activity.getString(R.string.Standard_key), null);
        if( standard != null )
        {
            // The sawn wood standard overrides the entry setting. A missing entry setting, or any
            // value other than circumference, means Diameter.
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

    public void calculate() {

        VolumeCalculator.CalculationType calculationType = calculationType();

        String length = itemLengthGet();
        String diameterOrCircumference = itemDiameterOrCircumferenceOrWidthGet();
        String thickness = itemThicknessGet();

        int itemsNum = itemsNumGet();

        String bark = "";
        // Bark is ignored for sawn wood even when bark entry is switched on.
        if( isBark() && calculationType != VolumeCalculator.CalculationType.Sawn_wood )
            bark = barkStringGet();

        String removalVolume = "";
        if(isVolumeRemoval_relative())
            removalVolume = relativeRemovalVolumeStringGet();

        Boolean roundedBeforeMultiply = false;
        // Rounding order only matters when more than one item is multiplied.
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
        // Scales text with screen width. For example, a 1080 px wide screen gives 42 px; the
        // dialogs use 3 times that (126 px) for input and 1.6 times (67.2 px) for buttons.
        return displayMetrics.widthPixels * 0.03888889f;
    }

    void saveFileName(Context context) {
        // apply writes asynchronously, but the saved flag is set at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("listFileName", m_timberList_fileName).apply();
        m_timberList_file_isSaved = true;
    }

    void loadFileName() {
        m_timberList_fileName = PreferenceManager.getDefaultSharedPreferences(this).getString("listFileName", "");
        m_timberList_file_isSaved = true;
    }

    void loadList() {
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("TList", "");
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty string, which is the default when nothing is stored.
            // Both that case and unreadable JSON fall back to an empty list.
            m_timberList = gson.fromJson(json, TimberList.class);
        } catch (IllegalStateException | JsonSyntaxException e) {
            m_timberList = null;
        }

        if(m_timberList == null)
            m_timberList = new TimberList();
    }

    public Volume getTotalVolume() {
        Volume volume = new Volume();
        volume.volume_double = m_timberList.getTotalVolume();
        volume.volume_str   = m_volumeCalc.getVolumeStr(volume.volume_double);
        return volume;
    }

    public String getTotalVolume_locale() {
        return TimberReport.toLocal(getTotalVolume().volume_str);
    }

    public void gui_refocus()
    {
        if(m_volumeCalc.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood) {
            if(m_focusedButton == FocusedButton.LENGTH) {
                EditText edit = (EditText) findViewById(R.id.lengthSawnEditText);
                edit.clearFocus();
                // Clearing focus before requesting it makes the field take focus again even if it
                // already had it.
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

    public boolean isAddToListValid()
    {
        String length               = itemLengthGet();
        String diameterOrWidth      = itemDiameterOrCircumferenceOrWidthGet();
        String volume               = ((EditText) findViewById(R.id.volumenEditText)).getText().toString();

        gui_refocus();


        // A count below 1 rejects the entry. gui_refocus above runs even when the entry is
        // rejected.
        if( volume.isEmpty() || diameterOrWidth.isEmpty() || length.isEmpty() || itemsNumGet() < 1 )
            return false;

        return true;
    }

    String itemLengthGet() {
        if( calculationType() == VolumeCalculator.CalculationType.Sawn_wood ) {
            EditText editText = (EditText) findViewById(R.id.lengthSawnEditText);
            String length = editText.getText().toString();
            return length;
        }
        EditText editText = (EditText) findViewById(R.id.lengthEditText);
        if( isMultipleAdd() ) {
            editText = (EditText) findViewById(R.id.lengthEditText2);
        }
        String length = editText.getText().toString();
        return length;
    }

    EditText diameterEditTextGet() {
        EditText editText = (EditText) findViewById(R.id.diameterEditText);
        if( isMultipleAdd() ) {
            editText = (EditText) findViewById(R.id.diameterEditText2);
        }
        return editText;
    }

    String itemDiameterOrCircumferenceOrWidthGet() {
        if( calculationType() == VolumeCalculator.CalculationType.Sawn_wood ) {
            EditText editText = (EditText) findViewById(R.id.widthSawnEditText);
            String diameterOrCircumference = editText.getText().toString();
            return diameterOrCircumference;
        }

        String diameterOrCircumference = diameterEditTextGet().getText().toString();
        return diameterOrCircumference;
    }

    String itemThicknessGet() {
        EditText editText = (EditText) findViewById(R.id.thicknessEditText);
        String length = editText.getText().toString();
        return length;
    }
    String relativeRemovalVolumeStringGet() {
        String value = editTextRelativeRemovalVolumeGet().getText().toString();
        return value;
    }

    String barkStringGet() {
        String value = editTextBarkGet().getText().toString();
        return value;
    }
    void  barkStringSet(String value) {
        editTextBarkGet().setText(value);
        calculate();
    }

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

        // An empty or non-numeric count field counts as 1. In single-add mode the count is always
        // 1 and the field is not read.
        Integer integer = 1;
        try {
            integer = Integer.parseInt(numOfItems);
        } catch(NumberFormatException e) { }

        return integer;
    }
    void vibrate(long vibrateTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, any running vibration is cancelled first. -1 is
            // VibrationEffect.DEFAULT_AMPLITUDE.
            vibrator.cancel();
            vibrator.vibrate(VibrationEffect.createOneShot(vibrateTime, -1));
        } else {
            vibrator.vibrate(vibrateTime);
        }
    }
    void vibrateOnAdd() {
        // Short pulse for an addition; the removal pulse is longer (400 ms) so the two can be told
        // apart.
        vibrate(150);
    }
    void vibrateOnRemove() {
        vibrate(400);
    }
    public void addToList(final Context context, int numOfAdditions, String volume_logTag, String volume_comment, Boolean isSpeechEntry)
    {
        if(!isAddToListValid())
            return;

        // Any addition marks the list as changed since the last file save.
        m_timberList_file_isSaved = false;
        vibrateOnAdd();

        String length = itemLengthGet();

        String circumference = "";
        String diameter = "";
        String width = "";
        String thickness = "";

        VolumeCalculator.CalculationType calculationType = calculationType();

        if( calculationType == VolumeCalculator.CalculationType.Diameter ) {
            diameter = itemDiameterOrCircumferenceOrWidthGet();
        }
        else if( calculationType == VolumeCalculator.CalculationType.Sawn_wood ) {
            width = itemDiameterOrCircumferenceOrWidthGet();
            thickness = itemThicknessGet();
        }
        else {
            circumference = itemDiameterOrCircumferenceOrWidthGet();
            // In circumference mode the item stores both the typed circumference and the diameter
            // derived from it.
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

        // The chosen quality is recorded on the packet selected in the spinner, but only when
        // quality entry is on and a value was picked.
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
            // Bark values of 0.01 or less are stored as empty, so a zero bark is not recorded on
            // the item. Relative volume removal below follows the same rule.
            if(bark_double > 0.01) {
                bark = bark_str;
            }
        }

        if(isVolumeRemoval_relative()) {
            String removalVolume_str = editTextRelativeRemovalVolumeGet().getText().toString();
            double removalVolume_double = TimberReport.toDouble(removalVolume_str);
            if(removalVolume_double > 0.01) {
                relativeVolumeRemoval = removalVolume_str;
            }
        }

        int num_of_pieces_added = 0;
        int num_of_additions = numOfAdditions;

        while(num_of_additions > 0) {

            // Every addition appends an identical item with the same volume and piece count.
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
        m_logListView.setTotalValue(m3, isMultipleAdd(), m_timberList.getTotalCount());

        /** save the list**/
        TimberList.saveList(context, m_timberList);
        if(isListPackets())
            ListPackets.saveList(this, m_listPackets);

        updateButtonsVisibility();

        /** update statistics **/

        double volume = 0.0;
        try {
            // Statistics take the volume of all additions. For example, 3 additions of 0.25 gives
            // 0.75, and 3 additions of 5 pieces each count 15 logs. If the volume text does not
            // parse, statistics and the reward are skipped, but the list has already been saved
            // above.
            volume = numOfAdditions * Double.parseDouble(calculatedVolume);
            TimberStatistics.Reward reward = m_timberStatistics.addLogs(context, volume, num_of_pieces_added, m_volumeCalc.cubicUnits());

            /** show reward message **/
            if(reward.value != 0) {
                // The reward box is shown only under the ads licence and only while an
                // interstitial is loaded.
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
            if (mSpeechHandler.isSpeechRecognizer_speechFeedback()) {
                String textToSpeech = log_speechTextGet();
                mSpeechHandler.speak(textToSpeech);
            } else {
                mSpeechHandler.playNotification_success();
            }
        }
    }


    public void addOrRemoveMultipleItems(Boolean isAdd, Boolean isSpeechEntry) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        String resourceName = getResources().getString(R.string.Number);
        if( isAdd == false )
            resourceName = getResources().getString(R.string.DeleteLastAdded);

        builderSingle.setTitle(resourceName);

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
                    // Counts from 1 to 999 are accepted, which matches the three-character input
                    // filter. Zero, or text that does not parse, does nothing.
                    if(number > 0 && number < 1000) {

                        if(isAdd == true) {
                            while (number > 0) {
                                if (isLogTags()) {
                                    // Each iteration opens its own tag or comment dialog. The
                                    // entry is added from that dialog's callback, not in this
                                    // loop.
                                    addTag(m.logTagsType(), m, m, isSpeechEntry);
                                } else if(isLogComments()) {
                                    addComment(m, m, "", isSpeechEntry);
                                } else {
                                    addToList(m, 1, "", "", isSpeechEntry);
                                }
                                number--;
                            }
                        } else {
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
     * Only a contiguous run of digits is incremented, because the digits are gathered from the
     * whole string but replaced as one block. "A-17" gives digits "17", so the result is "A-18".
     * "A1B2" gives "12", which does not occur in the input, so it comes back unchanged. Text with
     * no digits, or too many digits for a long, fails to parse and is returned as is.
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
    public static void addTag(LogType logType, final MainActivity context, AlertDialogCallback<String> callback, final Boolean isSpeechEntry) {

        if (logType == LogType.Barcode) {
            Intent barcodeIntent = new Intent(context, BarcodeScannerActivity.class);
            // Barcode tags open a scanner activity instead of a dialog. The request code 3
            // identifies its result, and no entry is added here.
            context.startActivityForResult(barcodeIntent, 3);
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Set the Alert dialog title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.logTag));

        final EditText input = new EditText(context);
        input.setSelectAllOnFocus(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSize_px_depends_onScrollView() * 3);
        input.setGravity(Gravity.CENTER);

        if (logType == LogType.Number) {
            // Specify the type of input expected; this sets the input method as well
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            // m_tag is static, so the field is prefilled with the previous tag plus one. For
            // example, the last tag "104" offers "105".
            m_tag = incrementValue(m_tag);
            input.setText(m_tag);
            // 18 digits stay below the long limit even after the increment. The largest allowed
            // value, 999999999999999999, becomes 10^18 and still parses next time.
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
                m_tag = input.getText().toString();

                /** store the last added log tag **/
                SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getBaseContext()).edit();
                editor.putString(context.getString(R.string.key_logTagValue), m_tag);
                // commit writes synchronously, so the last tag is stored before the callback adds
                // the entry.
                editor.commit();

                /** send callback message **/
                callback.alertDialogCallback_addTag(m_tag, isSpeechEntry);
            }
        });

        dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // show the keyboard
        dialogA.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns null until the dialog is shown, so the button text size can
                // only be set in onShow.
                Button dialog_btn_pos= dialogA.getButton(DialogInterface.BUTTON_POSITIVE);
                dialog_btn_pos.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getTextSize_px_depends_onScrollView() * 1.6f);
            }
        });
        dialogA.show();
    }

}
