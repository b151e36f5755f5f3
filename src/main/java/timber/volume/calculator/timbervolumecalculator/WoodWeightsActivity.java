/*
 * Screen for editing wood densities per species and for switching the total-weight calculation on
 * or off. onCreate loads the licences, the calculator's volume unit and the saved WeightsList,
 * converts the densities to that unit, and then builds the species spinner, the switch, the
 * density rows and the visibility state. Saving a density and removing one both change only the
 * in-memory list and redraw it. onBackPressed is where the list is written back and where the
 * switch is checked against the licence before the setting is stored.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator.VolumeUnit;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;

public class WoodWeightsActivity extends AppCompatActivity {
    CCSpinnerBox m_treeSpecies_spinner;

    VolumeCalculator    m_volumeCalc;
    WeightsList         m_weightsList;
    Switch              m_weightSwitch;
    Licences m_licences;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each field stays null until onCreate assigns it.
     */
    public WoodWeightsActivity() {
        m_treeSpecies_spinner = null;
        m_volumeCalc = null;
        m_weightsList = null;
        m_weightSwitch = null;
        m_licences = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wood_weights);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_licences = new Licences(this);
        m_licences.loadLicences();


        m_volumeCalc = new VolumeCalculator(this);
        m_volumeCalc.load();
        VolumeUnit chosenUnit = m_volumeCalc.cubicUnits();

        m_weightsList = WeightsList.loadFromSharedPreferences(this);
        if (m_weightsList == null) {
            m_weightsList = new WeightsList(this);
        }

        // Densities are converted to the calculator's current unit before being shown; the
        // converted list is stored only when the screen is left with back.
        m_weightsList.volumeUnitsSet(chosenUnit);

        TextView vol_units = this.findViewById(R.id.DensityUnitsTextView);
        vol_units.setText(m_weightsList.volumeUnitsStr());

        CCSpinner treeSpecies_spinner = (CCSpinner) findViewById(R.id.species_spinner);
        m_treeSpecies_spinner = new CCSpinnerBox(this, treeSpecies_spinner, getResources().getString(R.string.TreeSpecies), "TreeSpecies");


        // Must run before updateVisibilites, which reads m_weightSwitch.
        initSwitch(this);

        updateScrollView();
        updateVisibilites();
    }

    /**
     * With the switch off, all density editing and the list are hidden; with it on, they are
     * shown, and the species spinner only appears when species selection is enabled.
     */
    void updateVisibilites()
    {
        LinearLayout edit_wood_weights_linearLayout = (LinearLayout) this.findViewById(R.id.edit_wood_weights_linearLayout);
        LinearLayout wood_weights_linearLayout = (LinearLayout) this.findViewById(R.id.wood_weight_scroll_Layout);

        Spinner species_spinner = (Spinner) this.findViewById(R.id.species_spinner);
        TextView set_density_wood = (TextView) this.findViewById(R.id.set_density_wood);

        if (m_weightSwitch.isChecked()) {
            set_density_wood.setVisibility(View.VISIBLE);
            edit_wood_weights_linearLayout.setVisibility(View.VISIBLE);
            wood_weights_linearLayout.setVisibility(View.VISIBLE);

            if (isTreeSpecies()) {
                species_spinner.setVisibility(View.VISIBLE);
            } else {
                species_spinner.setVisibility(View.GONE);
            }

        } else {
            set_density_wood.setVisibility(View.GONE);
            edit_wood_weights_linearLayout.setVisibility(View.GONE);
            species_spinner.setVisibility(View.GONE);
            wood_weights_linearLayout.setVisibility(View.GONE);
        }



    }

    void initSwitch(final WoodWeightsActivity activity) {

        m_weightSwitch = (Switch) this.findViewById(R.id.WeightSwitch);
        // Starts from the stored total-weight setting.
        boolean weightCalc_allSet = MainActivity.isTotalWeight(activity);
        if (weightCalc_allSet) {
            m_weightSwitch.setChecked(true);
        } else {
            m_weightSwitch.setChecked(false);
        }

        m_weightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // set the listener
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A non-null tag consumes one change event: it is cleared and the views are left
                // as they are, so code that tags the switch before changing it skips this refresh.
                if (m_weightSwitch.getTag() != null) {
                    m_weightSwitch.setTag(null);
                    return;
                }


                updateVisibilites();
            }
        });
    }

    public Boolean isTreeSpecies()
    {
        return MainActivity.isTreeSpecies(this);
    }

    /**
     * Without species selection the density is stored under the empty species, giving one density
     * for all wood. An empty field deletes the entry through insert_if_not_exists.
     */
    public void buttonSaveClick(View view) {
        String tree_species = "";
        if (isTreeSpecies()) {
            tree_species = m_treeSpecies_spinner.getValue();
        }

        EditText densityView = (EditText) this.findViewById(R.id.price_species_per_vol_TextView);
        String density = densityView.getText().toString();
        m_weightsList.insert_if_not_exists(tree_species, density);
        updateScrollView();
        updateVisibilites();
    }

    /**
     * Builds row text such as " Oak  700 kg/m3"; the species part is left out when it is empty.
     */
    String textGet(WeightsList.WeightSpecies p)
    {
        String s = "";

        if (!p.species.isEmpty()) {
            s += " " + p.species;
        }
        s += "  " + p.value +" " + m_weightsList.volumeUnitsStr();

        return s;
    }

    /**
     * WeightSpecies does not override equals, so remove matches this exact object. The removal is
     * only in memory until back is pressed.
     */
    void remove_item(WeightsList.WeightSpecies p)
    {
        m_weightsList.m_speciesWeight.remove(p);
        updateScrollView();
        updateVisibilites();
    }

    void remove_item_Ask(final WeightsList.WeightSpecies p) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button removes; the negative one just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        remove_item(p);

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

    /**
     * Rows are rebuilt from scratch on every change. Sorting reorders the WeightsList's own list,
     * so its saved order becomes alphabetical too.
     */
    void updateScrollView()
    {
        LinearLayout linearLayout_species_ScrollView = (LinearLayout) this.findViewById(R.id.linearLayout_species_ScrollView);


        linearLayout_species_ScrollView.removeAllViews();

        Collections.sort(m_weightsList.m_speciesWeight);

        for (final WeightsList.WeightSpecies iter: m_weightsList.m_speciesWeight)
        {
            TextView text = new TextView(this);
            text.setText(textGet(iter));
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    remove_item_Ask(iter);
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
            linearLayout_species_ScrollView.addView(text);
        }
    }

    @Override
    public void onBackPressed() {

        // Densities are saved first, so edits persist even when the licence check below keeps the
        // user on this screen.
        WeightsList.saveToSharedPreferences(m_weightsList, this);

        // If weight calculation is switched on without the licence, the attempt is logged, the
        // switch is turned off and stored as off, the upgrade prompt is shown, and the activity
        // stays open. Turning the switch off also fires its listener, which hides the editing
        // views.
        if (m_weightSwitch.isChecked() && !m_licences.isWeightCalc_allowed()) {
            {
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("try_set_weight_calculation", bundle);
            }

            m_weightSwitch.setChecked(false);
            MainActivity.totalWeightSet(this,false);

            MainActivity.ask_to_get_professionVersion(this);
            return;
        }

        // Without that condition, the switch state is stored and the screen closes.
        MainActivity.totalWeightSet(this, m_weightSwitch.isChecked());
        finish();
    }
}
