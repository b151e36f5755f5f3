/*
 * Lets the user edit one of two saved price lists, chosen by the top spinner, with prices per
 * assortment or per species and quality pair, plus one tax rate and currency. onCreate loads the
 * selected list id and that list from shared preferences, builds the widgets, draws both price
 * rows and runs updateVisibilites, which hides each group that the enabled tree attributes or the
 * switches rule out. Edits to prices, tax and currency go straight into m_pricesList. Switch
 * states are saved at once, but the list is written back only when the spinner moves to another
 * list or when back is pressed with at most one price switch on.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.Licences;
import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class PricesActivity extends AppCompatActivity
{
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Built in initSpinnersBoxes; only their getValue is read here, in the two save handlers.
     */
    CCSpinnerBox m_assortiments_spinner = null;
    CCSpinnerBox m_treeSpecies_spinner = null;
    CCSpinnerBox m_quality_spinner = null;

    Licences m_licences = null;

    /**
     * The list being edited. Its id equals the position in pricesListSpinner: 0 for the selling
     * list, 1 for the purchase list.
     */
    PricesList m_pricesList = null;
    int m_pricesId = 0;

    VolumeCalculator m_volumeCalc = null;

    /**
     * Read by updateVisibilites and onBackPressed, so initAssortimentsSwitch and initSpeciesSwitch
     * must assign them before either runs.
     */
    Switch m_speciesSwitch = null;
    Switch m_assortimentsSwitch = null;

    @Override
    protected void onCreate( Bundle i_savedInstanceState )
    {
        super.onCreate( i_savedInstanceState );
        setContentView( R.layout.activity_prices);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_licences = new Licences(this);
        m_licences.loadLicences();

        // Load shared preferences for prices.
        m_pricesId = PricesList.loadSelectedPriceId(this);
        m_pricesList = PricesList.loadFromSharedPreferences(this, m_pricesId);
        // A null result means nothing is stored for this id yet, so an empty list is used instead.
        if( m_pricesList == null)
        {
            m_pricesList = new PricesList(this);
        }

        m_volumeCalc = new VolumeCalculator(this);

        // Runs after the list is loaded, because the spinner's selection callback compares its
        // position with m_pricesId; a position that matches reloads nothing.
        initPricesSelectionSpinner(m_pricesId);

        // Applies the saved standard and length unit before any text below calls cubicUnitsStr.
        initVolumeCalc();

        initSpinnersBoxes();

        // The tax and currency fields are filled from m_pricesList, so the list must be loaded
        // before these two calls.
        init_tax_EditText();

        init_currency_EditText();

        TextView textView = findViewById( R.id.volumeSpeciesTextView);
        textView.setText( "/" + m_volumeCalc.cubicUnitsStr());

        // The switches are set up before the final updateVisibilites, which reads their checked
        // state.
        initAssortimentsSwitch(this);

        initSpeciesSwitch(this);

        updateScrollView_assortiments();
        updateScrollView_speciesQuality();

        updateVisibilites();
    }

    void initVolumeCalc()
    {
        // Missing keys are passed on to the calculator as null.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );

        // Set standard.
        String standardStr = settings.getString( getString(R.string.Standard_key), null);
        m_volumeCalc.setStandard(standardStr);

        // Set units.
        String unitStr = settings.getString( getString(R.string.LenghtUnit_key), null);
        m_volumeCalc.setUnits(unitStr);
    }

    /**
     * Switches editing to another list. The current list is saved while m_pricesId still holds the
     * old id, because the id is the storage key. Saving after the change would write the old
     * prices under the new id. Choosing the list already shown returns at once.
     */
    void reloadPricesList( int newPricesId)
    {
        if( newPricesId == m_pricesId) return;

        // Save old selected prices.
        PricesList.saveToSharedPreferences( m_pricesList, this, m_pricesId);

        m_pricesId = newPricesId;

        // Load and update new prices.
        PricesList.saveSelectedPriceId(this, newPricesId);
        m_pricesList = PricesList.loadFromSharedPreferences(this, m_pricesId);
        // Tax and currency are shown from the list just loaded; their watchers then copy the same
        // values back into it.
        ((EditText) findViewById(R.id.tax_rate_EditText)).setText(m_pricesList.m_tax.toString());
        ((EditText) findViewById(R.id.currencySpeciesTextView)).setText(m_pricesList.m_currency);

        // Both row views are rebuilt from the newly loaded list, and the groups are then re-shown
        // or hidden.
        updateScrollView_assortiments();
        updateScrollView_speciesQuality();

        updateVisibilites();
    }

    // Add a list with report types / prices list types.
    void initPricesSelectionSpinner( int priceListId)
    {

        // Required (even if only one possible kind!):
        String [] data = new String[]{getString(R.string.SellingPricesList), getString(R.string.PurchasePricesList)};
        // Spinner positions serve as price list ids, so the order of data must match the ids
        // stored by PricesList.
        final Spinner spin             = findViewById(R.id.pricesListSpinner);
        ArrayAdapter adapter = new ArrayAdapter( this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter( adapter);

        final Activity activity = this;

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // For an ArrayAdapter the item id equals the position, so this catches the
                // purchase list. Choosing it logs an analytics event. Without the
                // multiple-price-list licence, the spinner goes back to position 0, the user is
                // asked to upgrade, and no reload happens from this call.
                if( id != 0)
                {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("try_set_purchase_prices", bundle );

                    if( !m_licences.isMultiplePricesList_allowed())
                    {
                        spin.setSelection(0);
                        MainActivity.ask_to_get_professionVersion(activity);
                        return;
                    }
                }

                // Saves the old list and loads the chosen one. A callback that only reports the
                // current list, as after onCreate, changes nothing.
                reloadPricesList( position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Shows the saved list id. Its callback also goes through the licence check, so an
        // unlicensed saved purchase id ends in a switch to list 0, with list 1 saved first.
        spin.setSelection( priceListId);
    }

    void init_tax_EditText()
    {
        // Set tax value in tax_rate_EditText
        EditText textView = findViewById(R.id.tax_rate_EditText);
        textView.setText( m_pricesList.m_tax.toString());

        textView.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty field is skipped, so clearing it keeps the last tax value in the list
                // instead of storing one.
                if( s.length() == 0 ) return;

                m_pricesList.m_tax = TimberReport.toDouble( s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    void init_currency_EditText()
    {
        // Set currency value in currencySpeciesTextView
        EditText textView = (EditText)findViewById(R.id.currencySpeciesTextView);
        textView.setText( m_pricesList.m_currency);

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only non-empty text is stored, so clearing the field leaves the previous
                // currency in the list.
                if( s.length() == 0 ) return;

                m_pricesList.m_currency = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    void initSpinnersBoxes()
    {
        // Assortiments spinner box
        CCSpinner assortiments_spinner = findViewById( R.id.Assortiment_spinner );
        // Each box wraps a CCSpinner from the layout and is titled with the attribute's name.
        m_assortiments_spinner = new CCSpinnerBox( this, assortiments_spinner, getResources().getString( R.string.Assortment ), "TreeAssortiment" );

        //TreeSpecies spinner box
        CCSpinner treeSpecies_spinner = findViewById( R.id.species_spinner );
        m_treeSpecies_spinner = new CCSpinnerBox( this, treeSpecies_spinner, getResources().getString( R.string.TreeSpecies ), "TreeSpecies" );

        //Quality spinner box
        CCSpinner quality_spinner = findViewById( R.id.quality_spinner );
        m_quality_spinner = new CCSpinnerBox( this, quality_spinner, getResources().getString( R.string.TreeQuality ), "TreeQuality" );
    }

    void initAssortimentsSwitch(final PricesActivity i_activity)
    {
        m_assortimentsSwitch = findViewById( R.id.PricesAssortimentsSwitch);

        // The listener is attached only after setChecked, so restoring the saved state here does
        // not call it and does not save again.
        if ( PricesList.isPricesOn_assortiments(this) )
            m_assortimentsSwitch.setChecked( true);
        else
            m_assortimentsSwitch.setChecked( false);

        // On each change, the new state is saved at once through PricesList and visibility is
        // recomputed. A non-null tag instead makes the listener skip that one change and clears
        // itself.
        m_assortimentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // onCheckedChanged is also launched when initilize the state of the button.

                if ( m_assortimentsSwitch.getTag() != null)
                {
                    m_assortimentsSwitch.setTag( null);
                    return;
                }

                PricesList.save_isPricesOn_assortiments( isChecked, i_activity);

                updateVisibilites();
            }
        });
    }

    void initSpeciesSwitch(final PricesActivity i_activity)
    {
        m_speciesSwitch = findViewById( R.id.PricesSpeciesSwitch);

        // Follows the same pattern as the assortment switch: the state is restored before the
        // listener exists, and each later change is saved unless a tag suppresses it.
        if ( PricesList.isPricesOn_speciesQualityBasic(this) )
            m_speciesSwitch.setChecked( true);
        else
            m_speciesSwitch.setChecked( false);

        m_speciesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // onCheckedChanged is also launched when the initialization of the button.
                // Do we have tag, we must not do any thing.
                if ( m_speciesSwitch.getTag() != null)
                {
                    m_speciesSwitch.setTag( null);
                    return;
                }

                PricesList.save_isPricesOn_speciesQualityBasic( isChecked, i_activity);

                updateVisibilites();
            }
        });
    }

    // Show or hide the price groups depending on the enabled tree attributes and switches.
    void updateVisibilites()
    {


        // A group exists when its tree attributes are enabled. With neither species nor quality
        // enabled, the species group still exists whenever assortments are off, so at least one
        // group is offered. With all three attributes off, that group becomes a plain volume
        // price.
        Boolean isAssortimentsGroups = isTreeAssortiment();
        Boolean isSpeciesGroup = isTreeSpecies() || isTreeQuality();
        if( !isSpeciesGroup) isSpeciesGroup = !isAssortimentsGroups;

        // Label example: species and quality on joins their names with " / ". Only quality gives
        // the quality name alone. Neither gives the volume and price words.
        String speciesSwitchText = "";
        if( isTreeSpecies())
            speciesSwitchText = getResources().getString( R.string.TreeSpecies );
        if( isTreeQuality())
        {
            if( speciesSwitchText.isEmpty()) speciesSwitchText = getResources().getString( R.string.TreeQuality );
            else speciesSwitchText += " / " + getResources().getString( R.string.TreeQuality );
        }

        if( speciesSwitchText.isEmpty())
        {
            speciesSwitchText = getResources().getString( R.string.volume ) + " " + getResources().getString(R.string.Price);
        }
        m_speciesSwitch.setText( speciesSwitchText );

        // A group's prices are editable only if the group exists and its switch is on. A checked
        // switch on a group that does not exist counts as off here.
        Boolean isPricesOn_assortiments = isAssortimentsGroups && m_assortimentsSwitch.isChecked();
        Boolean isPricesOn_speciesQuality = isSpeciesGroup && m_speciesSwitch.isChecked();


        // The tax card is needed as soon as either group is priced.
        Boolean isTaxGroup = false;
        if( isPricesOn_assortiments || isPricesOn_speciesQuality) isTaxGroup = true;

        // Local variables, show and hide items.
        CardView     cardView_priceAssortiments      =          (CardView)findViewById(R.id.idCardView_prices_assortiments);
        CardView     cardView_priceSpecies           =          (CardView)findViewById(R.id.idCardView_prices_species);
        LinearLayout spinners_Species_linearLayout   =  (LinearLayout)findViewById(R.id. spinners_Species_linearLayout);
        LinearLayout edit_prices_species_linearLayout = (LinearLayout)findViewById(R.id. edit_prices_species_linearLayout);
        LinearLayout scrollView_species_linearLayout  = (LinearLayout)findViewById(R.id. prices_species_scroll_Layout);
        LinearLayout spinners_Assortiments_linearLayout=(LinearLayout)findViewById(R.id.spinners_Assortiments_linearLayout);
        LinearLayout edit_prices_assortiments_linearLayout=(LinearLayout)findViewById(R.id.edit_prices_assortiments_linearLayout);
        LinearLayout scrollView_linearLayout          = (LinearLayout)findViewById(R.id. prices_assortiments_scroll_Layout);

        LinearLayout pricesList_linearLayout          = (LinearLayout)findViewById(R.id. pricesList_linearLayout);

        Spinner spinner_assortiments = findViewById( R.id.Assortiment_spinner );
        Spinner spinner_species = findViewById( R.id.species_spinner );
        Spinner spinner_quality = findViewById( R.id.quality_spinner );

        // isSpeciesGroup is forced true when assortments are off, so each card ends up visible
        // exactly when its group exists.
        if( isAssortimentsGroups == true)
        {
            cardView_priceAssortiments.setVisibility(View.VISIBLE);
            if( isSpeciesGroup == true)
            {
                cardView_priceSpecies.setVisibility(View.VISIBLE);
            }
            else
            {
                cardView_priceSpecies.setVisibility(View.GONE);
            }
        }
        else
        {
            cardView_priceAssortiments.setVisibility(View.GONE);
            cardView_priceSpecies.setVisibility(View.VISIBLE);
        }

        if( isPricesOn_assortiments)
        {
            spinners_Assortiments_linearLayout.setVisibility( View.VISIBLE);
            edit_prices_assortiments_linearLayout.setVisibility( View.VISIBLE );
            if ( isTreeAssortiment() ) spinner_assortiments.setVisibility( View.VISIBLE );
            else spinner_assortiments.setVisibility( View.GONE );
            scrollView_linearLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            spinners_Assortiments_linearLayout.setVisibility( View.GONE);
            edit_prices_assortiments_linearLayout.setVisibility( View.GONE );
            scrollView_linearLayout.setVisibility( View.GONE );
        }

        if( isPricesOn_speciesQuality)
        {
            spinners_Species_linearLayout.setVisibility(View.VISIBLE);
            edit_prices_species_linearLayout.setVisibility(View.VISIBLE);

            pricesList_linearLayout.setVisibility(View.VISIBLE);

            // A disabled attribute hides its spinner, and the save handler then stores an empty
            // string for it. With both hidden, one entry covers all timber.
            if( isTreeSpecies()) spinner_species.setVisibility( View.VISIBLE );
            else                 spinner_species.setVisibility( View.GONE );
            if( isTreeQuality()) spinner_quality.setVisibility( View.VISIBLE );
            else                 spinner_quality.setVisibility( View.GONE );

            scrollView_species_linearLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            // pricesList_linearLayout follows only the species group, not the assortment group.
            pricesList_linearLayout.setVisibility(View.GONE);

            spinners_Species_linearLayout.setVisibility( View.GONE);
            edit_prices_species_linearLayout.setVisibility( View.GONE );
            scrollView_species_linearLayout.setVisibility( View.GONE );
        }


        // Show or hide the text field for tax
        CardView idCardView_tax = findViewById(R.id.idCardView_tax);
        if( isTaxGroup) idCardView_tax.setVisibility( View.VISIBLE);
        else            idCardView_tax.setVisibility( View.GONE);
    }

    /**
     * Builds a row label from the non-empty name parts, each with a leading space, then two spaces
     * and the price per volume unit. Example: species "Pine", empty quality, a value printed as
     * 40, currency "EUR" and unit string "m3" give " Pine  40 EUR/m3". The currency is read at
     * build time, so rows show a new currency only after the next rebuild.
     */
    String textGet( PricesList.PriceSpeciesQuality p)
    {
        String str = "";
        if( ! p.species.isEmpty()) str += " " + p.species;
        if( ! p.quality.isEmpty()) str += " " + p.quality;

        str += "  " + p.value + " " + m_pricesList.m_currency + "/" + m_volumeCalc.cubicUnitsStr();

        return str;
    }

    /**
     * Uses the same layout, with the assortment as the only name part.
     */
    String textGet( PricesList.PriceAssortiment p)
    {
        String str = "";
        if( ! p.assortiment.isEmpty()) str += " " + p.assortiment;

        str += "  " + p.value + " " + m_pricesList.m_currency + "/" + m_volumeCalc.cubicUnitsStr();

        return str;
    }

    /**
     * Rebuilds the species rows from scratch; old views are removed first so rows never double up.
     * The sort reorders m_pricesList itself, so the saved list keeps this order. It relies on the
     * element type's own ordering.
     */
    void updateScrollView_speciesQuality()
    {
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.linearLayout_species_ScrollView);
        scrollView.removeAllViews();

        // Sort list
        Collections.sort( m_pricesList.m_priceSpeciesQualities );

        for ( final PricesList.PriceSpeciesQuality p: m_pricesList.m_priceSpeciesQualities )
        {
            TextView tx = new TextView(this);
            tx.setText( textGet( p ));

            tx.setOnLongClickListener( new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    remove_speciesQuality_item_Ask(p);
                    // Returning false leaves the long click unconsumed. The removal itself waits
                    // for the user's answer in the dialog.
                    return false;
                }
            });
            scrollView.addView(tx);
        }
    }

    /**
     * Rebuilds the assortment rows in the same way, also sorting the stored list in place.
     */
    void updateScrollView_assortiments()
    {
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.linearLayout_assortiments_ScrollView);
        scrollView.removeAllViews();

        // Sort list
        Collections.sort( m_pricesList.m_priceAssortiments );

        for ( final PricesList.PriceAssortiment p: m_pricesList.m_priceAssortiments )
        {
            TextView tx = new TextView(this);
            tx.setText( textGet( p ));

            tx.setOnLongClickListener( new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    remove_assortiment_item_Ask(p);
                    return false;
                }
            });
            scrollView.addView(tx);
        }
    }

    /**
     * Button handler that adds a species and quality price. A disabled attribute adds an empty
     * string, so with both disabled the entry has empty species and quality. The price text is
     * passed on unparsed, and how an existing pair is handled is left to
     * insert_if_not_exists_speciesAndQuality.
     */
    public void buttonSaveClick( View i_v)
    {
        String species = "";
        if( isTreeSpecies()) species = m_treeSpecies_spinner.getValue();

        String quality = "";
        if( isTreeQuality()) quality = m_quality_spinner.getValue();

        EditText editText = findViewById( R.id.price_species_per_vol_TextView);
        String value = editText.getText().toString();

        // Verify if we already insert this species and quality
        m_pricesList.insert_if_not_exists_speciesAndQuality( species, quality, value);

        // Every change to the list is followed by a row rebuild and a visibility refresh.
        updateScrollView_speciesQuality();

        updateVisibilites();
    }

    /**
     * Assortment version of the handler above: the assortment is empty when that attribute is
     * disabled.
     */
    public void buttonSaveClick_assortiments( View i_v)
    {
        String assortiment = "";
        if( isTreeAssortiment()) assortiment = m_assortiments_spinner.getValue();

        EditText editText = findViewById( R.id.price_assortiments_per_vol_TextView);
        String value = editText.getText().toString();

        // Verify if we already insert this assortiment
        m_pricesList.insert_if_not_exists_assortiment( assortiment, value);

        updateScrollView_assortiments();

        updateVisibilites();
    }

    void remove_speciesQuality_item(PricesList.PriceSpeciesQuality p)
    {
        // Removes the first element equal to p, as List.remove(Object) does.
        m_pricesList.m_priceSpeciesQualities.remove(p);

        updateScrollView_speciesQuality();

        updateVisibilites();
    }

    /**
     * Removal happens only from the Yes button's callback, after show has returned; No just closes
     * the dialog. The message repeats the entry as species, quality, value and currency per volume
     * unit.
     */
    void remove_speciesQuality_item_Ask(final PricesList.PriceSpeciesQuality p)
    {
        // Ask if we shal delete this entry from list.

        // Create an anonymous implementation of OnClickListener
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        remove_speciesQuality_item( p );
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        String mess = getResources().getString( R.string.AskRemoveThisEntry ) + "\n";
        mess += p.species + " " + p.quality + " " + p.value + " " +  m_pricesList.m_currency + "/" + m_volumeCalc.cubicUnitsStr();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( mess )
                .setPositiveButton( getResources().getString(R.string.Yes ), dialogClickListener)
                .setNegativeButton( getResources().getString(R.string.No ), dialogClickListener).show();
    }

    void remove_assortiment_item(PricesList.PriceAssortiment p)
    {
        m_pricesList.m_priceAssortiments.remove(p);

        updateScrollView_assortiments();

        updateVisibilites();
    }

    /**
     * Runs the same confirmation flow for an assortment entry.
     */
    void remove_assortiment_item_Ask(final PricesList.PriceAssortiment p)
    {
        // Ask if we shal delete this entry from list.

        // Create an anonymous implementation of OnClickListener
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        remove_assortiment_item( p );
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        String mess = getResources().getString( R.string.AskRemoveThisEntry ) + "\n";
        mess += p.assortiment + " " + p.value + " " +  m_pricesList.m_currency + "/" + m_volumeCalc.cubicUnitsStr();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( mess )
                .setPositiveButton( getResources().getString(R.string.Yes ), dialogClickListener)
                .setNegativeButton( getResources().getString(R.string.No ), dialogClickListener).show();
    }

    /**
     * Back is blocked while both switches are checked: a warning with a single OK button appears,
     * nothing is saved, and the activity stays open. The raw switch states are tested here, so a
     * checked switch of a hidden group still blocks. Otherwise the selected id and the list are
     * saved under m_pricesId before finishing. Besides reloadPricesList, this is the only place
     * the list is saved.
     */
    @Override
    public void onBackPressed()
    {
        // Both price groups switched on: show a warning and stay in this activity.
        if( m_assortimentsSwitch.isChecked() && m_speciesSwitch.isChecked())
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                    }
                }
            };

            String mess = getResources().getString(R.string.WarningMultiplePrices);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mess)
                    .setPositiveButton(getResources().getString(R.string.Ok), dialogClickListener)
                    .show();

            return;
        }

        PricesList.saveSelectedPriceId( this, m_pricesId);
        // Save prices.
        PricesList.saveToSharedPreferences( m_pricesList, this, m_pricesId);

        finish();
    }

    /**
     * Each call reads the setting anew through MainActivity; nothing is cached in this activity.
     */
    public Boolean isTreeAssortiment()
    {
        return MainActivity.isTreeAssortiments( this );
    }

    public Boolean isTreeSpecies()
    {
        return MainActivity.isTreeSpecies( this );
    }

    public Boolean isTreeQuality()
    {
        return MainActivity.isTreeQuality( this );
    }
}
