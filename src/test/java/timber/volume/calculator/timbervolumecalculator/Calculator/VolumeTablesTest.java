/*
 * Checks the GOST, ISO 4480, Scribner and International 1/4 table standards through the same calls
 * MainActivity makes. calculator stores the standard and length unit, builds a VolumeCalculator
 * and calls load. volume parses the string that calculateStr returns for one log measured by
 * diameter. Expected values come from tableM3 for the metric tables and from the calculator's own
 * formulas for the board-foot tables. The tolerances follow the decimals each result is shown
 * with.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.volume.calculator.timbervolumecalculator.R;

/**
 * The four table standards read through VolumeCalculator as MainActivity uses it: the standard and
 * length unit come from the default preferences through load(), and calculateStr gives the figure.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeTablesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private VolumeCalculator calculator(int standardValue, int unitValue) {
        // commit makes the values visible to load at once, so each call switches the standard and
        // unit for the next calculator.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Standard_key), context.getString(standardValue))
                .putString(context.getString(R.string.LenghtUnit_key), context.getString(unitValue))
                .commit();
        VolumeCalculator calc = new VolumeCalculator(context);
        calc.load();
        return calc;
    }

    private static double volume(VolumeCalculator calc, String length, String diameter) {
        // This uses one item and empty optional fields. The result is parsed back from the
        // displayed string, so it carries display rounding.
        return Double.parseDouble(calc.calculateStr(VolumeCalculator.CalculationType.Diameter,
                length, diameter, "", 1, "", "", false));
    }

    /**
     * The GOST and ISO 4480 table row: the cylinder of the mid-length diameter d + L/2 cm, in m³ to
     * 4 decimals, as make_databases.py writes it.
     */
    private static double tableM3(int diameterCm, double lengthM) {
        double mid = (diameterCm + lengthM / 2.0) / 100.0;
        // For example, d = 24 and L = 4 give a mid diameter of 0.26 m and pi/4 × 0.0676 × 4 =
        // 0.21237, stored as 0.2124.
        return Math.round(Math.PI / 4.0 * mid * mid * lengthM * 10000.0) / 10000.0;
    }

    @Test
    public void gostReadsTableAndInterpolatesOddDiameters() {
        // A tolerance of 0.0006 lets the fourth m³ decimal differ by a few units.
        VolumeCalculator calc = calculator(R.string.standard_GOST, R.string.meters_value);
        assertEquals(VolumeCalculator.VolumeStandard.GOST, calc.m_standard);
        // even diameter, length key 400 cm
        assertEquals(tableM3(24, 4.0), volume(calc, "4", "24"), 0.0006);
        // below 14 cm every whole cm is in the table; 4.37 m reads the 440 cm row
        assertEquals(tableM3(12, 4.4), volume(calc, "4.37", "11.6"), 0.0006);
        // 25.3 cm rounds to the odd 25: the 26 cm row scaled by (25/26)²
        assertEquals(tableM3(26, 4.0) * 25 * 25 / (26 * 26), volume(calc, "4", "25.3"), 0.0006);

        calc = calculator(R.string.standard_GOST, R.string.feet_value);
        // 13.12 ft is 4.0 m, 11 in is 27.94 cm and reads the 28 cm row
        assertEquals(VolumeCalculator.m3_to_ft3(tableM3(28, 4.0)), volume(calc, "13.12", "11"), 0.006);
    }

    @Test
    public void gostInterpolatesOddDiametersBeforeDisplayRounding() {
        // tableM3(26, 4.0) is 0.2463, so the 25 cm value is 0.2463 × 625 / 676 ≈ 0.2277 m³.
        double m3 = tableM3(26, 4.0) * 25 * 25 / (26 * 26);
        // 10 in is 25.4 cm, the odd 25; ft³ show 2 decimals, which must not round the m³ first
        VolumeCalculator calc = calculator(R.string.standard_GOST, R.string.feet_value);
        assertEquals(VolumeCalculator.m3_to_ft3(m3), volume(calc, "13.12", "10"), 0.006);
        // with 1 decimal shown, 10 logs of 25 cm are 10 × 0.228 m³, not 10 × 0.2
        calc = calculator(R.string.standard_GOST, R.string.meters_value);
        calc.mDecimals = 1;
        // 10 × 0.2277 = 2.277 shows as 2.3, within 0.06. Rounding 0.2277 to 0.2 first would give
        // 2.0 and fail.
        assertEquals(10 * m3, Double.parseDouble(calc.calculateStr(VolumeCalculator.CalculationType.Diameter,
                "4", "25.3", "", 10, "", "", false)), 0.06);
    }

    /**
     * The expected row tableM3(30, 4.0) has a mid diameter of 0.32 m, so pi/4 × 0.1024 × 4 ≈
     * 0.3217 m³.
     */
    @Test
    public void iso4480ReadsTableByFullHalfMetres() {
        VolumeCalculator calc = calculator(R.string.standard_ISO4480, R.string.meters_value);
        assertEquals(VolumeCalculator.VolumeStandard.ISO_4480, calc.m_standard);
        // 30.8 cm is floored to 30, 4.37 m to the 400 cm row
        assertEquals(tableM3(30, 4.0), volume(calc, "4.37", "30.8"), 0.0006);

        calc = calculator(R.string.standard_ISO4480, R.string.feet_value);
        // 15 ft is 4.57 m (450 cm row), 12 in is 30.48 cm
        assertEquals(VolumeCalculator.m3_to_ft3(tableM3(30, 4.5)), volume(calc, "15", "12"), 0.006);
    }

    @Test
    public void scribnerReadsDecimalCRowsAndFallsBackFromOddLengths() {
        VolumeCalculator calc = calculator(R.string.standard_Scribner_Rule, R.string.feet_value);
        assertEquals(VolumeCalculator.VolumeStandard.Scribner_Rule, calc.m_standard);
        assertEquals(270.0, volume(calc, "16", "20"), 0.05);
        // The same row equals the calculator's Scribner Decimal C formula for length 16 and
        // diameter 20, so the table and the formula agree.
        assertEquals(calc.calc_Scribner_Decimal_C_BF(16, 20), volume(calc, "16", "20"), 0.05);
        // 11.5 ft and 20.7 in read the 11 ft row, missing, so the 10 ft row of 20 in
        assertEquals(calc.calc_Scribner_Decimal_C_BF(10, 20), volume(calc, "11.5", "20.7"), 0.05);
        // past the table: 60 in and 44 ft read the 50 in, 40 ft row
        assertEquals(calc.calc_Scribner_Decimal_C_BF(40, 50), volume(calc, "44", "60"), 0.05);

        calc = calculator(R.string.standard_Scribner_Rule, R.string.meters_value);
        // 3.5 m is 11.5 ft and 50.8 cm is 20 in: the 10 ft row, in m³
        double expected = VolumeCalculator.ft3_to_m3(VolumeCalculator.BF_to_ft3(170));
        assertEquals(expected, volume(calc, "3.5", "50.8"), 0.0006);
    }

    @Test
    public void international14ReadsPolynomialRows() {
        VolumeCalculator calc = calculator(R.string.standard_international_1_4_grosen, R.string.feet_value);
        assertEquals(VolumeCalculator.VolumeStandard.International_1_4_log_rule, calc.m_standard);
        // Board-foot results are compared within 0.5, half a board foot.
        assertEquals(290.0, volume(calc, "16", "20"), 0.5);
        // 13 ft falls back to the 12 ft row; 20 ft is clamped to 16 ft
        assertEquals(calc.calc_international_1_4_grosen_BF_OLD(12, 24), volume(calc, "13", "24.5"), 0.5);
        assertEquals(calc.calc_international_1_4_grosen_BF_OLD(16, 20), volume(calc, "20", "20"), 0.5);

        calc = calculator(R.string.standard_international_1_4_grosen, R.string.meters_value);
        // 3.7 m is 12.1 ft and 61 cm is 24 in
        double bf = calc.calc_international_1_4_grosen_BF_OLD(12, 24);
        // The expected value is the 12 ft, 24 in board feet converted through ft³ to m³.
        assertEquals(VolumeCalculator.ft3_to_m3(VolumeCalculator.BF_to_ft3(bf)), volume(calc, "3.7", "61"), 0.0006);
    }
}
