/*
 * Stores one density string per tree species, all in a single volume unit, and multiplies each by
 * that species' summed volume from a TimberList to produce a total weight. Changing the unit
 * rewrites every stored density through convert, so values always match m_unit. The whole object
 * is written to the default SharedPreferences as Gson JSON. The transient Context is skipped there
 * and reattached by loadFromSharedPreferences. totalWeight chains the steps: load, align the unit
 * with the calculator and save if it changed, then compute.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator.VolumeStandard;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator.VolumeUnit;

public class WeightsList {
        /**
         * Entries added through insert_if_not_exists stay unique per exact species string; the
         * empty string is the species used for a density that applies without species selection.
         */
        List<WeightSpecies> m_speciesWeight;

        /**
         * Unit the stored densities are expressed in: Cubic_meters means kg/m3, either feet unit
         * means lb/ft3.
         */
        VolumeUnit m_unit;

        /**
         * Ordered case-insensitively by species so Collections.sort can list entries
         * alphabetically; the density is kept as the text that was entered or converted.
         */
        class WeightSpecies implements Comparable {
            String species;
            String value;

            @Override
            public int compareTo(Object obj)
            {
                // Any other type passed in fails this cast with ClassCastException.
                WeightSpecies l = (WeightSpecies)obj;
                return species.compareToIgnoreCase(l.species);
            }
        }

        public WeightsList(Context c)
        {
            m_c = c;
            m_speciesWeight = new ArrayList<>();
            m_unit = VolumeUnit.Cubic_meters;
        }

        /**
         * Text that is not a number, such as "" or "abc", becomes 0.0, so a species with no
         * density contributes zero weight.
         */
        public static Double toDouble(final String value) {
            Double d;
            try { d = Double.parseDouble(value); }
            catch (NumberFormatException e) { d = 0.0; }
            return d;
        }

        public static String toStr(double d)
        {
            // Rounds to a whole number, dropping fractions, so each conversion loses precision:
            // 500 kg/m3 becomes "31" lb/ft3, and converting back gives 31 × 16.018 = 496.6, stored
            // as "497".
            return String.format(Locale.ROOT, "%.0f", d);
        }

        String kgm3_to_lbft3(String valueStr)
        {
            double value = toDouble(valueStr);
            // 16.01846337396 kg/m3 equal one lb/ft3.
            Double result = value / 16.01846337396;
            return toStr(result);
        }

        String lbft3_to_kgm3(String valueStr)
        {
            double value = toDouble(valueStr);
            Double result = value * 16.01846337396;
            return toStr(result);
        }

        /**
         * Both feet units share lb/ft3, so conversions between them or to the same unit return the
         * value unchanged; any other change goes between kg/m3 and lb/ft3.
         */
        String convert(VolumeUnit from, VolumeUnit to, String value)
        {
            if (from == to) {
                return value;
            }

            if (from == VolumeUnit.Board_feet && to == VolumeUnit.Cubic_feet) {
                return value;
            }

            if (from == VolumeUnit.Cubic_feet && to == VolumeUnit.Board_feet) {
                return value;
            }

            if (from == VolumeUnit.Cubic_meters) // to VolumeUnit.Cubic_feet || VolumeUnit.Board_feet
            {
                return kgm3_to_lbft3(value);
            }

            if (from == VolumeUnit.Cubic_feet || from == VolumeUnit.Board_feet) // from VolumeUnit.Cubic_feet || VolumeUnit.Board_feet
            {
                return lbft3_to_kgm3(value);
            }

            return value;
        }

        void volumeUnitsSet(VolumeUnit newUnit)
        {
            // Conversion must run before m_unit is replaced, because convert takes the old unit as
            // its source.
            if (newUnit != m_unit) {
                for (WeightSpecies iter : m_speciesWeight) {
                    iter.value = convert(m_unit, newUnit, iter.value);
                }
            }
            m_unit = newUnit;
        }

        String volumeUnitsStr()
        {
            switch (m_unit) {
                case Cubic_meters:
                    return "kg/m3";
                case Cubic_feet:
                case Board_feet:
                    return "lb/ft3";
            }
            return "kg/m3";
        }

        public String massUnitsStr()
        {
            switch (m_unit) {
                case Cubic_meters:
                    return "kg";
                case Cubic_feet:
                case Board_feet:
                    return "lbs";
            }
            return "kg";
        }

        /**
         * Replaces rather than only inserts: every entry with exactly this species is dropped,
         * then a new one is added unless value is empty, so saving an empty density deletes the
         * species. Matching entries are collected first, because removing from the list while
         * iterating over it would throw ConcurrentModificationException.
         */
        void insert_if_not_exists(String species, String value)
        {
            List<WeightSpecies> to_remove = new ArrayList();
            for (WeightSpecies iter : m_speciesWeight) {
                if (species.equals(iter.species)) {
                    to_remove.add(iter);
                }
            }


            for (WeightSpecies remove_iter : to_remove) {
                m_speciesWeight.remove(remove_iter);
            }
            if (!value.isEmpty()) {
                WeightSpecies new_one = new WeightSpecies();
                new_one.species = species;
                new_one.value = value;
                m_speciesWeight.add(new_one);
            }
        }

        public String getDensity(String species)
        {
            for (WeightSpecies iter : m_speciesWeight) {
                if (species.equals(iter.species)) {
                    return iter.value;
                }
            }
            return "";
        }

        public double calculateTotalWeight(TimberList timberList, VolumeCalculator volCalc)
        {
            // Only Board_feet triggers the division at the end; Cubic_feet totals are left as they
            // are.
            Boolean isFeet = volCalc.cubicUnits() == VolumeUnit.Board_feet;

            ArrayList<String> treeSpeciesList = timberList.getTreeSpeciesList();

            // Adding "" also queries the volume for the empty species, whose density is the entry
            // saved while no species is selected.
            treeSpeciesList.add("");

            double totalWeight = 0.0;

            for (String species_seek : treeSpeciesList)
            {
                TimberList.PartVol volAndnum = timberList.getSumVolume(species_seek, "", VolumeStandard.NOT_DEFINED, volCalc, false, true, true, "", true);
                // Species with no counted pieces are skipped.
                if (volAndnum.num > 0) {

                    Double dVol = toDouble(volAndnum.sum);

                    String density = getDensity(species_seek);

                    Double dDensity = toDouble(density);

                    // Each species' weight is rounded to two decimals before summing, e.g. 0.333 ×
                    // 31 = 10.323 becomes 10.32.
                    Double speciesWeight = Math.round(dVol * dDensity*100)/100.0;

                    totalWeight += speciesWeight;

                }//if
            }

            if (isFeet) {
                // Twelve board feet make one cubic foot, so 120 board feet at 31 lb/ft3 give 3720,
                // reported as 310 lbs.
                totalWeight = totalWeight / 12;
            }
            return totalWeight;
        }


        static public void saveToSharedPreferences(WeightsList lst, Context context)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            SharedPreferences.Editor editor = settings.edit();
            Gson gson = new Gson();
            // Gson writes m_speciesWeight and m_unit; m_c is transient and is left out.
            String json = gson.toJson(lst);

            editor.putString(Constants.shared_preff_WeightsList, json);
            // commit writes synchronously before returning.
            editor.commit();
        }

        static public WeightsList loadFromSharedPreferences(Context context)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            // A missing key yields "", for which Gson returns null, so the fallback below builds a
            // fresh list.
            String json = settings.getString(Constants.shared_preff_WeightsList, "");
            WeightsList lst = null;
            try {
                lst = gson.fromJson(json, WeightsList.class);
            }
            catch (IllegalStateException | JsonSyntaxException e)
            {
                lst = null;
            }
            if (lst == null)
            {
                lst = new WeightsList(context);
            }

            // The transient Context is never restored by Gson, so it is set again here.
            lst.m_c = context;

            // JSON without the list field leaves it null; replacing it keeps later loops from
            // failing.
            if (lst.m_speciesWeight == null) {
                lst.m_speciesWeight = new ArrayList<WeightSpecies>();
            }

            return lst;

        }

        /**
         * Holds the total, its mass unit label, and both joined as display text.
         */
        public static class Result {
            public Double value; public String unit; public String valueUnitStr;
            public Result() {value=(0.0); unit=""; valueUnitStr = "";}
        }

        public static Result totalWeight(Activity activity,
                                         TimberList list,
                                         VolumeCalculator volCalc)
        {
            Result result = new WeightsList.Result();

            WeightsList weights = WeightsList.loadFromSharedPreferences(activity);

            if (weights == null)
                weights = new WeightsList(activity);

            // When the calculator's unit differs from the saved one, the densities are converted
            // and saved so the next load already matches.
            if (volCalc.cubicUnits() != weights.unit()) {
                weights.volumeUnitsSet(volCalc.cubicUnits());
                WeightsList.saveToSharedPreferences(weights, activity);
            }

            result.value = weights.calculateTotalWeight(list, volCalc);
            result.unit = weights.massUnitsStr();

            // Shown rounded to whole units, e.g. 310.4 becomes "310 lbs".
            result.valueUnitStr= String.format(Locale.ROOT, "%.0f", result.value) + " " + result.unit;

            return result;
        }

        /**
         * Excluded from JSON by transient, so it only holds the Context set by the constructor or
         * by loadFromSharedPreferences.
         */
        public transient Context m_c;

        public VolumeUnit unit() {return m_unit;}

        /**
         * Key under which the JSON is stored in the default SharedPreferences.
         */
        public class Constants {
                public static final String shared_preff_WeightsList = "WeightsList";
            }


}
