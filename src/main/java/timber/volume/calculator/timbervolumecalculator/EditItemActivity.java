/*
 * Edits one saved timber entry. onCreate reads the "itemId" extra, loads the whole list from the
 * "TList" preference as Gson JSON, picks the entry at that index and fills the form with it. The
 * form shows either the sawn-wood block or the length/diameter block, depending on the entry's
 * stored standard. Each watched field recomputes the volume through VolumeCalculator on every text
 * change. OK copies the fields back into the same entry object and saves the list, while Delete
 * asks for confirmation and removes it; both then close the screen. Fields turned off in the
 * MainActivity settings are hidden and are not written back.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

public class EditItemActivity extends AppCompatActivity {

    /**
     * Last input field that was edited or gained focus, set by the listeners installed in
     * initEditText_onTextChange; it starts at LENGTH.
     */
    MainActivity.FocusedButton m_focusedButton = MainActivity.FocusedButton.LENGTH;

    /**
     * Two alternative input blocks; after initGui exactly one of them is VISIBLE and the other
     * GONE.
     */
    LinearLayout    mSawn_wood_entry_layout = null;
    ConstraintLayout mConstraintLayout_LengthDiameter = null;

    EditText    mWidthEditText;
    EditText    mThicknessEditText;

    /**
     * For sawn-wood entries initGui points mLengthEditText and mNumOfItemsEditText at the sawn
     * block's own views, so calculate, OK and the form filling read whichever block is shown.
     */
    EditText    mLengthEditText;
    EditText    mDiameterEditText;
    EditText    mNumOfItemsEditText;
    EditText    mVolumeEditText;
    EditText    mBarkEditText;

    EditText    mTagEditText;
    EditText    mCommentEditText;

    CCSpinnerBox m_treeSpecies_spinner = null;
    CCSpinnerBox m_quality_spinner = null;
    CCSpinnerBox m_assortiment_spinner = null;

    /**
     * Whole deserialized list. When the index is in range, m_item is a reference into it, so
     * changes to m_item are stored by saving this list.
     */
    TimberList      m_timberList;
    VolumeCalculator m_volumeCalc;
    /**
     * Position of the edited entry in m_timberList.m_items; loadItem and Delete both use it.
     * Bundle.getInt gives 0 if the extra is absent.
     */
    int m_itemId;
    TimberItem m_item;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: views are looked up before initGui uses them. m_volumeCalc is loaded
        // before initGui because setText on watched fields fires calculate, which needs the
        // calculator and its units.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_item);

        Bundle extras = getIntent().getExtras();
        m_itemId = extras.getInt("itemId");

        initGuiItems();
        loadList();

        m_volumeCalc = new VolumeCalculator(this);
        m_volumeCalc.load();

        m_item = loadItem(m_itemId);
        initGui(m_item);
    }

    void loadList()
    {
        // Get Timber list from xml
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The default is an empty string, for which Gson returns null, so a first run ends with a
        // new empty TimberList.
        String ids = prefs.getString("TList","");
        Gson gson = new Gson();

        m_timberList = null;
        try {
            m_timberList = gson.fromJson(ids, TimberList.class);
        }
        catch (IllegalStateException | JsonSyntaxException ex) {
            m_timberList = null;
        }

        if(m_timberList == null)
            m_timberList = new TimberList();

        m_volumeCalc = new VolumeCalculator(this);
    }

    void initGuiItems() {
        mSawn_wood_entry_layout = findViewById(R.id.sawn_wood_entry_layout);
        mConstraintLayout_LengthDiameter = findViewById(R.id.constraintLayout_LengthDiameterNum);

        mWidthEditText = findViewById(R.id.widthSawnEditText);
        mThicknessEditText = findViewById(R.id.thicknessEditText);

        mLengthEditText = findViewById(R.id.lengthEditText);
        mDiameterEditText = findViewById(R.id.diameterEditText);
        mNumOfItemsEditText = findViewById(R.id.numOfLogs_EditText);
        mVolumeEditText = findViewById(R.id.volumenEditText);
        mBarkEditText = findViewById(R.id.editText_bark);

        mTagEditText = findViewById(R.id.tag);
        mCommentEditText = findViewById(R.id.comment);
    }

    /**
     * Returns 0 when the count text is empty or not an integer, e.g. "" or "3a" give 0 and "12"
     * gives 12.
     */
    int itemsNumGet()
    {
        String numStr = mNumOfItemsEditText.getText().toString();
        Integer numInt = 0;
        try {
            numInt = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
        }
        return numInt;
    }

    public Boolean isBark() { return MainActivity.isBark(this); }


    public Boolean isLogComments() { return MainActivity.isLogComments(this); }
    public Boolean isLogTags() { return MainActivity.isLogTags(this); }

    public VolumeCalculator.CalculationType calculationType() {
        return MainActivity.calculationType(this);
    }

    String barkStringGet()
    {
        return mBarkEditText.getText().toString();
    }

    public Boolean isTreeQuality() {return MainActivity.isTreeQuality(this);}
    public Boolean isTreeSpecies() {return MainActivity.isTreeSpecies(this);}
    public Boolean isTreeAssortiment() {return MainActivity.isTreeAssortiments(this);}

    /**
     * Builds the volume from the visible fields and writes it into the volume field. The volume
     * field has no text watcher, so writing it does not trigger calculate again.
     */
    public void calculate()
    {
        VolumeCalculator.CalculationType calcType = this.calculationType();
        String lengthString = mLengthEditText.getText().toString();
        String diameterString = mDiameterEditText.getText().toString();

        // Thickness stays empty for every type except sawn wood.
        String thicknessStr="";

        // for sawn wood the width takes the place of the diameter
        if (calcType == VolumeCalculator.CalculationType.Sawn_wood) {
            diameterString = mWidthEditText.getText().toString();
            thicknessStr = mThicknessEditText.getText().toString();
        }

        int numOfItems = this.itemsNumGet();

        // The bark allowance is passed only when the bark setting is on; otherwise the calculator
        // receives an empty string.
        String barkString = "";
        if(this.isBark())
            barkString = this.barkStringGet();

        // The rounding setting from MainActivity is passed to calculateStr unchanged.
        Boolean roundBeforeMultiply = MainActivity.multipleAdd_roundBeforeMultiply(this);

        String volumeStr = m_volumeCalc.calculateStr(calcType, lengthString, diameterString, thicknessStr,
                numOfItems, barkString, "",
                roundBeforeMultiply);

        // This is the same view as mVolumeEditText; the text is set as EDITABLE so the user can
        // still overwrite the computed volume before pressing OK.
        EditText text = findViewById(R.id.volumenEditText);
        text.setText(volumeStr, TextView.BufferType.EDITABLE);
    }

    /**
     * Installs one TextWatcher and one focus listener on the field. Each text change recomputes
     * the volume, and both a change and gaining focus record btn. initGui calls this once per
     * field; a second call would add a second watcher.
     */
    void initEditText_onTextChange(EditText editText, final MainActivity.FocusedButton btn)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires when initGui fills the fields in code, so the volume is
                // recomputed while the form is being loaded.
                calculate();
                m_focusedButton = btn;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    m_focusedButton = btn;
            }
        });
    }

    /**
     * Wraps each CCSpinner in a CCSpinnerBox with a title and a key string. It must run before
     * initGui calls setSelection on the boxes.
     */
    void initSpinnersBoxes()
    {
        CCSpinner spinnerView = (CCSpinner) findViewById(R.id.TreeSpecies_spinner);
        m_treeSpecies_spinner = new CCSpinnerBox(this, spinnerView, getResources().getString(R.string.TreeSpecies), "TreeSpecies");

        spinnerView = (CCSpinner) findViewById(R.id.TreeQuality_spinner);
        m_quality_spinner = new CCSpinnerBox(this, spinnerView, getResources().getString(R.string.TreeQuality), "TreeQuality");

        spinnerView = (CCSpinner) findViewById(R.id.Assortiment_spinner);
        m_assortiment_spinner = new CCSpinnerBox(this, spinnerView, getResources().getString(R.string.Assortment), "TreeAssortiment");
    }

    /**
     * Unit labels come from m_volumeCalc, so it must already be loaded. The diameter field hint
     * says diameter or circumference because that one field holds whichever the calculation type
     * uses.
     */
    void update_MainResults_units_GUI()
    {
        // units in labels
        TextView m3Units = (TextView) findViewById(R.id.meters3TextView);
        m3Units.setText(m_volumeCalc.cubicUnitsStr());

        TextView  lengthUnits = (TextView) findViewById(R.id.metersTextView2);
        lengthUnits.setText(m_volumeCalc.lengthUnits());

        TextView text = (TextView) findViewById(R.id.centimetersTextView2);
        text.setText(m_volumeCalc.diameterUnits());

        EditText et = (EditText) findViewById(R.id.diameterEditText);
        if (this.calculationType() == VolumeCalculator.CalculationType.Diameter)
            et.setHint(getString(R.string.hintDiameter));
        else
            et.setHint(getString(R.string.hintCircumference));
    }

    /**
     * The visible layout follows the entry's stored m_standard, while which stored measurement
     * goes into the fields follows the current calculationType setting.
     */
    void initGui( TimberItem item)
    {
        if(item.m_standard == VolumeCalculator.VolumeStandard.Sawn_wood)
        {
            mSawn_wood_entry_layout.setVisibility(View.VISIBLE);
            mConstraintLayout_LengthDiameter.setVisibility(View.GONE);

            // The sawn block has its own length and count views; rebinding the fields makes the
            // later setText and listener calls use them.
            mLengthEditText = findViewById(R.id.lengthSawnEditText);
            mNumOfItemsEditText = findViewById(R.id.numOfLogsSawn_EditText);

            initEditText_onTextChange(mLengthEditText, MainActivity.FocusedButton.LENGTH);
            initEditText_onTextChange(mWidthEditText, MainActivity.FocusedButton.WIDTH);
            initEditText_onTextChange(mThicknessEditText, MainActivity.FocusedButton.THICKNESS);
            initEditText_onTextChange(mNumOfItemsEditText, MainActivity.FocusedButton.NUM_OF_ITEMS);
        }
        else {
            mSawn_wood_entry_layout.setVisibility(View.GONE);
            mConstraintLayout_LengthDiameter.setVisibility(View.VISIBLE);

            initEditText_onTextChange(mLengthEditText, MainActivity.FocusedButton.LENGTH);
            initEditText_onTextChange(mDiameterEditText, MainActivity.FocusedButton.DIAMETER);
            initEditText_onTextChange(mNumOfItemsEditText, MainActivity.FocusedButton.NUM_OF_ITEMS);
            // The bark field is registered as DIAMETER, so a bark edit recomputes the volume like
            // a diameter edit.
            initEditText_onTextChange(mBarkEditText, MainActivity.FocusedButton.DIAMETER);
        }

        // With bark turned off, the field and both of its labels are hidden together.
        if(!this.isBark()) {
            mBarkEditText.setVisibility(View.GONE);
            TextView bark = findViewById(R.id.textView_bark);
            TextView barkUnits = findViewById(R.id.textView_bark_units);
            bark.setVisibility(View.GONE);
            barkUnits.setVisibility(View.GONE);
        }

        if(!this.isLogComments())
            mCommentEditText.setVisibility(View.GONE);

        if(!this.isLogTags())
            mTagEditText.setVisibility(View.GONE);

        update_MainResults_units_GUI();

        initSpinnersBoxes();

        mLengthEditText.setText(item.m_length);

        VolumeCalculator.CalculationType type = this.calculationType();

        // Diameter fills the diameter field, sawn wood fills width and thickness, and any other
        // type shows the stored circumference in the diameter field.
        if (type == VolumeCalculator.CalculationType.Diameter)
            mDiameterEditText.setText(item.m_diameter);
        else if (type == VolumeCalculator.CalculationType.Sawn_wood) {
            mWidthEditText.setText(item.m_width);
            mThicknessEditText.setText(item.m_thickness);
        }
        else
            mDiameterEditText.setText(item.m_circumference);

        // The stored int count is shown as decimal text, e.g. 5 becomes "5".
        String countStr = Integer.toString(item.m_count);
        mNumOfItemsEditText.setText(countStr);

        // The stored volume is set after the measurement fields, so it replaces the value computed
        // while they were filled. For round-wood entries, the bark setText below still goes
        // through its watcher and recomputes.
        mVolumeEditText.setText(item.m_volume);
        mBarkEditText.setText(item.m_bark);

        mTagEditText.setText(item.m_tag);
        mCommentEditText.setText(item.m_comment);

        // Each spinner is preset only when its category is enabled; otherwise it is hidden and the
        // stored value is left untouched.
        if(this.isTreeQuality())
            m_quality_spinner.setSelection(item.m_quality);
        else
            m_quality_spinner.m_ccSpinner.setVisibility(View.GONE);

        if(this.isTreeSpecies())
            m_treeSpecies_spinner.setSelection(item.m_species);
        else
            m_treeSpecies_spinner.m_ccSpinner.setVisibility(View.GONE);

        if(this.isTreeAssortiment())
            m_assortiment_spinner.setSelection(item.m_assortiment);
        else
            m_assortiment_spinner.m_ccSpinner.setVisibility(View.GONE);
    }

    /**
     * Returns the stored entry itself when id is below the list size. Otherwise it returns a blank
     * TimberItem, e.g. size 3 and id 3 give a new item.
     */
    TimberItem loadItem(int id)
    {
        TimberItem retItem;
        if(m_timberList.m_items.size() > id)
            retItem = m_timberList.m_items.get(id);
        else
            retItem = new TimberItem();

        return retItem;
    }


    /**
     * Writes the form back into m_item, which lives in m_timberList, then saves the whole list and
     * closes.
     */
    public void buttonOk_onClick(View view)
    {
        VolumeCalculator.CalculationType type = this.calculationType();
        if (type == VolumeCalculator.CalculationType.Diameter)
            m_item.m_diameter = mDiameterEditText.getText().toString();
        else if (type == VolumeCalculator.CalculationType.Sawn_wood) {
            m_item.m_width = mWidthEditText.getText().toString();
            m_item.m_thickness = mThicknessEditText.getText().toString();
        }
        else
        { // set circumference
            m_item.m_circumference = mDiameterEditText.getText().toString();
            m_item.m_diameter = VolumeCalculator.circumference_to_diameter(m_item.m_circumference);
        }

        m_item.m_length = mLengthEditText.getText().toString();
        m_item.m_volume = mVolumeEditText.getText().toString();

        // If the count text is not an integer, m_item.m_count keeps its previous value instead of
        // becoming 0 as in itemsNumGet.
        String countStr = mNumOfItemsEditText.getText().toString();
        try {
            m_item.m_count = Integer.parseInt(countStr);
        }
        catch(NumberFormatException ex)
        {

        }

        // Bark is stored only when the setting is on and the entry is not sawn wood, whose form
        // has no bark field.
        if(this.isBark()) {
            if(m_item.m_standard != VolumeCalculator.VolumeStandard.Sawn_wood)
                m_item.m_bark = mBarkEditText.getText().toString();
        }

        if(this.isLogComments())
            m_item.m_comment = mCommentEditText.getText().toString();

        if(this.isLogTags())
            m_item.m_tag = mTagEditText.getText().toString();

        // Spinner values are copied only for enabled categories, so hidden ones keep what was
        // stored before.
        if (isTreeQuality()) {
            m_item.m_quality = m_quality_spinner.getValue();
        }

        if (isTreeSpecies()) {
            m_item.m_species = m_treeSpecies_spinner.getValue();
        }

        if(isTreeAssortiment()) {
            m_item.m_assortiment = m_assortiment_spinner.getValue();
        }
        TimberList.saveList(this, m_timberList);

        finish();
    }

    public void buttonCancel_onClick(View view) {
        finish();;
    }

    /**
     * Shows a Yes/No dialog. Yes removes the entry, calls updateIds, saves and closes; No only
     * dismisses the dialog.
     */
    public void buttonDelete_onClick(View view)
    {
        // The activity is captured here because inside the listener `this` is the listener, while
        // saveList needs the Activity.
        final Activity activity = this;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        // m_itemId is an int, so this removes by position, the same index loadItem
                        // used.
                        m_timberList.m_items.remove(m_itemId);
                        m_timberList.updateIds();
                        TimberList.saveList(activity, m_timberList);
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.AskRemoveThisEntry))
                .setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
    }
}
