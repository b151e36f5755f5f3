/*
 * Holds the bark tables of all species, one DiameterBarks per name with the empty name as the
 * default, and stores them as Gson JSON under one key in the default shared preferences. The
 * editor loads it, seeds starter tables, edits the tables in place, calls fixErrors and saves.
 * getBark reads a bark value for a diameter and expects each table in ascending diameter order,
 * which both the seed data and fixErrors provide.
 */
package timber.volume.calculator.timbervolumecalculator.AutoBark;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;

public class DiameterBarkSpeciesList {
    public List<DiameterBarks> mList = new ArrayList<DiameterBarks>();

    public class Constants {
        public static final String shared_preff_DiameterBarkLists = "DiameterBarkList";
    }

    /**
     * Seeds a starter table for each species in the spinner data that has none, then ensures the
     * default table under the empty name; existing tables are left untouched.
     */
    public void demoInitUpdate(CCSpinnerBox.Data speciesList) {
        // Missing elements
        for (String species: speciesList.values) {
            boolean missing = true;

            for (DiameterBarks cl : mList) {
                if (cl.mSpecies.equals(species)) {
                    missing = false;
                    break;
                }
            }

            if (missing) {
                demoInit(species);
            }
        }

        // Ensure default
        boolean containDefault = false;
        for (DiameterBarks cl : mList) {
            if (cl.mSpecies.equals(new String())) {
                containDefault = true;
                break;
            }
        }
        if (!containDefault) {
            demoInit(new String());
        }
    }

    /**
     * Inserts into a list already sorted by ascending diameter, before the first entry with a
     * larger diameter; an entry whose diameter is already present is dropped, so the earlier one
     * wins. For example, into [0, 23, 39], 30 goes at index 2 and 23 is ignored.
     */
    static void insert(List<DiameterBark> list, DiameterBark el) {
        // Insert element
        for(int i=0; i<list.size(); i++) {
            if (list.get(i).mDiameter < el.mDiameter) {
                continue;
            } else if (list.get(i).mDiameter.doubleValue() == el.mDiameter.doubleValue()) {
                return;
            } else {
                list.add(i, el);
                return;
            }
        }

        // If not already inserted - add to end
        list.add(el);
    }

    /**
     * Rebuilds each table by inserting its entries one by one through insert, giving ascending
     * order with no repeated diameters; bark values are not checked.
     */
    public void fixErrors() {
        for(DiameterBarks species: mList) {
            List<DiameterBark> fixedList = new ArrayList<DiameterBark>();

            for(DiameterBark el : species.mList) {
                if (fixedList.isEmpty()) {
                    fixedList.add(el);
                } else {
                    insert(fixedList, el);
                }
            }

            species.mList = fixedList;
        }
    }

    /**
     * Never returns null: an unknown name gets a new empty table appended to mList, so even a
     * lookup grows the stored data.
     */
    public DiameterBarks getBarkList(String species) {
        DiameterBarks ret = null;
        for(DiameterBarks l: mList) {
            if (l.mSpecies.equals(species)) {
                ret = l;
                break;
            }
        }

        if (ret == null) {
            ret = new DiameterBarks();
            ret.mSpecies = species;
            mList.add(ret);
        }

        return ret;
    }

    /**
     * Adds the four-entry starter table for a species that has none, and does nothing if the name
     * is already present.
     */
    public void demoInit(String species) {
        // Already added
        for(DiameterBarks l: mList) {
            if (l.mSpecies.equals(species)) {
                return;
            }
        }

        DiameterBarks list = new DiameterBarks();
        list.mSpecies = species;
        list.mList.add(new DiameterBark("0", "1"));
        list.mList.add(new DiameterBark("23", "2"));
        list.mList.add(new DiameterBark("39", "3"));
        list.mList.add(new DiameterBark("56", "4"));

        mList.add(list);
    }

    /**
     * Returns the bark of the last entry whose diameter does not exceed the given one, which in an
     * ascending table is the highest threshold reached. With the starter table, 30 matches 0 and
     * 23 and yields "2"; a diameter below the first threshold yields "0", and unparseable input is
     * treated as 0.
     */
    public String getBark(String species, String strDiameter) {
        Double diameter = DiameterBark.toDouble(strDiameter);

        DiameterBark ret = null;
        for(DiameterBark el : getBarkList(species).mList) {
            if (diameter >= el.mDiameter) {
                ret = el;
            }
        }

        return (ret != null) ? ret.barkStr() : "0";
    }

    public static void saveToSharedPreferences(DiameterBarkSpeciesList list, Context context) {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prfs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);
        prefsEditor.putString(Constants.shared_preff_DiameterBarkLists, json);

        // commit writes synchronously, so the data is stored before the editor finishes.
        prefsEditor.commit();
    }

    public static DiameterBarkSpeciesList loadFromSharedPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(Constants.shared_preff_DiameterBarkLists, "");

        DiameterBarkSpeciesList barksList = null;
        try {
            barksList = gson.fromJson(json, DiameterBarkSpeciesList.class);
        }
        catch(IllegalStateException exception) {
            barksList = null;
        }
        catch(JsonSyntaxException exception) {
            barksList = null;
        }

        // A missing key, a null result or malformed JSON all give a new empty instance instead of
        // null.
        return (barksList != null) ? barksList : new DiameterBarkSpeciesList();
    }
}
