/*
 * Turns log or board measurements into a volume under one of many regional scaling rules and
 * formats that volume for display. A VolumeCalculator holds the chosen standard, the unit system
 * and the decimal count. load() refreshes these from the app's default shared preferences and
 * tells the caller how its list must react. calculateStr parses the raw text fields, applies the
 * circumference, bark and waste adjustments, and hands plain numbers to calculateDouble, which
 * picks the formula for the current standard and units; getVolumeStr then rounds the result. Some
 * standards read their values from local databases, each opened and closed around its queries, and
 * static helpers convert between metric and imperial units and format numbers.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class VolumeCalculator {
    /**
     * Used to read preferences, string resources and the table databases; every instance method
     * that resolves a resource or opens a table depends on it.
     */
    Context m_context;
    public VolumeCalculator(Context context) {m_context = context;}
    /**
     * Number of decimals for formatted volumes; -1 means getVolumeStr picks a default from the
     * volume unit and standard. load() overwrites it with MainActivity.numOfDecimals.
     */
    public int mDecimals = -1;

    /**
     * Scaling rules a volume can be computed under; NOT_DEFINED is what an unrecognised preference
     * string maps to, and calculateDouble returns 0 for it.
     */
    public enum VolumeStandard{
        NOT_DEFINED   ,
        Sawn_wood,
        Cylindrical ,
        Firewood ,
        Doyle ,
        Doyle_rounded_down ,
        JAS
        , GOST, ISO_4480
        , Nilson_pine
        , Nilson_spruce
        , Nilson_hardwoods_birch
        , Nilson_other
        , NF_B53_020_French
        , Czech_Slovak
        , Lokal_Java
        , Lokal_Java2_and_Venezuela
        , Indonesian
        , CZ_SK_buk
        , CZ_SK_smrek
        , CZ_SK_dub
        , CZ_SK_borovica
        , CZ_SK_borove_oddenky
        , Standing_tree_Kershaw
        , Hoppus
        , Ontario_Scaler
        , Roy_Log_Rule
        , Scribner_Rule
        , Scribner_from_table
        , International_1_4_log_rule
        , Venezuela_MARN
        , SouthAfrica_Softwoods
        , SouthAfrica_Hardwoods };

    /**
     * Unit a computed volume is expressed in, chosen by cubicUnits from the unit system and the
     * standard.
     */
    public enum VolumeUnit{NotDefined, Cubic_meters, Cubic_feet, Board_feet};

    /**
     * Unit system for input measurements; NotDefined comes from an unrecognised preference string
     * and falls into the imperial branch of every method here that tests only for Meters.
     */
    public enum Units{NotDefined, Meters, Feet};

    /**
     * Tells calculateStr how to read the diameter field: Circumference divides it by π first, and
     * Sawn_wood skips the bark deduction.
     */
    public enum CalculationType{Diameter, Circumference, Sawn_wood};

    /**
     * Defaults in effect until load() reads the saved preferences.
     */
    public VolumeStandard m_standard =   VolumeStandard.Cylindrical;
    public Units m_units = Units.Meters;


    /**
     * Reads the stored standard and length unit and reports what the shown list must do. A unit
     * change takes priority: it returns MetersToFeet when the new unit is Feet and FeetToMeters
     * for any other new unit. Otherwise the result is RecalcVolume whether or not the standard
     * changed. A missing preference (null) leaves the current value in place.
     */
    public MainActivity.ListActionRequired load(){
        MainActivity.ListActionRequired result =  MainActivity.ListActionRequired.RecalcVolume;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);

        String standard = sp.getString(m_context.getString(R.string.Standard_key), null);
        boolean standardChanged = setStandard(standard);
        if(standardChanged)
            result =  MainActivity.ListActionRequired.RecalcVolume;
        String lenghtUnite = sp.getString(m_context.getString(R.string.LenghtUnit_key), null);

        // Decimals are refreshed on every load so that getVolumeStr uses the latest setting.
        mDecimals = MainActivity.numOfDecimals(m_context);

        boolean unitChanged = setUnits(lenghtUnite);
        if(unitChanged)
            return m_units == Units.Feet ? MainActivity.ListActionRequired.MetersToFeet :  MainActivity.ListActionRequired.FeetToMeters;

        return result;
    }

    /**
     * Maps a standard to its localized display name. NOT_DEFINED and Scribner_from_table have no
     * case and fall through to the fixed "Not Defined".
     */
    public static String getStandardLang(VolumeStandard standard, Context context){
        switch (standard){
            case  Sawn_wood: return context.getString(R.string.sawn_wood);
            case  Cylindrical: return context.getString(R.string.cylindrical);
            case  Firewood: return context.getString(R.string.Firewood);
            case Doyle: return context.getString(R.string.Doyle_rounded_down);
            case Doyle_rounded_down: return context.getString(R.string.Doyle_rounded_down);
            case JAS: return context.getString(R.string.JAS_scale);
            case GOST: return context.getString(R.string.GOST);
            case ISO_4480: return context.getString(R.string.ISO_4480);
            case Nilson_pine: return context.getString(R.string.Nilson_pine);
            case Nilson_spruce: return context.getString(R.string.Nilson_spruce);
            case Nilson_hardwoods_birch: return context.getString(R.string.Nilson_hardwoods_birch);
            case Nilson_other: return context.getString(R.string.Nilson_other);
            case NF_B53_020_French:      return context.getString(R.string.Standard_NF_B53_020);
            case Czech_Slovak:           return context.getString(R.string.Standard_Czech_Slovak);
            case Lokal_Java:             return context.getString(R.string.Standard_Lokal_Java);
            case Lokal_Java2_and_Venezuela:     return context.getString(R.string.Standard_Lokal_Java2_and_Venezuela);
            case Indonesian:             return context.getString(R.string.Standard_Indonesian);
            case Venezuela_MARN:         return context.getString(R.string.Standard_Venezuela_MARN);
            case SouthAfrica_Hardwoods:  return context.getString(R.string.Standard_SouthAfrica_Hardwoods);
            case SouthAfrica_Softwoods:    return context.getString(R.string.Standard_SouthAfrica_Softwoods);
            case CZ_SK_buk:                  return context.getString(R.string.Standard_CZ_SK_buk);
            case CZ_SK_smrek:                return context.getString(R.string.Standard_CZ_SK_smrek);
            case CZ_SK_dub:                  return context.getString(R.string.Standard_CZ_SK_dub);
            case CZ_SK_borovica:             return context.getString(R.string.Standard_CZ_SK_borovica);
            case CZ_SK_borove_oddenky:       return context.getString(R.string.Standard_CZ_SK_borove_oddenky);
            case Standing_tree_Kershaw: return context.getString(R.string.Standard_standingTree_Kershaw);
            case  Hoppus: return context.getString(R.string.Standard_Hoppus);
            case Ontario_Scaler: return context.getString(R.string.Standard_Ontario_Scaler);
            case Roy_Log_Rule:  return context.getString(R.string.Standard_Roy_Log_Rule);
            case Scribner_Rule: return context.getString(R.string.Standard_Scribner_Rule);
            case  International_1_4_log_rule: return context.getString(R.string.Standard_international_1_4);
        }
        return "Not Defined";
    }

    /**
     * Default waste percentage for a standard: 0 for the board-foot rules plus Venezuela_MARN and
     * Hoppus, and 30 for every other standard, NOT_DEFINED included. The boxed Double is never
     * null.
     */
    public static Double getSawingWoodWastePercentage(VolumeStandard standard){
        switch(standard){

            case Doyle:
            case Doyle_rounded_down:
            case Venezuela_MARN:
            case Hoppus:
            case Ontario_Scaler:
            case Roy_Log_Rule:
            case Scribner_Rule:
            case International_1_4_log_rule:
                return 0.0;
            default:
                return 30.0;

        }
    }



    /**
     * Display name of the standard currently held.
     */
    public String getStandardLang(){
       return getStandardLang(m_standard, m_context);
    }



    /**
     * Sets the unit system from a preference value and returns true only when it actually changed.
     * Null is ignored. A string matching neither resource value becomes NotDefined, which counts
     * as a change if the current unit is anything else.
     */
    public boolean setUnits(String unit_str){
        if(unit_str == null)
            return false;
        Units u = unitsFromStr(unit_str);
        if(m_units != u) {
            m_units = u;
            return true;
        }
        return false;
    }

    /**
     * Same contract as setUnits, applied to the standard: null is ignored, an unknown string
     * becomes NOT_DEFINED, and true means the stored standard now differs from before.
     */
    public boolean setStandard(String standard_str){
        if(standard_str == null)
            return false;
        VolumeStandard s = volumeStandardFromStr(standard_str);
        if(m_standard != s) {
            m_standard = s;
            return true;
        }
        return false;
    }



    /**
     * Matches the raw preference value against the meters and feet resource strings; str must be
     * non-null.
     */
    Units unitsFromStr(String str){
        if(str.equals( m_context.getString(R.string.meters_value) ))
            return Units.Meters;
        else if(str.equals( m_context.getString(R.string.feet_value)          ))
            return Units.Feet;
        return Units.NotDefined;
    }
    /**
     * Resolves a preference value by comparing it, in order, with one resource string per
     * standard; the first equal string wins and no match gives NOT_DEFINED. Both the Doyle value
     * and the Doyle-rounded-down value yield Doyle_rounded_down, and no value yields Doyle or
     * Scribner_from_table here. str must be non-null.
     */
    VolumeStandard volumeStandardFromStr(String str) {

        if(str.equals( m_context.getString(R.string.standard_cylindrical_value) ))
            return VolumeStandard.Cylindrical;
        else if(str.equals( m_context.getString(R.string.standard_sawn_wood_value) ))
            return VolumeStandard.Sawn_wood;
        else if(str.equals( m_context.getString(R.string.standard_firewood_value)   ))
            return VolumeStandard.Firewood;
        else if(str.equals( m_context.getString(R.string.standard_Doyle_value) ))
            return VolumeStandard.Doyle_rounded_down;
        else if(str.equals( m_context.getString(R.string.standard_Doyle_rounded_down_value) ))
            return VolumeStandard.Doyle_rounded_down;
        else if(str.equals( m_context.getString(R.string.standard_JAS)  ))
            return VolumeStandard.JAS;
        else if(str.equals( m_context.getString(R.string.standard_GOST)  ))
            return VolumeStandard.GOST;
        else if(str.equals( m_context.getString(R.string.standard_ISO4480)  ))
            return VolumeStandard.ISO_4480;
        else if(str.equals( m_context.getString(R.string.standard_Nilson_pine)  ))
            return VolumeStandard.Nilson_pine;
        else if(str.equals( m_context.getString(R.string.standard_Nilson_spruce)  ))
            return VolumeStandard.Nilson_spruce;
        else if(str.equals( m_context.getString(R.string.standard_Nilson_hardwoods_birch)  ))
            return VolumeStandard.Nilson_hardwoods_birch;
        else if(str.equals( m_context.getString(R.string.standard_Nilson_other)  ))
            return VolumeStandard.Nilson_other;
        else if(str.equals( m_context.getString(R.string.standard_NF_B53_020)))
            return VolumeStandard.NF_B53_020_French;
        else if(str.equals( m_context.getString(R.string.standard_Czech_Slovak)              ))
            return VolumeStandard.Czech_Slovak;
        else if(str.equals( m_context.getString(R.string.standard_Lokal_Java)                ))
            return VolumeStandard.Lokal_Java;
        else if(str.equals( m_context.getString(R.string.standard_Lokal_Java2_and_venezuela) ))
            return VolumeStandard.Lokal_Java2_and_Venezuela;
        else if(str.equals( m_context.getString(R.string.standard_Indonesian)                ))
            return VolumeStandard.Indonesian;
        else if(str.equals( m_context.getString(R.string.standard_Venezuela_MARN)            ))
            return VolumeStandard.Venezuela_MARN;
        else if(str.equals( m_context.getString(R.string.standard_SouthAfrica_Hardwoods)     ))
            return VolumeStandard.SouthAfrica_Hardwoods;
        else if(str.equals( m_context.getString(R.string.standard_SouthAfrica_Softwoods)       ))
            return VolumeStandard.SouthAfrica_Softwoods;
        else if(str.equals( m_context.getString(R.string.standard_CZ_SK_buk)                      ))
            return VolumeStandard.CZ_SK_buk;
        else if(str.equals( m_context.getString(R.string.standard_CZ_SK_smrek)                    ))
            return VolumeStandard.CZ_SK_smrek;
        else if(str.equals( m_context.getString(R.string.standard_CZ_SK_dub)                      ))
            return VolumeStandard.CZ_SK_dub;
        else if(str.equals( m_context.getString(R.string.standard_CZ_SK_borovica_II_A)            ))
            return VolumeStandard.CZ_SK_borovica;
        else if(str.equals( m_context.getString(R.string.standard_CZ_SK_borove_oddenky)           ))
            return VolumeStandard.CZ_SK_borove_oddenky;
        else if(str.equals( m_context.getString(R.string.standard_standing_tree_Kershaw)          ))
            return VolumeStandard.Standing_tree_Kershaw;
        else if(str.equals( m_context.getString(R.string.standard_Hoppus)                       ))
            return VolumeStandard.Hoppus;
        else if(str.equals( m_context.getString(R.string.standard_Ontario)                      ))
            return VolumeStandard.Ontario_Scaler;
        else if(str.equals( m_context.getString(R.string.standard_Roy_Log_Rule)                 ))
            return VolumeStandard.Roy_Log_Rule;
        else if(str.equals( m_context.getString(R.string.standard_Scribner_Rule)                ))
            return VolumeStandard.Scribner_Rule;
        else if(str.equals( m_context.getString(R.string.standard_international_1_4_grosen)     ))
            return VolumeStandard.International_1_4_log_rule;
        return VolumeStandard.NOT_DEFINED;
    }

    /**
     * Label for the length field. Under Sawn_wood that field holds a board dimension in
     * centimeters or inches, which matches calc_sawn_wood_m dividing it by 100; every other
     * standard uses meters or feet. Any units other than Meters take the imperial label.
     */
    public String lengthUnits(){
        if(m_standard == VolumeStandard.Sawn_wood) {
            if(m_units == Units.Meters)
                return m_context.getResources().getString(R.string.centimeters_2);
            else return m_context.getResources().getString(R.string.inches_2);
        }
        if(m_units == Units.Meters)
            return m_context.getResources().getString(R.string.meters_2);
        else
            return  m_context.getResources().getString(R.string.feet_2);
    }

    /**
     * Plain-text counterpart of lengthUnits with the same branching, for output that must not
     * carry localized strings.
     */
    public String lengthUnitsAscii(){
        if(m_standard == VolumeStandard.Sawn_wood) {
            if(m_units == Units.Meters)
                return "cm";
            else return "in";
        }
        if(m_units == Units.Meters)
            return "m";
        else
            return  "ft";
    }

    /**
     * Diameter is entered in centimeters for metric and in inches otherwise, whatever the
     * standard.
     */
    public String diameterUnits(){
        if(m_units == Units.Meters)
            return m_context.getResources().getString(R.string.centimeters_2);
        else
            return m_context.getResources().getString(R.string.inches_2);
    }
    public String diameterUnitsAscii(){
        if(m_units == Units.Meters)
            return "cm";
        else
            return "in";
    }

    /**
     * Thickness, which only sawn wood uses, is in millimeters for metric (calc_sawn_wood_m divides
     * it by 1000) and in inches otherwise.
     */
    public String thicknessUnits(){
        if(m_units == Units.Meters)
            return m_context.getResources().getString(R.string.millimeters_2);
        else
            return m_context.getResources().getString(R.string.inches_2);
    }

    public String thicknessUnitsAscii(){
        if(m_units == Units.Meters)
            return "mm";
        else
            return "in";
    }

    /**
     * Unit of whatever calculateDouble returns. Metric always gives cubic meters. In feet, the six
     * board-foot rules return board feet straight from their _BF formulas, and every other
     * standard returns cubic feet.
     */
    public VolumeUnit cubicUnits(){
        if(m_units == Units.Meters)
            return VolumeUnit.Cubic_meters;
        else{
            switch(m_standard){
                case  Doyle:
                case Doyle_rounded_down:
                case International_1_4_log_rule:
                case Roy_Log_Rule:
                case  Ontario_Scaler:
                case  Scribner_Rule:
                    return VolumeUnit.Board_feet;
                default:
                    return VolumeUnit.Cubic_feet;
            }
        }
    }
    /**
     * Localized label for a volume unit; NotDefined has no case and yields an empty string.
     */
    public static String cubicUnitsStr(Context context, VolumeUnit units) {

        switch (units) {
            case Cubic_meters:
                return context.getResources().getString(R.string.meters3_2);
            case Cubic_feet:
                return context.getResources().getString(R.string.feet3_2);
            case Board_feet:
                return context.getResources().getString(R.string.boardFeet_2);
        }
        return "";
    }

    /**
     * Label for the unit calculateDouble currently returns, so the text stays in step with the
     * standard and units.
     */
    public String cubicUnitsStr(){
        VolumeUnit units = cubicUnits();
        return cubicUnitsStr(m_context, units);
    }
    public String cubicUnitsAsciiStr(){
        VolumeUnit units = cubicUnits();
        return cubicUnitsAsciiStr(m_context, units);
    }
    /**
     * Plain-text volume unit label; NotDefined yields an empty string.
     */
    public static String cubicUnitsAsciiStr(Context context, VolumeUnit units) {

        switch (units) {
            case Cubic_meters:
                return "m3";
            case Cubic_feet:
                return "ft3";
            case Board_feet:
                return "BF";
        }
        return "";
    }

    /**
     * Example: 10 ft / 3.2808399 ≈ 3.048 m; m_to_ft multiplies by the same factor.
     */
    public static double ft_to_m(double foot){
        return foot/3.2808399;
    }
    public static double m_to_ft(double meter){
        return meter*3.2808399;
    }
    /**
     * Twelve inches per foot: 18 in → 1.5 ft.
     */
    public static double in_to_ft(double inch){
        return inch/12.0;
    }
    /**
     * Example: 10 in × 2.54 = 25.4 cm; cm_to_in divides by the same factor.
     */
    public static double in_to_cm(double inch){
        return inch*2.54;
    }

    public static double cm_to_in(double cm){
        return cm/2.54;
    }

    /**
     * Example: 100 ft³ / 35.3146667 ≈ 2.832 m³.
     */
    public static double ft3_to_m3(double ft3) {
        double cubic_meter_in_cubic_feet = 35.3146667;
        return ft3 / cubic_meter_in_cubic_feet;
    }
    public static double m3_to_ft3(double m3) {
        double cubic_meter_in_cubic_feet = 35.3146667;
        return m3 * cubic_meter_in_cubic_feet;
    }
    /**
     * A board foot is a twelfth of a cubic foot, so 1 ft³ = 12 BF; BF_to_ft3 reverses this.
     */
    public static double ft3_to_BF(double ft3){ return ft3*12.0;}
    public static double BF_to_ft3(double BF){ return BF/12.0;}

    /**
     * Whole values print with no decimal part and others with exactly maxDecimals digits.
     * Examples: 3.0 → "3", 3.14159 with 2 → "3.14", 25.4 with 2 → "25.40". The whole-number test
     * compares the value with its truncation to long.
     */
    public static String formatDouble(double value, int maxDecimals){
        long l = (long)value;
        if (value == l)
            return String.format("%d",l);
        else{
            String str_num_format = "%." + Integer.toString(maxDecimals)+ "f";
            return String.format(Locale.ROOT, str_num_format, value);
        }
    }

    /**
     * Each string converter below parses its input, treats unparseable text as 0 (giving "0"),
     * converts it and formats it with a fixed decimal count. Example: "10" in → 25.4 cm → "25.40".
     */
    public static String in_to_cm(String inchesStr){
        double inches = 0;
        try {
            inches =  Double.parseDouble(inchesStr);
        }
        catch (NumberFormatException e){}
        return formatDouble(in_to_cm(inches), 2);
    }
    /**
     * Rounds to whole millimeters: "1" in → 25.4 mm → "25".
     */
    public static String in_to_mm(String inchesStr){
        double inches = 0;
        try {
            inches =  Double.parseDouble(inchesStr);
        }
        catch (NumberFormatException e){}
        double millimeters = in_to_cm(inches)*10.0;

        return formatDouble(millimeters, 0);
    }
    public static String cm_to_in(String cmStr){
        double centimeters = 0;
        try {
            centimeters =  Double.parseDouble(cmStr);
        }
        catch (NumberFormatException e){}
        return formatDouble(cm_to_in(centimeters), 2);
    }
    /**
     * Dividing by 10 inside the parse turns millimeters into centimeters before cm_to_in: "127" →
     * 12.7 cm → about 5 in.
     */
    public static String mm_to_in(String mmStr){
        double millimeters = 0;
        try {
            millimeters =  Double.parseDouble(mmStr)/10.0;
        }
        catch (NumberFormatException e){}
        return formatDouble(cm_to_in(millimeters), 2);
    }

    public static String ft_to_m(String ftStr){
        double feet = 0;
        try {
            feet =  Double.parseDouble(ftStr);
        }
        catch (NumberFormatException e){}
        return formatDouble(ft_to_m(feet), 2);
    }
    public static String m_to_ft(String meterStr){
        double meter = 0;
        try {
            meter =  Double.parseDouble(meterStr);
        }
        catch (NumberFormatException e){}
        return formatDouble(m_to_ft(meter), 2);
    }

    /**
     * One decimal: "10" → 31.4159 → "31.4".
     */
    public static String diameter_to_circumference(String diameterStr) {

        double diameter = 0;
        try {
            diameter =  Double.parseDouble(diameterStr);
        }
        catch (NumberFormatException e){}
        return formatDouble(diameter * Math.PI, 1);

    }

    /**
     * Two decimals: "100" → 31.8309 → "31.83".
     */
    public static String circumference_to_diameter(String circumference) {
        double circumferenceDouble = 0;
        try {
            circumferenceDouble =  Double.parseDouble(circumference);
        }
        catch (NumberFormatException e){}
        return formatDouble(circumferenceDouble/Math.PI, 2);
    }

    ////////////////////////////////// VOLUME CALCULATION METERS ////////////////////////////
    double calc_cylindric_m(double length_m, double diameter_cm){
        // Cylinder whose diameter is halved and turned from cm to m. Example: 4 m, 30 cm → π ×
        // 0.15² × 4 ≈ 0.2827 m³.
        return length_m* Math.PI*Math.pow((diameter_cm/2.0)/100.0,2.0);
    }
    /**
     * Plain box volume, with centimeters and millimeters converted to meters. Example: 400 cm × 20
     * cm × 50 mm → 4 × 0.2 × 0.05 = 0.04 m³. calculateDouble passes its length, diameter and
     * thickness fields in that order.
     */
    double calc_sawn_wood_m(double height_cm, double width_cm, double thickness_mm){
        return  height_cm/100.0 * width_cm/100.0 * thickness_mm/1000.0;
    }
    /**
     * Cylinder times 1.4: 4 m, 30 cm → 0.2827 × 1.4 ≈ 0.396 m³.
     */
    double calc_Firewood_m(double length_m, double diameter_cm){
        return  calc_cylindric_m(length_m, diameter_cm)*1.4;
    }
    /**
     * π·d²/40000 is the cross-section in m² for d in cm, which is then scaled by 0.42 and the
     * height. Example: 30 cm, 20 m → 0.0707 × 0.42 × 20 ≈ 0.594 m³.
     */
    double calc_standing_tree_Kershaw_m(double height_m, double diameter_bellow_bark_cm){
        return  Math.PI*Math.pow(diameter_bellow_bark_cm, 2.0)/40000.0* 0.42*height_m;
    }
    /**
     * Example: 30 cm, 4 m → 900 × 4 × 6.1685e-5 ≈ 0.222 m³.
     */
    double calc_Hoppus_m(double length_m, double diameter_cm){
        return  diameter_cm*diameter_cm*length_m*6.1685e-5;
    }
    /**
     * Example: 4 m, 30 cm → 4 × 0.7854 × 0.09 ≈ 0.2827 m³. calc_Lokal_Java_m and calc_Indonesian_m
     * compute the same value with the diameter kept in centimeters.
     */
    public double calc_Czech_Slovak_m(double length_m, double diameter_cm){
        double diameter_m = diameter_cm/100.0;
        return  length_m*0.7854*diameter_m*diameter_m ;
    }
    public double calc_Lokal_Java_m(double length_m, double diameter_cm){
        return  diameter_cm*diameter_cm*length_m*0.7854 /10000.0;
    }
    /**
     * Same as calc_Lokal_Java_m but with 0.785: 4 m, 30 cm → about 0.2826 m³.
     */
    public double calc_Lokal_Java2_m(double length_m, double diameter_cm){
        return  diameter_cm*diameter_cm*length_m*0.785 /10000.0;
    }
    public double calc_Indonesian_m(double length_m, double diameter_cm){
        return  diameter_cm*diameter_cm*length_m*0.7854 /10000.0;
    }
    /**
     * Each Nilson formula first multiplies the length by 10, then adds a d²-weighted term and a
     * term in the squared length. Example (pine): 4 m → 40, 30 cm → 900 × 40 × (0.00584 + 0.0799)
     * + 0.0411 × 1600 = 3152.4, and / 10000 ≈ 0.315 m³.
     */
    public double calc_Nilson_pine_m(double length_m, double diameter_cm){
        length_m = length_m*10.0;
        return  (diameter_cm*diameter_cm*length_m*(0.146e-3*length_m +0.0799) + 0.0411*length_m*length_m) / 10000.0 ;
    }
    public double calc_Nilson_spruce_m(double length_m, double diameter_cm){
        length_m = length_m*10.0;
        return  (diameter_cm*diameter_cm*length_m*(0.16105e-3*length_m +0.07995) + 0.04948*length_m*length_m) / 10000.0 ;
    }
    public double calc_Nilson_hardwoods_m(double length_m, double diameter_cm){
        length_m = length_m*10.0;
        return  (diameter_cm*diameter_cm*length_m*(0.000236*length_m +0.0783) + 0.045*length_m*length_m) / 10000.0 ;
    }
    public double calc_Nilson_other_m(double length_m, double diameter_cm){
        length_m = length_m*10.0;
        return  (diameter_cm*diameter_cm*length_m*(0.000154*length_m +0.08) + 0.0453*length_m*length_m) / 10000.0 ;
    }
    /**
     * Example: 30 cm, 4 m → 900 × 4 × 0.605 / 10000 ≈ 0.218 m³.
     */
    public double calc_Venezuela_MARN_m(double length_m, double diameter_cm){
        return diameter_cm*diameter_cm*length_m*0.605/10000.0;
    }
    /**
     * Enlarges the diameter by half the length in meters before taking the cylinder: 30 cm, 4 m →
     * 32 cm, then π × 1024 / 40000 × 4 ≈ 0.322 m³.
     */
    public double calc_SouthAfrica_Softwoods_m(double length_m, double diameter_cm){
        return  Math.PI*Math.pow(diameter_cm+length_m/2.0, 2.0)/40000.0* length_m;
    }
    /**
     * Like the softwood version but adds 0.4 × the length: 30 cm, 4 m → 31.6 cm, giving about
     * 0.314 m³.
     */
    public double calc_SouthAfrica_Hardwoods_m(double length_m, double diameter_cm){
        return  Math.PI*Math.pow(diameter_cm+0.4*length_m, 2.0)/40000.0* length_m;
    }
    /**
     * Shrinks the diameter by a + b·d^c, then takes the cylinder on the reduced diameter in cm;
     * frac_1 is reused to hold the square. Example with the spruce constants at 30 cm and 4 m:
     * 30^1.3123 ≈ 86.8, reduction ≈ 0.577 + 0.599 = 1.176, d ≈ 28.82, volume ≈ π × 830.8 × 4 /
     * 40000 ≈ 0.261 m³.
     */
    public double calc_CZ_SK_formula( double a, double b, double c, double length_m, double diameter_cm) {
        double frac_1 = Math.pow( diameter_cm, c );
        double frac_2 = diameter_cm - ( a + b * frac_1 );
        frac_1 = Math.pow( frac_2, 2.0 );
        return (Math.PI * frac_1 * length_m) / 40000.0;
    }
    /**
     * The five species wrappers below differ only in the a, b and c they pass to
     * calc_CZ_SK_formula.
     */
    public double calc_CZ_SK_smrek_m(double length_m, double diameter_cm) {
        return calc_CZ_SK_formula( 0.57723, 0.006897, 1.3123, length_m, diameter_cm);
    }
    public double calc_CZ_SK_borovica_II_A_m(double length_m, double diameter_cm){
        return calc_CZ_SK_formula( 0.25017, 0.001915, 1.7866, length_m, diameter_cm);
    }
    public double calc_CZ_SK_borove_oddenky_m(double length_m, double diameter_cm){
        return calc_CZ_SK_formula( 1.7015, 0.008762, 1.4568, length_m, diameter_cm);
    }
    public double calc_CZ_SK_buk_m(double length_m, double diameter_cm){
        return calc_CZ_SK_formula( -0.040877, 0.16634, 0.56076, length_m, diameter_cm);
    }
    public double calc_CZ_SK_dub_m(double length_m, double diameter_cm){
        return calc_CZ_SK_formula( 1.2474, 0.042623, 1.0623, length_m, diameter_cm);
    }

    /**
     * Queries the table with the diameter floored to whole centimeters. The length is rounded to
     * whole decimeters, cut down to a multiple of 5 dm and passed ×10. Example: 4.37 m and 30.8 cm
     * → 44 dm, down to 40 dm, queried as 400 with diameter 30. A missing row returns "0".
     */
    public String calc_ISO4480_m_string(double length_m, double diameter_cm){
        double diameterFloor = Math.floor(diameter_cm);
        // length in decimeters, rounded down to a multiple of 5
        int lengthDm = (int)(Math.floor((int)Math.round(length_m*10.0)/5.0)*5.0);
        DataBase_ISO4480_Access dataBase = DataBase_ISO4480_Access.getInstance(m_context);
        // The database is opened only for this lookup and is closed before the result is taken
        // from the list.
        dataBase.open();
        List<String> dataList = dataBase.getVolume((int)diameterFloor, lengthDm*10);
        dataBase.close();
        return !dataList.isEmpty() ? dataList.get(0) : "0";
    }
    /**
     * Parses the table text; anything unparseable gives 0, which getVolumeStr shows as an empty
     * string under this standard.
     */
    public double calc_ISO4480_m(double length_m, double diameter_cm){
        String volume_str = calc_ISO4480_m_string(length_m, diameter_cm);
        double volume = 0;
        try {
            volume = Double.parseDouble(volume_str);
        }
        catch(NumberFormatException e){}
        return volume;
    }

    /**
     * Reads a volume string from the GOST table, or "0" for non-positive input or a missing row.
     * With interpolate set, diameterInt is odd and the value comes from the neighbouring rows:
     * both d−1 and d+1 must exist and parse, but only the d+1 value feeds the result.
     */
    String GOST_volumeGet(int diameterInt, int lengthInt, boolean interpolate){
        String data = "0";
        if(diameterInt <= 0 || lengthInt <= 0)
            return data;
        if(interpolate){
            // odd diameters are derived from the next even one, scaled by the squared diameter ratio
            int upperDiameter = diameterInt + 1;
            DatabaseGOST_Access dataBase = DatabaseGOST_Access.getInstance(m_context);
            dataBase.open();
            List<String> lowerList = dataBase.getVolume(diameterInt - 1, lengthInt);
            List<String> upperList = dataBase.getVolume(upperDiameter, lengthInt);
            dataBase.close();
            if(!lowerList.isEmpty() && !upperList.isEmpty()){
                boolean valid = false;
                try {
                    Double.parseDouble(lowerList.get(0));
                    valid = true;
                }
                catch(NumberFormatException e){}
                double upperVolume;
                try {
                    upperVolume = Double.parseDouble(upperList.get(0));
                }
                catch(NumberFormatException e){
                    upperVolume = 0.0;
                    valid = false;
                }
                if(valid){
                    double upperD = upperDiameter;
                    double d = diameterInt;
                    // Scales the next even diameter's volume by (d / (d+1))², e.g. 0.5 at 26 cm
                    // gives 0.5 × 625 / 676 ≈ 0.462 at 25 cm. It is kept at full precision;
                    // rounding to the display decimals comes later, in getVolumeStr.
                    data = String.valueOf(upperVolume / (upperD*upperD) * d * d);
                }
            }
        }
        else{
            DatabaseGOST_Access dataBase = DatabaseGOST_Access.getInstance(m_context);
            dataBase.open();
            List<String> dataList = dataBase.getVolume(diameterInt, lengthInt);
            dataBase.close();
            if(!dataList.isEmpty())
                data = dataList.get(0);
        }
        return data;
    }
    /**
     * Chooses the diameter used for the table. Below 13.5 cm the value is rounded to the nearest
     * centimeter. From 13.5 cm up, only even diameters are read directly: if the nearest integer
     * is even that row is used, otherwise that odd integer is interpolated. Examples: 26.2 → 26
     * direct; 25.3 and 24.6 both round to 25, which is odd, so 25 is interpolated.
     */
    public String calc_GOST_m_string(double length_m, double diameter_cm){
        boolean interpolate = false;
        double diameter;
        if(diameter_cm < 13.5)
            diameter = Math.round(diameter_cm);
        else{
            double rounded = Math.round(diameter_cm);
            diameter = Math.round(diameter_cm/2.0)*2L;
            if((int)rounded != (int)diameter){
                interpolate = true;
                diameter = rounded;
            }
        }
        // Length is rounded to the nearest decimeter and passed in centimeters: 4.04 m → 40 → 400.
        return GOST_volumeGet((int)diameter, (int)Math.round(length_m*10.0)*10, interpolate);
    }
    /**
     * Unparseable or missing table text gives 0.
     */
    public double calc_GOST_m(double length_m, double diameter_cm){
        String volume_str = calc_GOST_m_string(length_m, diameter_cm);
        double volume = 0;
        try {
            volume = Double.parseDouble(volume_str);
        }
        catch(NumberFormatException e){}
        return volume;
    }



    ///////////////////////////// VOLUME CALCULATION FEET //////////////////////////
    public double calc_cylindric_ft(double length_ft, double diameter_in){
        // The diameter goes from inches to feet before halving: 16 ft, 12 in → π × 0.5² × 16 ≈
        // 12.57 ft³.
        return  length_ft*Math.PI* Math.pow(in_to_ft(diameter_in)/2.0, 2.0);
    }

    /**
     * All three dimensions are in inches here, the length field included: 96 × 12 × 2 in → 8 × 1 ×
     * 1/6 ≈ 1.333 ft³.
     */
    public double calc_sawn_wood_ft(double height_in, double width_in, double thickness_in){
        double height_ft, width_ft, thickness_ft;
        width_ft = in_to_ft(width_in);
        thickness_ft = in_to_ft(thickness_in);
        height_ft = in_to_ft(height_in);
        return height_ft * width_ft * thickness_ft;
    }

    public double calc_Firewood_ft(double length_ft, double diameter_in){
        return  calc_cylindric_ft(length_ft, diameter_in)*1.4;
    }
    public double calc_standing_tree_Kershaw_ft(double length_ft, double diameter_in_bellow_bark){
        // The imperial wrappers below convert to meters and centimeters, run the metric formula
        // and convert the result back to cubic feet. The 0.0001 added to each input stops a value
        // that converts to just under a whole number from dropping a step in rules that floor,
        // truncate or round, such as JAS or the table lookups.
        return  m3_to_ft3(calc_standing_tree_Kershaw_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in_bellow_bark+0.0001)));
    }

    /**
     * Example: 12 in, 16 ft → 144 × 16 × 0.004283 ≈ 9.87 ft³.
     */
    public double calc_Hoppus_ft(double length_ft, double diameter_in){
        return  diameter_in*diameter_in*length_ft*0.004283;
    }

    public double calc_SouthAfrica_Softwoods_ft(double length_ft, double diameter_in_bellow_bark){
        double result = calc_SouthAfrica_Softwoods_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in_bellow_bark+0.0001));
        return m3_to_ft3(result);
    }

    public double calc_SouthAfrica_Hardwoods_ft(double length_ft, double diameter_in_bellow_bark){
        double result = calc_SouthAfrica_Hardwoods_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in_bellow_bark+0.0001));
        return m3_to_ft3(result);
    }

    public double calc_JAS_ft(double length_ft, double diameter_in){
       return m3_to_ft3(calc_JAS_m(ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001)));
    }
    public double calc_Czech_Slovak_ft(double length_ft, double diameter_in){
        double result = calc_Czech_Slovak_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Lokal_Java_ft(double length_ft, double diameter_in){
        double result = calc_Lokal_Java_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Lokal_Java2_ft(double length_ft, double diameter_in){
        double result = calc_Lokal_Java2_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Indonesian_ft(double length_ft, double diameter_in){
        double result = calc_Indonesian_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Venezuela_MARN_ft(double length_ft, double diameter_in){
        double result = calc_Venezuela_MARN_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }

    public double calc_CZ_SK_smrek_ft(double length_ft, double diameter_in){
        double result = calc_CZ_SK_smrek_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_CZ_SK_buk_ft(double length_ft, double diameter_in){
        double result = calc_CZ_SK_buk_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_CZ_SK_dub_ft(double length_ft, double diameter_in){
        double result = calc_CZ_SK_dub_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_CZ_SK_borovica_II_A_ft(double length_ft, double diameter_in){
        double result = calc_CZ_SK_borovica_II_A_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_CZ_SK_borove_oddenky_ft(double length_ft, double diameter_in){
        double result = calc_CZ_SK_borove_oddenky_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }

    public double calc_Nilson_pine_ft(double length_ft, double diameter_in){
        double result = calc_Nilson_pine_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Nilson_spruce_ft(double length_ft, double diameter_in){
        double result = calc_Nilson_spruce_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Nilson_hardwoods_ft(double length_ft, double diameter_in){
        double result = calc_Nilson_hardwoods_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_Nilson_other_ft(double length_ft, double diameter_in){
        double result = calc_Nilson_other_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }

    public double calc_ISO4480_ft(double length_ft, double diameter_in){
        double result = calc_ISO4480_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }
    public double calc_GOST_ft(double length_ft, double diameter_in){
        double result = calc_GOST_m( ft_to_m(length_ft + 0.0001), in_to_cm(diameter_in+0.0001));
        return m3_to_ft3(result);
    }

    /**
     * Rounds the diameter down to whole centimeters, and above 14 cm down to an even number: 25.4
     * → 24, 13.7 → 13. Over 6 m, half of (whole meters − 4) is added. Example: 8 m, 30 cm → 30 + 2
     * = 32, and 32² × 8 / 10000 = 0.8192 m³; 4 m, 30 cm → 0.36 m³.
     */
    public double calc_JAS_m(double length_m, double diameter_cm){
        double Rk;
        if (diameter_cm > 14) {
            double intermediate = Math.floor(diameter_cm / 2);
            Rk = 2 * intermediate;
        }
        else {
            Rk = Math.floor(diameter_cm);
        }

        double Rl;
        if (length_m > 6.0) {
            Rl = Rk + (Math.floor(length_m) - 4) / 2.0;
        }
        else {
            Rl = Rk;
        }
        return (Rl *Rl * length_m) / 10000.0;
    }
    /////////////////////////////////////////////// BOARD FOOT SCALE //////////////////////////////

    public double calc_Doyle_BF(double length_ft, double diameter_in) {
        // (D − 4)² scaled by L/16, with diameters under 4 in giving 0. Example: 20 in, 16 ft → 16²
        // = 256 BF.
        double temp = diameter_in - 4.0;
        if (temp < 0.0) {
            temp = 0.0;
        }
        double lengthFactor = length_ft / 16.0;
        return lengthFactor * (temp * temp);
    }
    /**
     * Same as calc_Doyle_BF but truncated to whole board feet: 21 in, 10 ft → 289 × 0.625 =
     * 180.625 → 180.
     */
    public double calc_Doyle_rounded_down_BF(double length_ft, double diameter_in) {
        double temp = diameter_in - 4.0;
        if (temp < 0.0) {
            temp = 0.0;
        }
        double lengthFactor = length_ft / 16.0;
        double BF = lengthFactor * (temp * temp);
        return (int)BF;
    }

    /**
     * Parses the table text; unparseable text gives 0.
     */
    public double calc_international_1_4_log_rule_from_table_BF(double L_ft, double D_in){
        String BF_str;
        BF_str = calc_international_1_4_log_rule_volumeGet_ft_string(L_ft, D_in);
        double BF = 0;
        try {
            BF = Double.parseDouble(BF_str);
        }
        catch(NumberFormatException e){}
        return BF;
    }
    /**
     * Both inputs are truncated, not rounded: 11.9 in and 12.7 ft → diameter 11, length 12.
     */
    public String calc_international_1_4_log_rule_volumeGet_ft_string(double length_ft, double diameter_in) {
        int diameterInt = (int)diameter_in;
        int lengthInt = (int)length_ft;
        return international_1_4_log_rule_volumeGet(diameterInt 	, lengthInt );
    }

    /**
     * Runs the board-foot rule on converted inputs, then goes BF → ft³ → m³. Example: 256 BF →
     * 21.33 ft³ → ≈ 0.604 m³.
     */
    public double calc_Doyle_m(double length_m, double diameter_cm){
      return ft3_to_m3(BF_to_ft3(calc_Doyle_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    public double calc_Doyle_rounded_down_m(double length_m, double diameter_cm){
       return ft3_to_m3(BF_to_ft3(calc_Doyle_rounded_down_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    /**
     * (0.55·D² − 1.2·D) scaled by L/12, clamped at 0 for diameters under about 2.2 in. Example: 20
     * in, 12 ft → 220 − 24 = 196 BF.
     */
    public double calc_Ontario_BF(double length_ft, double diameter_in) {
        double temp = Math.pow(diameter_in, 2.0)*0.55-1.2*diameter_in;
        if (temp < 0.0) {
            temp = 0.0;
        }
        return (length_ft / 12.0) * temp;
    }
    public double calc_Ontario_m(double length_m, double diameter_cm){
       return ft3_to_m3(BF_to_ft3(calc_Ontario_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    /**
     * (D − 1)² × L / 20, with D under 1 in clamped to 0. Example: 20 in, 16 ft → 361 × 16 / 20 =
     * 288.8 BF.
     */
    public double calc_Roy_Log_Rule_BF(double length_ft, double diameter_in) {
        double temp = diameter_in - 1;
        if (temp < 0) {
            temp = 0;
        }
        double BF = (temp * temp);
        BF *= length_ft;
        BF /= 20;
        return BF;
    }
    public double calc_Roy_Log_Rule_m(double length_m, double diameter_cm){
       return ft3_to_m3(BF_to_ft3(calc_Roy_Log_Rule_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    /**
     * 0.79·D² − 2·D − 4, scaled by L/16 and rounded to the nearest ten; a negative base gives 0
     * with no scaling. Example: 20 in, 16 ft → 316 − 40 − 4 = 272 → 270 BF.
     */
    public double calc_Scribner_Decimal_C_BF(double L_feet, double D_in) {
        double BF = (0.79 * D_in * D_in) - (D_in * 2) - 4;
        if (BF < 0) {
            BF = 0;
        }
        else {
            BF = BF * L_feet / 16;
            BF = Math.round(BF / 10) * 10;  // rounding to tens
        }
        return BF;
    }
    /**
     * calculateDouble's Scribner_Rule case calls calc_Scribner_from_table_m, not this method.
     */
    public double calc_Scribner_Rule_m(double length_m, double diameter_cm){
       return ft3_to_m3(BF_to_ft3(calc_Scribner_Decimal_C_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    /**
     * Returns "0" below 3 in or 4 ft, caps the input at 50 in and 40 ft, and walks the length down
     * one foot at a time until a row exists. Example: 45 ft, 20 in → tries 40, 39 and so on down
     * to 4; if no row matches, the result is "0".
     */
    String scribner_volumeGet(int diameterInt, int lengthInt){
        String data = "0";
        int startLenght = 4;
        int startDiameter = 3;
        if(diameterInt < startDiameter || lengthInt < startLenght)
            return data;
        int maxDiameter = 50;
        if(diameterInt > maxDiameter)
            diameterInt = maxDiameter;
        int maxLenght = 40;
        if(lengthInt > maxLenght)
            lengthInt = maxLenght;

        DataBase_Scribner_Access dataBase = DataBase_Scribner_Access.getInstance(m_context);
        dataBase.open();
        List<String> dataList ;
        for(int lenghtToTest = lengthInt;lenghtToTest>=startLenght;lenghtToTest--) {
            dataList = dataBase.getVolume(diameterInt, lenghtToTest);
            if(!dataList.isEmpty()){
                data = dataList.get(0);
                // Closed on both exits so the database is not left open after the lookup.
                dataBase.close();
                return data;
            }
        }
        dataBase.close();
        return data;
    }
    public String calc_Scribner_ft_string(double length_ft, double diameter_in) {
        int diameterInt = (int)diameter_in;
        int lengthInt = (int)length_ft;
        return scribner_volumeGet(diameterInt, lengthInt);
    }
    public double calc_Scribner_from_table_BF(double L_ft, double D_in){
        String BF_str = calc_Scribner_ft_string(L_ft, D_in);
        double BF = 0;
        try {
            BF = Double.parseDouble(BF_str);
        }
        catch(NumberFormatException e){}
        return BF;
    }
    public double calc_Scribner_from_table_m(double length_m, double diameter_cm){
        // The 0.001 added before conversion keeps round trips such as 16 ft → 4.8768 m → back to a
        // hair under 16 ft clear of the integer truncation in calc_Scribner_ft_string.
        return ft3_to_m3(BF_to_ft3(calc_Scribner_from_table_BF(m_to_ft(length_m + 0.001), cm_to_in(diameter_cm + 0.001))));
    }

    /**
     * Polynomial in length and diameter, rounded to whole board feet; results under 0.5 BF give 0.
     */
    public double calc_international_1_4_grosen_BF_OLD(double L_feet, double D_in) {
        double BF;
        BF = 0.04976191 * L_feet * D_in * D_in + 0.006220239 * L_feet * L_feet * D_in - 0.1854762 * L_feet * D_in + 0.0002591767 * L_feet * L_feet * L_feet - 0.01159226 * L_feet * L_feet + 0.04222222 * L_feet;
        if (BF < 0.5) { BF = 0; } else { BF = Math.round(BF); }
        return BF;
    }
    public double calc_international_1_4_grosen_m_OLD(double length_m, double diameter_cm){
        return ft3_to_m3(BF_to_ft3(calc_international_1_4_grosen_BF_OLD(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }
    /**
     * Same walk as scribner_volumeGet with tighter bounds: "0" below 8 in or 6 ft, caps at 50 in
     * and 16 ft, then tries shorter lengths until a row is found.
     */
    String international_1_4_log_rule_volumeGet(int diameterInt, int lengthInt){
        String data = "0";
        int startLenght = 6;
        int startDiameter = 8;
        if(diameterInt < startDiameter || lengthInt < startLenght)
            return data;
        int maxDiameter = 50;
        if(diameterInt > maxDiameter)
            diameterInt = maxDiameter;
        int maxLenght = 16;
        if(lengthInt > maxLenght)
            lengthInt = maxLenght;

        DataBase_International_1_4_Access dataBase = DataBase_International_1_4_Access.getInstance(m_context);
        dataBase.open();
        List<String> dataList ;
        for(int lenghtToTest = lengthInt;lenghtToTest>=startLenght;lenghtToTest--) {
             dataList = dataBase.getVolume(diameterInt, lenghtToTest);
            if(!dataList.isEmpty()){
                data = dataList.get(0);
                dataBase.close();
                return data;
            }
        }
        dataBase.close();
        return data;
    }

    public double calc_international_1_4_log_rule_from_table_m(double length_m, double diameter_cm)
    {
          // Same nudge as calc_Scribner_from_table_m, so a converted length or diameter does not
          // truncate one step down.
          length_m += 0.001;
          diameter_cm += 0.001;

        return ft3_to_m3(BF_to_ft3(calc_international_1_4_log_rule_from_table_BF(m_to_ft(length_m), cm_to_in(diameter_cm))));
    }

    /**
     * Dispatches on the stored standard and units; the three measurements must already be in the
     * units the chosen formula expects. Meters picks the metric formula and any other units the
     * imperial one, which for the six board-foot rules returns board feet to match cubicUnits.
     * NOT_DEFINED and Scribner_from_table have no case and give 0.
     */
    public double calculateDouble(double lenght, double diameter, double thickness){

        switch (m_standard) {
            case Cylindrical:
            // Uses the plain cylinder, like Cylindrical.
            case NF_B53_020_French:
                if(m_units == Units.Meters)
                    return  calc_cylindric_m(lenght, diameter);
                else
                    return  calc_cylindric_ft(lenght, diameter);

            // For sawn wood the three arguments are the length, width and thickness of a board,
            // not the size of a log.
            case Sawn_wood:
                if(m_units == Units.Meters)
                    return  calc_sawn_wood_m(lenght, diameter, thickness);
                else
                    return  calc_sawn_wood_ft(lenght, diameter, thickness);

            case Firewood:
                if(m_units == Units.Meters)
                    return  calc_Firewood_m(lenght, diameter);
                else
                    return  calc_Firewood_ft(lenght, diameter);

            case Doyle:
                if(m_units == Units.Meters)
                    return  calc_Doyle_m(lenght, diameter);
                else
                    return  calc_Doyle_BF(lenght, diameter);

            case Doyle_rounded_down:
                if(m_units == Units.Meters)
                    return  calc_Doyle_rounded_down_m(lenght, diameter);
                else
                    return  calc_Doyle_rounded_down_BF(lenght, diameter);

            case JAS:
                if(m_units == Units.Meters)
                    return  calc_JAS_m(lenght, diameter);
                else
                    return  calc_JAS_ft(lenght, diameter);
            case GOST:
                if(m_units == Units.Meters)
                    return  calc_GOST_m(lenght, diameter);
                else
                    return  calc_GOST_ft(lenght, diameter);

            case ISO_4480:
                if(m_units == Units.Meters)
                    return  calc_ISO4480_m(lenght, diameter);
                else
                    return  calc_ISO4480_ft(lenght, diameter);
            case Nilson_pine:
                if(m_units == Units.Meters)
                    return  calc_Nilson_pine_m(lenght, diameter);
                else
                    return  calc_Nilson_pine_ft(lenght, diameter);
            case Nilson_spruce:
                if(m_units == Units.Meters)
                    return  calc_Nilson_spruce_m(lenght, diameter);
                else
                    return  calc_Nilson_spruce_ft(lenght, diameter);
            case Nilson_hardwoods_birch:
                if(m_units == Units.Meters)
                    return  calc_Nilson_hardwoods_m(lenght, diameter);
                else
                    return  calc_Nilson_hardwoods_ft(lenght, diameter);
            case Nilson_other:
                if(m_units == Units.Meters)
                    return  calc_Nilson_other_m(lenght, diameter);
                else
                    return  calc_Nilson_other_ft(lenght, diameter);
            case Czech_Slovak:
                if(m_units == Units.Meters)
                    return  calc_Czech_Slovak_m(lenght, diameter);
                else
                    return  calc_Czech_Slovak_ft(lenght, diameter);
            case Lokal_Java:
                if(m_units == Units.Meters)
                    return  calc_Lokal_Java_m(lenght, diameter);
                else
                    return  calc_Lokal_Java_ft(lenght, diameter);
            case Lokal_Java2_and_Venezuela:
                if(m_units == Units.Meters)
                    return  calc_Lokal_Java2_m(lenght, diameter);
                else
                    return  calc_Lokal_Java2_ft(lenght, diameter);
            case Indonesian:
                if(m_units == Units.Meters)
                    return  calc_Indonesian_m(lenght, diameter);
                else
                    return  calc_Indonesian_ft(lenght, diameter);
            case Venezuela_MARN:
                if(m_units == Units.Meters)
                    return  calc_Venezuela_MARN_m(lenght, diameter);
                else
                    return  calc_Venezuela_MARN_ft(lenght, diameter);
            case SouthAfrica_Hardwoods:
                if(m_units == Units.Meters)
                    return  calc_SouthAfrica_Hardwoods_m(lenght, diameter);
                else
                    return  calc_SouthAfrica_Hardwoods_ft(lenght, diameter);
            case SouthAfrica_Softwoods:
                if(m_units == Units.Meters)
                    return  calc_SouthAfrica_Softwoods_m(lenght, diameter);
                else
                    return  calc_SouthAfrica_Softwoods_ft(lenght, diameter);
            case CZ_SK_buk:
                if(m_units == Units.Meters)
                    return  calc_CZ_SK_buk_m(lenght, diameter);
                else
                    return  calc_CZ_SK_buk_ft(lenght, diameter);
            case CZ_SK_smrek:
                if(m_units == Units.Meters)
                    return  calc_CZ_SK_smrek_m(lenght, diameter);
                else
                    return  calc_CZ_SK_smrek_ft(lenght, diameter);
            case CZ_SK_dub:
                if(m_units == Units.Meters)
                    return  calc_CZ_SK_dub_m(lenght, diameter);
                else
                    return  calc_CZ_SK_dub_ft(lenght, diameter);
            case CZ_SK_borovica:
                if(m_units == Units.Meters)
                    return  calc_CZ_SK_borovica_II_A_m(lenght, diameter);
                else
                    return  calc_CZ_SK_borovica_II_A_ft(lenght, diameter);
            case CZ_SK_borove_oddenky:
                if(m_units == Units.Meters)
                    return  calc_CZ_SK_borove_oddenky_m(lenght, diameter);
                else
                    return  calc_CZ_SK_borove_oddenky_ft(lenght, diameter);
            case Standing_tree_Kershaw:
                if(m_units == Units.Meters)
                    return  calc_standing_tree_Kershaw_m(lenght, diameter);
                else
                    return  calc_standing_tree_Kershaw_ft(lenght, diameter);
            case Hoppus:
                if(m_units == Units.Meters)
                    return  calc_Hoppus_m(lenght, diameter);
                else
                    return  calc_Hoppus_ft(lenght, diameter);
            case Ontario_Scaler:
                if(m_units == Units.Meters)
                    return  calc_Ontario_m(lenght, diameter);
                else
                    return  calc_Ontario_BF(lenght, diameter);
            case Roy_Log_Rule:
                if(m_units == Units.Meters)
                    return  calc_Roy_Log_Rule_m(lenght, diameter);
                else
                    return  calc_Roy_Log_Rule_BF(lenght, diameter);
            // Scribner_Rule reads the table, not the Decimal C formula.
            case Scribner_Rule:
                if(m_units == Units.Meters)
                    return  calc_Scribner_from_table_m(lenght, diameter);
                else
                    return  calc_Scribner_from_table_BF(lenght, diameter);
            case International_1_4_log_rule:
                if(m_units == Units.Meters)
                    return calc_international_1_4_log_rule_from_table_m(lenght, diameter);
                else
                    return calc_international_1_4_log_rule_from_table_BF(lenght, diameter);

        }
        return 0;
    }

    /**
     * Formats a volume in the current volume unit. Under GOST and ISO_4480, values below 0.001
     * become an empty string, and this includes the 0 that a missing table row yields. With
     * mDecimals at -1 the decimals follow the unit: 3 for m³, 2 for ft³, 0 for Doyle_rounded_down
     * and International board feet, and 1 for other board feet. Example: 0.28274 m³ → "0.283".
     */
    public String getVolumeStr(double meter_cubic){
        if (	(m_standard == VolumeStandard.GOST || m_standard == VolumeStandard.ISO_4480)
                && (meter_cubic < 0.001)
                ){
            return "";
        }
        int num_of_decimals = mDecimals;
        if(num_of_decimals == -1)
            switch(cubicUnits()){
                case Cubic_feet:num_of_decimals = 2; break;
                case Board_feet:{
                    if(m_standard == VolumeStandard.Doyle_rounded_down || m_standard == VolumeStandard.International_1_4_log_rule)
                        num_of_decimals = 0;
                    else
                        num_of_decimals = 1;
                }
                break;
                default:num_of_decimals = 3;
            }
        // Locale.ROOT keeps '.' as the decimal mark, so the string parses back with
        // Double.parseDouble; the stack total parses it again.
        String str_num_format = "%." + String.valueOf(num_of_decimals) + "f";
        return String.format(Locale.ROOT,str_num_format,meter_cubic);
    }



    /**
     * Computes one piece, removes the waste share and scales by the count. Example: 0.2827 m³ with
     * 30 % waste → × 0.7 ≈ 0.198. A count of 1 or less returns a single piece.
     */
    public String calculateStr_from_double(double length, double diameter, double thickness,
                                    double wastePercentage, int numberOf, Boolean displayStackVolumeAsSingleValue){
        double meter_cubic = calculateDouble(length, diameter, thickness);
        if(wastePercentage > 0.0)
            meter_cubic *= (1.0 - wastePercentage/100.0);
        if(numberOf <= 1)
            return getVolumeStr(meter_cubic);
        // Single-value mode rounds one piece first and multiplies the rounded figure, so the total
        // equals the count times the shown piece volume. Example with three decimals, 10 × 0.2827:
        // rounded first gives 0.283 × 10 = "2.830", otherwise "2.827". If the single string is
        // empty (GOST or ISO below 0.001), the parse fails and the sum stays 0.
        if(displayStackVolumeAsSingleValue){
            double sumVolume = 0.0;
            String sing_volume = getVolumeStr(meter_cubic);
            try {
                sumVolume = Double.parseDouble(sing_volume) * numberOf;
            }
            catch(NumberFormatException ignored){}
            return getVolumeStr(sumVolume);
        }
        else
            return getVolumeStr(meter_cubic*numberOf);
    }

    /**
     * Entry point for the text fields. A null length or diameter returns "". An unparseable
     * length, diameter or thickness becomes 0. barkThicknessStr and wastePercentStr are
     * dereferenced, so they must be non-null; an empty string means none.
     */
    public String calculateStr(CalculationType calculationType, String lenghthStr, String diameterStr, String thicknessStr,
                            Integer numberOf, String barkThicknessStr, String wastePercentStr,
                            Boolean displayStackVolumeAsSingleValue)
    {
        if(lenghthStr == null || diameterStr == null)
            return "";
        double diameter;
        double wastePercentage = 0.0;
        double lenth = 0, thickness = 0;

        try {
            lenth =  Double.parseDouble(lenghthStr);
        }
        catch (NumberFormatException e){}

        diameter =  0.0;
        try {
            diameter =  Double.parseDouble(diameterStr);
        }
        catch (NumberFormatException e){}
        // A circumference is turned into a diameter before any bark is deducted: 94.25 → 30.0.
        if (calculationType == CalculationType.Circumference)
            diameter /= Math.PI;

        thickness = 0;
        try {
            thickness =  Double.parseDouble(thicknessStr);
        }
        catch (NumberFormatException e){}

        // Bark is subtracted once from the diameter, in the diameter's units, except for sawn
        // wood. Only positive values count, and the result is clamped at 0. Example: diameter 30
        // with bark "2" → 28.
        if  (!barkThicknessStr.isEmpty() && calculationType != CalculationType.Sawn_wood) {
            double bark = 0;
            try {
                bark = Double.parseDouble(barkThicknessStr);
            }
            catch (NumberFormatException e){}
            if(bark > 0.0){
                diameter -= bark;
            }
            if(diameter < 0.0 )
                diameter = 0.0;
        }

        // An unparseable waste string leaves the waste at 0.
        if (!wastePercentStr.isEmpty()){
            try {
                wastePercentage = Double.parseDouble(wastePercentStr);
            }
            catch (NumberFormatException e){}
        }
        return calculateStr_from_double(lenth, diameter, thickness, wastePercentage, numberOf, displayStackVolumeAsSingleValue);
    }

}
