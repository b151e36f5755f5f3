/*
 * Hosts the settings screen and rolls back choices the current licence does not permit. onCreate
 * shows the preference fragment and stores itself and a loaded Licences object in static fields
 * that the fragment reads. While the fragment is resumed, each preference change is checked
 * against the licence. A disallowed value is written back to its allowed value, mirrored in the
 * widget, and followed by a prompt for the professional version. Changing the assortment, species
 * or quality settings also switches off one of the two price modes in PricesList.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import timber.volume.calculator.timbervolumecalculator.Report.PricesList;

public class MyPreferencesActivity extends PreferenceActivity {
    /**
     * These are static so the nested fragment, which holds no reference to this instance, can
     * reach the activity and licences. They are assigned in onCreate, before the fragment's
     * onResume registers its listener, so the checks find them set.
     */
    static PreferenceActivity m_activity;
    static Context m_context;
    static Licences m_licences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
        m_context = this;
        m_activity = this;
        m_licences = new Licences(this);
        m_licences.loadLicences();
    }

    /*--------------------------------------------------------------------------------------------
    * Fragment for settings
    *------------------------------------------------------------------------------------------*/
    public static class MyPreferenceFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onResume() {
            // Listening only between onResume and onPause limits the checks to changes made while
            // this screen is visible.
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Unregister the listener whenever a key changes
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * For a switch setting: if the changed key is key_value, the feature is unlicensed and the
         * switch was turned on, this stores false, unchecks the switch and asks for the purchase.
         * Writing false fires onSharedPreferenceChanged again, but that pass reads false and
         * stops. func_isAllowed is evaluated by the caller, so the licence query runs on every
         * change of any key.
         */
        void checkIfIsAllowed_boolSettings(final SharedPreferences sharedPreferences, final String key, final String key_value, final Boolean func_isAllowed){
            if(key.equals(key_value))
            if( !func_isAllowed )
            {
                Boolean checked = sharedPreferences.getBoolean(key_value, false);
                if( checked ) {
                    sharedPreferences.edit().putBoolean(key_value, false).apply();
                    ((SwitchPreference) findPreference(key)).setChecked(false);
                    MainActivity.ask_to_get_professionVersion(m_activity);//called for purchase

                }
            }
        }

        /**
         * For a list setting: a stored value that parses to -1 is accepted. Any other number, or a
         * non-numeric string, is overwritten with disallowedValue, mirrored into the
         * ListPreference, and followed by the purchase prompt. E.g. choosing "3" without a licence
         * resets to "-1"; that rewrite triggers this check again, which parses -1 and returns.
         */
        void checkIfIsAllowed_listSettings(final SharedPreferences sharedPreferences, final String key, final String key_value, final Boolean func_isAllowed, String disallowedValue){
            if(key.equals(key_value))
            if( !func_isAllowed )
            {
                String indexOfValue_str  = sharedPreferences.getString(key_value,disallowedValue);
                try {
                    int indexOfValue = Integer.parseInt(indexOfValue_str);
                    if(indexOfValue == -1)
                        return;
                } catch(NumberFormatException nfe) {
                }

                sharedPreferences.edit().putString(key_value, disallowedValue).apply();

                ((ListPreference) findPreference(key)).setValue(disallowedValue);

                MainActivity.ask_to_get_professionVersion(m_activity);//called for purchase

            }

        }

        /**
         * Only the round-before-multiply option of multiple-add is checked here. If it is chosen
         * without a licence, the setting falls back to plain enabled multiple-add; any other value
         * is left alone.
         */
        void checkIfIsAllowed_multipleAdd_roundBeforeMultiply(final SharedPreferences sharedPreferences, final String key_value, final Boolean func_isAllowed){
            String key = getString(R.string.key_add_multiple_items_list);
            String key_enabled = getString(R.string.key_enabled);
            String key_RoundBeforeMulti = getString(R.string.key_enabled_round_items_before_multi);
            if(key_value.equals(key))
                if( !func_isAllowed )
                {
                    String opt = sharedPreferences.getString(key,"");//not allowed value
                    if( opt.equals(key_RoundBeforeMulti) ) {
                        sharedPreferences.edit().putString(key, key_enabled).apply();//enable multipleAdd without round
                        ((ListPreference) findPreference(key)).setValue(key_enabled);
                        MainActivity.ask_to_get_professionVersion(m_activity);//called for purchase
                    }
                }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            checkIfIsAllowed_boolSettings(sharedPreferences, key, getString(R.string.key_averagePricePerVolume)
                    ,m_licences.isAveragePricePerVolume_allowed() );

            checkIfIsAllowed_boolSettings(sharedPreferences, key, getString(R.string.key_averageDiameter)
                    ,m_licences.isAverageDiameter_allowed() );

            checkIfIsAllowed_boolSettings(sharedPreferences, key, getString(R.string.key_totalPrice)
                    ,m_licences.isShowTotalPrice_allowed() );

            checkIfIsAllowed_listSettings(sharedPreferences, key, getString(R.string.key_numOfDecimalsInVolume)
                    ,m_licences.isChangedNumOfDecimalsInVolume_allowed(), "-1" );

            checkIfIsAllowed_multipleAdd_roundBeforeMultiply(sharedPreferences, key
                    ,m_licences.isMultipleItemsRoundingBeforeMultiply_allowed() );


            // When any of these three keys changes: if an assortment setting is active (non-empty
            // and not the off value), the species/quality price mode is switched off; otherwise
            // the assortment price mode is switched off.
            if (key.equals(getString(R.string.key_AssortmentsSettings))
                    || key.equals(getString(R.string.key_TreeSpecies))
                    || key.equals(getString(R.string.key_TreeQuality))) {
                String assortiments_type_str = sharedPreferences.getString(getString(R.string.key_AssortmentsSettings), "");
                if (!assortiments_type_str.isEmpty() && !assortiments_type_str.equals(getString(R.string.key_off))) {
                    PricesList.save_isPricesOn_speciesQualityBasic(false, getActivity());
                } else {
                    PricesList.save_isPricesOn_assortiments(false, getActivity());
                }
            }


            if (key.equals(getString(R.string.Standard_key))) {
            }

            if (key.equals(getString(R.string.LenghtUnit_key))) {
            }
        }
    }


};
