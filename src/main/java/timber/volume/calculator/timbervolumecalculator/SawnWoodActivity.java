/*
 * Lets the user edit the sawing settings. onCreate loads licences, calculator settings and the
 * saved SawingProperties, finds the widgets, applies defaults and then overlays the saved values,
 * an order each step depends on. A master switch shows or hides the two settings cards, and the
 * type spinner shows width, length and quantity for cut size and hides them for plain sawn. Back
 * copies the widgets into SawingProperties, repairs a setting with no output and saves it. It then
 * either refuses an unlicensed sawing switch with an upgrade prompt or records the switch in
 * MainActivity and closes.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

public class SawnWoodActivity extends AppCompatActivity {

    VolumeCalculator m_volumeCalc = null;
    Licences m_licences = null;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Loaded in onCreate and filled from the widgets only in onBackPressed.
     */
    SawingProperties m_sawingProps = null;

    Switch m_sawingSwitch = null;
    Switch m_quantitySwitch = null;
    Switch m_totalSurfaceSwitch = null;
    Switch m_yieldVolumeSwitch = null;
    Spinner m_sawnTypeSpinner = null;
    EditText m_woodWasteEditText = null;
    EditText m_thicknessEditText = null;
    EditText m_widthEditText = null;
    EditText m_lengthEditText = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sawn_wood);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_licences = new Licences(this);
        m_licences.loadLicences();

        m_volumeCalc = new VolumeCalculator(this);
        m_volumeCalc.load();

        m_sawingProps = SawingProperties.loadFromSharedPreferences(this);

        // initGui must run first because the other two use the views it finds; defaults go before
        // saved values so fields saved empty keep their defaults.
        initGui();
        setToDefaults();
        setSawingPropsToGui();

        m_thicknessEditText.requestFocus();
    }

    /**
     * Only unchecks the yield volume switch, when the waste is under 0.001 or doesn't parse; it
     * never checks it again. The switch is looked up on the given activity.
     */
    static void checkForClearYieldVoluem(Activity activity, EditText woodWasteEditText)
    {
        Switch yieldVolumeSwitch = (Switch) activity.findViewById(R.id.yieldVolumeSwitch);

        double woodWaste =
                toDouble(woodWasteEditText.getText().toString());
        if(woodWaste < 0.001) {
            yieldVolumeSwitch.setChecked(false);
        }
    }

    void initSwitch(Activity activity)
    {
        m_quantitySwitch = (Switch) findViewById(R.id.quantitySwitch);
        m_totalSurfaceSwitch = (Switch) findViewById(R.id.totalSurfaceSwitch);
        m_yieldVolumeSwitch = (Switch) findViewById(R.id.yieldVolumeSwitch);

        m_sawingSwitch = (Switch) findViewById(R.id.SawnCalcSwitch);
        // The activity argument is used only for this lookup; the views come from this activity.
        boolean sawingSwitch = MainActivity.isSawingCalc(activity);
        if(sawingSwitch)
            m_sawingSwitch.setChecked(true);
        else
            m_sawingSwitch.setChecked(false);
        m_sawingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A non-null tag makes the listener swallow one change and clear the tag, so the
                // visibility update is skipped for that change.
                if (m_sawingSwitch.getTag() != null) { // a tag is an easy way to store data on a view
                    m_sawingSwitch.setTag(null);
                    return;
                }
                updateVisibilites(isChecked);
            }
        });
        // The switch was set before the listener existed, so the visibility is applied here
        // explicitly.
        updateVisibilites(m_sawingSwitch.isChecked());
    }


    void initGui()
    {
        m_sawnTypeSpinner = (Spinner) findViewById(R.id.sawnTypeSpinner);
        m_woodWasteEditText = (EditText) findViewById(R.id.woodWasteEditText);
        m_thicknessEditText = (EditText) findViewById(R.id.editTextThickness);
        m_widthEditText = (EditText) findViewById(R.id.editTextWidth);
        m_lengthEditText = (EditText) findViewById(R.id.editTextLength);

        TextView txtView_ticknessCaption = (TextView) findViewById(R.id.ticknessCaptionTextView);
        String txt = "T - " + getString(R.string.thickness);
        txtView_ticknessCaption.setText(txt);

        TextView txtView_thicknessUnits = (TextView) findViewById(R.id.ticknessUnitsTextView);
        // Thickness and width are labelled with the diameter units, length with the length units.
        txtView_thicknessUnits.setText(m_volumeCalc.diameterUnits());

        TextView tetView_widthCaption = (TextView) findViewById(R.id.widthCaptionTextView);
        txt = "W - " + getString(R.string.width);
        tetView_widthCaption.setText(txt);

        TextView txtView_widthUnits = (TextView) findViewById(R.id.widthUnitsTextView);
        txtView_widthUnits.setText(m_volumeCalc.diameterUnits());

        TextView txtView_lengthCaption = (TextView) findViewById(R.id.lengthCaptionTextView);
        txt = "L - " + getString(R.string.length);
        txtView_lengthCaption.setText(txt);

        TextView txtView_lengthUnits = (TextView) findViewById(R.id.lengthUnitsTextView);
        txtView_lengthUnits.setText(m_volumeCalc.lengthUnits());

        final Activity sawnActivity = this;
        // Same view as m_woodWasteEditText; leaving it re-checks whether the yield switch must go
        // off.
        final EditText txtEdit = (EditText) findViewById(R.id.woodWasteEditText);
        txtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    SawnWoodActivity.checkForClearYieldVoluem(sawnActivity, txtEdit);
                }
            }
        });

        initSwitch(this);
    }

    /**
     * Turns on all three result switches, fills the waste field with the preset for the
     * calculator's standard and creates the spinner adapter with cut size selected.
     */
    void setToDefaults()
    {
        m_quantitySwitch.setChecked(true);
        m_totalSurfaceSwitch.setChecked(true);
        m_yieldVolumeSwitch.setChecked(true);

        Double presetSawingWoodWaste = VolumeCalculator.getSawingWoodWastePercentage(m_volumeCalc.m_standard);
        m_woodWasteEditText.setText(presetSawingWoodWaste.toString());
        // A preset of 0.0 shows "0.0" and turns the yield switch off.
        checkForClearYieldVoluem(this, m_woodWasteEditText);

        initSawnTypeSpinner(SawingProperties.Position_CutSize);
    }

    void obtainSawingPropsFromGui()
    {
        // The spinner position is stored directly as the type, so the entry order in
        // initSawnTypeSpinner must match the Position_ constants.
        m_sawingProps.type = m_sawnTypeSpinner.getSelectedItemPosition();
        m_sawingProps.units = m_volumeCalc.m_units;
        m_sawingProps.boardThickness = m_thicknessEditText.getText().toString();
        m_sawingProps.boardWidth = m_widthEditText.getText().toString();
        m_sawingProps.boardLength = m_lengthEditText.getText().toString();
        m_sawingProps.woodWaste = m_woodWasteEditText.getText().toString();
        m_sawingProps.isQuantity = m_quantitySwitch.isChecked();
        m_sawingProps.isSurface = m_totalSurfaceSwitch.isChecked();
        m_sawingProps.isYielsVolume = m_yieldVolumeSwitch.isChecked();
    }

    /**
     * Runs after setToDefaults, which creates the spinner adapter that setSelection needs.
     */
    void setSawingPropsToGui()
    {
        m_sawnTypeSpinner.setSelection(m_sawingProps.type);

        // Emptiness is checked on the saved text before conversion, so only sizes that were saved
        // non-empty replace the widget text.
        boolean isSetThickness = !m_sawingProps.boardThickness.isEmpty();
        boolean isSetWidth = !m_sawingProps.boardWidth.isEmpty();
        boolean isSetLength = !m_sawingProps.boardLength.isEmpty();

        // Rewrites the saved sizes in the calculator's current units so they match the unit labels
        // set in initGui.
        m_sawingProps.convertToUnits(m_volumeCalc.m_units);
        if(isSetThickness)
            m_thicknessEditText.setText(m_sawingProps.boardThickness);
        if(isSetWidth)
            m_widthEditText.setText(m_sawingProps.boardWidth);
        if(isSetLength)
            m_lengthEditText.setText(m_sawingProps.boardLength);

        // An empty saved waste keeps the preset from setToDefaults.
        if(!m_sawingProps.woodWaste.isEmpty())
            m_woodWasteEditText.setText(m_sawingProps.woodWaste);

        // When the spinner later reports its selection, reloadSawnWoodSpinnerSelection sets the
        // quantity switch again, which can replace the value restored here.
        m_quantitySwitch.setChecked(m_sawingProps.isQuantity);
        m_totalSurfaceSwitch.setChecked(m_sawingProps.isSurface);
        m_yieldVolumeSwitch.setChecked(m_sawingProps.isYielsVolume);
    }

    public static Double toDouble(String s)
    {
        Double d = 0.0;
        try
        {
            d = Double.parseDouble(s);
        }catch (NumberFormatException e){}

        return d;
    }

    void updateVisibilites(boolean isSawingPropsVisible)
    {
        // Before initSawnTypeSpinner sets an adapter, the position is
        // AdapterView.INVALID_POSITION, so this call changes nothing then.
        reloadSawnWoodSpinnerSelection(m_sawnTypeSpinner.getSelectedItemPosition());

        CardView cardViewSawnDimensions = (CardView) findViewById(R.id.idCardView_sawn_dimensions);
        CardView cardViewCalcProps = (CardView) findViewById(R.id.idCardView_sawn_calc_props);

        if(isSawingPropsVisible) {
            cardViewSawnDimensions.setVisibility(View.VISIBLE);
            cardViewCalcProps.setVisibility(View.VISIBLE);

        }else
        {
            cardViewSawnDimensions.setVisibility(View.GONE);
            cardViewCalcProps.setVisibility(View.GONE);

        }
    }

    /**
     * Cut size shows the width, length and quantity rows and checks quantity; plain sawn hides
     * them and unchecks it. Any other position leaves everything as is.
     */
    void reloadSawnWoodSpinnerSelection(int position) {
        TableRow widthTableRow = (TableRow) findViewById(R.id.widthTableRow);
        TableRow lengthTableRow = (TableRow) findViewById(R.id.lengthTableRow);
        LinearLayout quantitiyLayout = (LinearLayout) findViewById(R.id.quantityLayout);

        if (position == SawingProperties.Position_CutSize) {
            m_quantitySwitch.setChecked(true);
            widthTableRow.setVisibility(View.VISIBLE);
            lengthTableRow.setVisibility(View.VISIBLE);
            quantitiyLayout.setVisibility(View.VISIBLE);
        } else if (position == SawingProperties.Position_PlainSaw) {
            m_quantitySwitch.setChecked(false);
            widthTableRow.setVisibility(View.GONE);
            lengthTableRow.setVisibility(View.GONE);
            quantitiyLayout.setVisibility(View.GONE);
        }
    }

    void initSawnTypeSpinner(int selectedPosition)
    {
        // Entry order must match Position_CutSize (0) and Position_PlainSaw (1), since positions
        // are used as the type.
        String[] spinnerArray = new String[2];
        spinnerArray[0] = getString(R.string.cut_size);
        spinnerArray[1] = getString(R.string.plain_sawn);

        Spinner sawnTypeSpinner = (Spinner) findViewById(R.id.sawnTypeSpinner);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sawnTypeSpinner.setAdapter(adapter);

        sawnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reloadSawnWoodSpinnerSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        sawnTypeSpinner.setSelection(selectedPosition);
    }

    /**
     * Keeps at least one result enabled while sawing is on: cut size with all three off turns
     * quantity on, and plain sawn with surface and yield off turns surface on, as quantity is
     * hidden for plain sawn. Only m_sawingProps changes, not the switches.
     */
    void checkForUselessSetting()
    {
        if(m_sawingSwitch.isChecked())
        {
            if(m_sawingProps.type == SawingProperties.Position_CutSize)
            {
                if(!m_sawingProps.isQuantity && !m_sawingProps.isSurface && !m_sawingProps.isYielsVolume)
                    m_sawingProps.isQuantity = true;
            }
            else if(m_sawingProps.type == SawingProperties.Position_PlainSaw)
            {
                if(!m_sawingProps.isSurface && !m_sawingProps.isYielsVolume)
                    m_sawingProps.isSurface = true;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Settings are saved before the licence check, so they persist even when the switch is
        // refused.
        obtainSawingPropsFromGui();
        checkForUselessSetting();
        SawingProperties.saveToSharedPreferences(m_sawingProps, this);

        if (m_sawingSwitch.isChecked() && !m_licences.isSawningCalc_allowed()) {

            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent("try_set_sawing_calculation", params);

            // Unchecking fires the switch listener, which hides the cards unless the switch
            // carries a tag; the method returns without finish, so the screen stays open.
            m_sawingSwitch.setChecked(false);
            MainActivity.totalWeightSet(this, false);
            MainActivity.ask_to_get_professionVersion(this);
            return;
        }
        // Records the switch state for MainActivity before closing.
        MainActivity.sawingCalcSet(this, m_sawingSwitch.isChecked());
        finish();
    }

}
