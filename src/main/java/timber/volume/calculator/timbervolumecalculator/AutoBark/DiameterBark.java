/*
 * Holds one table entry, a diameter threshold and the bark value used from it upward, and converts
 * both to and from text for the editor; text that does not parse reads as 0.
 */
package timber.volume.calculator.timbervolumecalculator.AutoBark;

import java.util.Locale;

public class DiameterBark {
    Double mDiameter = 0.0;
    Double mBark = 0.0;

    DiameterBark(String diameter, String bark) {
        mDiameter = toDouble(diameter);
        mBark = toDouble(bark);
    }

    DiameterBark(Double diameter, Double bark) {
        mDiameter = diameter;
        mBark = bark;
    }

    public static Double toDouble(String s) {
        Double ret = 0.0;
        try {
            ret = Double.parseDouble(s);
        }
        catch (NumberFormatException exception) {}

        return ret;
    }

    /**
     * Whole values print without a fraction, so 23.0 gives "23" and 2.5 gives "2.5"; Locale.ROOT
     * keeps a point as the separator.
     */
    public static String toStr(double d) {
        long i = (long)d;
        if (d == (double) i) {
            return String.format(Locale.ROOT,"%d", i);
        } else {
            return String.format(Locale.ROOT,"%s", d);
        }
    }

    public String diameterStr() {
        return toStr(mDiameter);
    }

    public String barkStr() {
        return toStr(mBark);
    }
}
