/*
 * Drives MainActivity through Robolectric to check three things: typed log sizes produce the
 * displayed cylinder volume, Add copies the entry into the activity's timber list, and
 * circumference entry changes the hint of the diameter field used in multiple-add mode.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cylinderVolumeIsShownAndAddPutsTheItemInTheList() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cylindrical standard and the metre unit are in place
        // before the activity is created and reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.Standard_key), context.getString(R.string.standard_cylindrical_value))
                .putString(context.getString(R.string.LenghtUnit_key), context.getString(R.string.meters_value))
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.lengthEditText)).setText("4");
        ((EditText) activity.findViewById(R.id.diameterEditText)).setText("30");

        // pi * 0.15 m * 0.15 m * 4 m = 0.2827 m3, shown with 3 decimals
        assertEquals("0.283", ((EditText) activity.findViewById(R.id.volumenEditText)).getText().toString());

        activity.findViewById(R.id.addButton).performClick();

        // The total matches 0.283 within 1e-9 rather than the exact 0.28274, which shows the list
        // sums each volume as rounded for display.
        assertEquals(1, activity.m_timberList.length());
        // The item keeps its inputs as the typed strings, not as parsed numbers.
        assertEquals("4", activity.m_timberList.m_items.get(0).m_length);
        assertEquals("30", activity.m_timberList.m_items.get(0).m_diameter);
        assertEquals(0.283, activity.m_timberList.getTotalVolume(), 1e-9);
    }

    @Test
    public void circumferenceEntryTurnsTheMultipleAddDiameterHintToo() {
        AppTestSupport.metricCylindrical();
        AppTestSupport.setting(R.string.entry_key, R.string.entry_circumference);
        AppTestSupport.setting(R.string.key_add_multiple_items_list, R.string.key_enabled);
        MainActivity activity = AppTestSupport.startMain().get();

        // diameterEditText2 sits in the multiple-add entry row, so both circumference entry and
        // multiple add are switched on to bring that row into use.
        assertEquals(activity.getString(R.string.hintCircumference),
                ((EditText) activity.findViewById(R.id.diameterEditText2)).getHint().toString());
    }
}
