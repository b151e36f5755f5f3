/*
 * Robolectric tests of the label print path of MainActivity. setUp grants the Bluetooth
 * permissions and sets the cylindrical standard, and mainWithTwoItems enters two logs through the
 * form. One test saves label printer settings and pairs a shadow device under the same name. It
 * then clicks the menu item and reads back the ZPL from the socket's sink. The other test saves no
 * printer and checks the message of the dialog that appears.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The label menu item of MainActivity sends the list's label as ZPL to the paired label printer,
 * here a Robolectric Bluetooth device whose socket output is read back. Without a label printer
 * the printer settings are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraPrinterUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that the runtime permission checks on the print path pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The standard picks the volume formula, and fixing it keeps the label's volume the same
        // whatever the default is; commit writes the value before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.Standard_key), app.getString(R.string.standard_cylindrical_value))
                .commit();
    }

    private MainActivity mainWithTwoItems() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two logs of length 4, one with diameter 30 and one with diameter 40, typed into the form
        // as a user would.
        for (String diameter : new String[]{"30", "40"}) {
            ((EditText) main.findViewById(R.id.lengthEditText)).setText("4");
            ((EditText) main.findViewById(R.id.diameterEditText)).setText(diameter);
            // Each click adds one item built from the current field values.
            main.findViewById(R.id.addButton).performClick();
        }
        // Runs the work that the clicks posted to the main looper before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.m_timberList.getTotalCount());
        return main;
    }

    @Test
    public void printsLabelAsZplOnPairedPrinter() throws Exception {
        BtPrintersSettings settings = new BtPrintersSettings();
        settings.isLabelPrinterEnabled = true;
        // This name has to equal the paired device's name set below, since that is the only thing
        // that links the two.
        settings.labelPrinterName = "Label printer";
        BtPrintersSettings.saveBtPrintersSettings(app, settings);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Label printer");
        // Makes the device one of the adapter's bonded devices, where the app can find it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        MainActivity main = mainWithTwoItems();
        // Builds the same label from the same list on its own, so its strings can be compared with
        // what was sent.
        PrintLabel label = PrintLabel.create(main.m_timberList, main, main.m_volumeCalc, "");
        shadowOf(main).clickMenuItem(R.id.action_printLabelOnBluetoothPrinter);
        // Lets work that the click posted to the main looper finish before the sink is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric hands out one socket for all devices; the stream ends when the writer closes it.
        PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(ZebraPrinterUtil.SPP_UUID))
                .getOutputStreamSink();
        // Checked first so that an empty pipe fails at once instead of leaving readAllBytes
        // waiting for a writer to close.
        assertTrue("nothing was sent", sink.available() > 0);
        String zpl = new String(sink.readAllBytes(), StandardCharsets.US_ASCII);
        assertTrue(zpl, zpl.startsWith("^XA"));
        // ^XA opens a ZPL label format and ^XZ closes it; trim allows a trailing line break.
        assertTrue(zpl, zpl.trim().endsWith("^XZ"));
        // 102 x 100 mm at 203 dpi, 406 dots/s = 2 inches/s
        assertTrue(zpl, zpl.contains("^PW815") && zpl.contains("^LL799") && zpl.contains("^PR2"));
        // The item count line of the label ends in 2, matching the two items added.
        assertTrue(label.numOfItems, label.numOfItems.endsWith(": 2"));
        // Each label string has to appear as a ZPL field data block, ^FD followed by the text and
        // ^FS.
        assertTrue(zpl, zpl.contains("^FD" + label.numOfItems + "^FS"));
        assertTrue(zpl, zpl.contains("^FD" + label.volume + "^FS"));
        assertTrue(zpl, zpl.contains("^FD" + label.length + "^FS"));
    }

    @Test
    public void withoutLabelPrinterOffersPrinterSettings() {
        MainActivity main = mainWithTwoItems();
        shadowOf(main).clickMenuItem(R.id.action_printLabelOnBluetoothPrinter);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // With no label printer saved, the dialog shows the message that there is no Bluetooth
        // printer, rather than anything being sent.
        assertEquals(app.getString(R.string.NoBluetoothPrinterForReport), shadowOf(dialog).getMessage());
    }
}
