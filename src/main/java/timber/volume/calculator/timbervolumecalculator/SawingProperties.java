/*
 * Holds the sawing settings (board type, board size as text, units, waste percentage and which
 * results to show) and derives board count, sawn surface and yield volume from a TimberList's
 * total volume. Each calculation first calls convertToUnits with the calculator's units, which
 * rewrites the stored sizes in place, so the object ends up in the units last used. Text that
 * doesn't parse counts as 0. The object is stored as Gson JSON in the default shared preferences,
 * and isSawingEnabled is taken from a separate preference on load.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

public class SawingProperties {
    public final static int Position_CutSize = 0;
    public final static int Position_PlainSaw = 1;

    /**
     * Holds Position_CutSize or Position_PlainSaw; the sawn wood screen stores its spinner
     * position here.
     */
    public int type;//Cut size, 0; 1 - Plain Saw
    /**
     * Thickness and width are in centimetres or inches and length in metres or feet, matching
     * units.
     */
    public String boardThickness;
    public String boardWidth;
    public String boardLength;
    public VolumeCalculator.Units units;
    public String woodWaste;
    public Boolean isQuantity;
    public Boolean isSurface;
    public Boolean isYielsVolume;
    public Boolean isSawingEnabled;

    public SawingProperties()
    {
        type = Position_CutSize;
        boardThickness = "";
        boardWidth = "";
        boardLength = "";
        units = VolumeCalculator.Units.Meters;
        woodWaste = "";
        isQuantity = true;
        isSurface = true;
        isYielsVolume = true;
        isSawingEnabled = false;
    }

    //converts dimensions to new units
    public void convertToUnits(VolumeCalculator.Units newUnits)
    {
        // Only Meters to Feet and back are converted; any other pair leaves sizes and units
        // untouched. Updating units makes a repeated call with the same target a no-op.
        if(units == newUnits)
            return;

        if(units == VolumeCalculator.Units.Meters && newUnits == VolumeCalculator.Units.Feet)
        {
            boardThickness = VolumeCalculator.cm_to_in(boardThickness);
            boardWidth = VolumeCalculator.cm_to_in(boardWidth);
            boardLength = VolumeCalculator.m_to_ft(boardLength);
            units = newUnits;
        }else
        if(this.units == VolumeCalculator.Units.Feet && newUnits == VolumeCalculator.Units.Meters)
        {
            boardThickness = VolumeCalculator.in_to_cm(boardThickness);
            boardWidth = VolumeCalculator.in_to_cm(boardWidth);
            boardLength = VolumeCalculator.ft_to_m(boardLength);
            units = newUnits;
        }
    }

    /**
     * Unparsable text such as "" or "abc" gives 0.0; null is not caught and throws
     * NullPointerException.
     */
    public static Double toDouble(String s)
    {
        Double d = 0.0;
        try
        {
            d = Double.parseDouble(s);
        }catch (NumberFormatException e){}

        return d;
    }

    /**
     * Thickness and width are divided by 100 (cm to m) or 12 (in to ft) while length is used as
     * is, so 5 cm x 20 cm x 4 m gives 0.05 x 0.2 x 4 = 0.04 m3. Other units give 0.
     */
    double calculateItemVolume()
    {
        double res = 0.0;

        if(units == VolumeCalculator.Units.Meters)
        {
            res = toDouble(boardThickness) / 100.0 * toDouble(boardWidth) / 100.0 * toDouble(boardLength);
        }else if(units == VolumeCalculator.Units.Feet)
        {
            res = toDouble(boardThickness) / 12.0 * toDouble(boardWidth) / 12.0 * toDouble(boardLength);
        }

        return res;
    }

    public double calculateQuantity(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double res = 0.0;

        // Plain sawn returns 0 without converting units or reading the list.
        if(type == SawingProperties.Position_PlainSaw)
            return res;

        convertToUnits(volumeCalculator.m_units);

        double itemVolume = calculateItemVolume();
        // A zero or unparsable board size returns 0 instead of dividing by it.
        if(itemVolume <= 0.0)
            return res;
        double yieldVolume = calculateYieldVolume(timberList, volumeCalculator);

        // E.g. a yield of 2.0 m3 over 0.04 m3 boards gives 50 boards.
        res = yieldVolume / itemVolume;

        return res;
    }

    /**
     * Locale.ROOT keeps the decimal point as '.', so 50 becomes "50.00" on any device.
     */
    public String calculateQuantityStr(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double quantity = calculateQuantity(timberList, volumeCalculator);
        int decimalPlaces = 2;

        String fmt = "%." + String.valueOf(decimalPlaces) + "f";
        return String.format(Locale.ROOT, fmt, quantity);
    }

    public String surfaceUnits(Activity activity)
    {
        if(units == VolumeCalculator.Units.Meters)
        {
            return activity.getString(R.string.meters2_2);
        }else if(units == VolumeCalculator.Units.Feet)
            return activity.getString(R.string.feet2_2);

        return "";
    }

    public double calculateSurface(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double res = 0.0;

        convertToUnits(volumeCalculator.m_units);
        double thickness = 0.0;

        if(units == VolumeCalculator.Units.Meters)
        {
            thickness = toDouble(boardThickness) / 100.0;
        }else if(units == VolumeCalculator.Units.Feet)
        {
            thickness = toDouble(boardThickness) / 12.0;
        }else
            return res;

        // A thickness below 1e-6, including unparsable text, returns 0 instead of dividing;
        // otherwise 2.0 m3 over 5 cm (0.05 m) gives 40 m2.
        if(thickness < 0.000001)
            return res;
        double yieldVolume = calculateYieldVolume(timberList, volumeCalculator);
         res = yieldVolume / thickness;

        return res;
    }

    public String calculateSurfaceStr(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double surface = calculateSurface(timberList, volumeCalculator);
        int decimalPlaces = 2;

        String fmt = "%." + String.valueOf(decimalPlaces) + "f";
        return String.format(Locale.ROOT, fmt, surface);
    }

    double calculateYieldVolume(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double res = 0.0;

        convertToUnits(volumeCalculator.m_units);

        double totalVolume = 0.0;
        if(units == VolumeCalculator.Units.Meters)
        {
            totalVolume = timberList.getTotalVolume_m3(volumeCalculator);
        }else if(units == VolumeCalculator.Units.Feet)
        {
            totalVolume = timberList.getTotalVolume_ft3(volumeCalculator);
        }else
            return res;

        // An empty waste field means no waste; 10 m3 with waste "20" yields 0.8 x 10 = 8 m3.
        double wood_waste = 0.0;
        if(!woodWaste.isEmpty())
            wood_waste = toDouble(woodWaste);
        res = (100.0 - wood_waste) / 100.0 * totalVolume;
        return res;
    }

    /**
     * Uses getTotalVolume and getVolumeStr directly and never calls convertToUnits, so it leaves
     * the stored sizes as they are.
     */
    public String calculateYieldVolumeStr(TimberList timberList, VolumeCalculator volumeCalculator)
    {
        double totalVolume = timberList.getTotalVolume();

        double wood_waste = 0.0;
        if(!woodWaste.isEmpty())
            wood_waste = toDouble(woodWaste);
        return volumeCalculator.getVolumeStr((100.0 - wood_waste) / 100.0 * totalVolume);
    }

    /**
     * All public fields are written, and commit writes synchronously.
     */
    public static void saveToSharedPreferences(SawingProperties sawingProps, Context activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        String json = null;
        Gson gson = new Gson();

        json = gson.toJson(sawingProps);

        editor.putString("shared_preff_SawingProperties", json);
        editor.commit();
    }

    public  static SawingProperties loadFromSharedPreferences(Context activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        SawingProperties sawingProps = null;

        Gson gson = new Gson();
        // A missing key gives "", which Gson parses to null, so first use falls back to the
        // defaults below, just as malformed JSON does.
        String json = prefs.getString("shared_preff_SawingProperties", "");
        try {
            sawingProps = gson.fromJson(json, SawingProperties.class);
        }catch (IllegalStateException | JsonSyntaxException exception){}

        if(sawingProps == null)
            sawingProps = new SawingProperties();

        // The key_sawingCalculation preference, default false, always replaces the isSawingEnabled
        // value read from the JSON.
        sawingProps.isSawingEnabled = PreferenceManager.getDefaultSharedPreferences(activity)
                .
                        getBoolean(activity.getString(R.string.key_sawingCalculation), false);
        return sawingProps;
    }
}
