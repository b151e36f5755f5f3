/*
 * Turns a PrintLabel into a ZPL job and writes it to a paired Bluetooth printer. print loads the
 * saved settings and checks that a label printer is configured, that Bluetooth permissions are
 * held, and that a bonded device of that exact name exists. It then builds the job with toZpl and
 * sends it with send. Every failure ends in BluetoothPrinterUtil's not-found dialog, except a
 * missing permission, which only starts the request. The static helpers share no state, so toZpl
 * runs without a device.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Prints a PrintLabel on the label printer chosen in BluetoothPrintersSettingsActivity. The label
 * goes as ZPL over an RFCOMM (SPP) socket to the paired device of that name, one text line per
 * non-empty field. When no label printer is set or found, BluetoothPrinterUtil's dialog offers
 * the printer settings.
 */
public class ZebraPrinterUtil {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    Activity mActivity;

    public ZebraPrinterUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs on the calling thread, like BluetoothPrinterUtil's printing. A failed connection or
     * write shows the same dialog as a missing printer.
     */
    public void print(PrintLabel printLabel) {
        BtPrintersSettings settings = BtPrintersSettings.loadBtPrintersSettings(mActivity);
        // This is checked before the permissions, so a user without a label printer sees the
        // settings dialog rather than a permission prompt.
        if (!settings.isLabelPrinterEnabled || settings.labelPrinterName.isEmpty()) {
            BluetoothPrinterUtil.showBluetoothPrinterNotFoundDialog(mActivity);
            return;
        }
        // There is no message here. The request started inside hasBluetoothPermissions is the only
        // feedback.
        if (!hasBluetoothPermissions()) return;

        BluetoothDevice device = findPairedDevice(settings.labelPrinterName);
        if (device == null) {
            BluetoothPrinterUtil.showBluetoothPrinterNotFoundDialog(mActivity);
            return;
        }

        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.PrintingOnPrinter) + " " + settings.labelPrinterName, Toast.LENGTH_LONG).show();
        try {
            // An IOException from the connect or the write arrives here, and by then send has
            // already closed the socket.
            send(device, toZpl(printLabel, settings));
        } catch (IOException e) {
            Log.e("APP", "Can't print label", e);
            BluetoothPrinterUtil.showBluetoothPrinterNotFoundDialog(mActivity);
        }
    }

    /**
     * The same checks and request codes as BluetoothPrinterUtil: BLUETOOTH (1) and BLUETOOTH_ADMIN
     * (2) below Android 12, BLUETOOTH_CONNECT (3) and BLUETOOTH_SCAN (4) from it on. The first
     * missing one is requested and false returned; the user prints again once it is granted.
     */
    boolean hasBluetoothPermissions() {
        boolean isS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        String[] permissions = isS
                ? new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                // Only the first missing permission is requested per call, using the request code
                // base plus its index. For example, BLUETOOTH_SCAN missing on Android 12 gives
                // PERMISSION_BLUETOOTH_CONNECT + 1.
                ActivityCompat.requestPermissions(mActivity, new String[]{permissions[i]}, (isS ? MainActivity.PERMISSION_BLUETOOTH_CONNECT : MainActivity.PERMISSION_BLUETOOTH) + i);
                return false;
            }
        }
        return true;
    }

    static BluetoothDevice findPairedDevice(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The result is null when the device has no Bluetooth adapter or no bond set, and the
        // caller then shows the not-found dialog.
        Set<BluetoothDevice> bondedDevices = adapter == null ? null : adapter.getBondedDevices();
        if (bondedDevices == null) return null;
        for (BluetoothDevice device : bondedDevices) {
            // The match is exact and case-sensitive. Devices without a name never match, and the
            // first match in the set's iteration order wins.
            if (name.equals(device.getName())) return device;
        }
        return null;
    }

    static void send(BluetoothDevice device, String zpl) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            OutputStream out = socket.getOutputStream();
            // Characters outside US-ASCII are replaced by '?' in the bytes sent.
            out.write(zpl.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            out.close();
        } finally {
            // The socket is closed in finally, so a failed connect or write still releases it
            // before the exception reaches print.
            socket.close();
        }
    }

    static int mmToDots(int mm, int dpi) {
        // mm * dpi is multiplied as an int before the float division, then rounded. For example,
        // 50 mm at 203 dpi is 10150 / 25.4 = 399.6, giving 400 dots.
        return Math.round(mm * dpi / 25.4f);
    }

    /**
     * Sizes are millimetres times dots per inch over 25.4. The lines share the label height less
     * a 3 mm margin. The font is 80% of the line pitch, at most 8 mm, and small enough for the
     * longest line to fit the width (font 0 glyphs are about 0.55 of their height wide).
     * labelPrinterSpeedDpi is read as dots per second, so speed / resolution gives ^PR in inches
     * per second, 1 to 14; the defaults 406 / 203 give ZPL's default of 2.
     */
    static String toZpl(PrintLabel printLabel, BtPrintersSettings settings) {
        ArrayList<String> lines = new ArrayList<>();
        for (String field : new String[]{printLabel.packetName, printLabel.species, printLabel.quality,
                printLabel.diameter, printLabel.thickness, printLabel.numOfItems, printLabel.length, printLabel.volume}) {
            // Empty fields are skipped, so later fields move up and no blank line is printed.
            if (!field.isEmpty()) lines.add(field);
        }
        // A resolution of 0 or less becomes 1, which keeps the speed division and the dot sizes
        // defined.
        int dpi = Math.max(1, settings.labelPrinterResolution);
        int width = mmToDots(settings.labelPrinterLabelWidth, dpi);
        int height = mmToDots(settings.labelPrinterLabelHeight, dpi);
        int margin = mmToDots(3, dpi);
        int longest = 1;
        for (String line : lines) longest = Math.max(longest, line.length());
        // With no lines, Math.max keeps the divisor at 1, and only the header and ^XZ are printed.
        // For example, a 30 mm label at 203 dpi is 240 dots with a 24-dot margin, so 4 lines get a
        // pitch of 192 / 4 = 48.
        int pitch = (height - 2 * margin) / Math.max(1, lines.size());
        // Continuing that example with a 400-dot width and a 10-character longest line: min(48 * 4
        // / 5 = 38, 64, 352 / 5.5 = 64) gives a font of 38 dots.
        int font = Math.min(Math.min(pitch * 4 / 5, mmToDots(8, dpi)), (int) ((width - 2 * margin) / (0.55f * longest)));
        // The font stays at least 10 dots even when the width limit computed less.
        font = Math.max(font, 10);
        // For example, a speed of 3000 at 203 dpi rounds to 15 and is clamped to 14.
        int speed = Math.max(1, Math.min(14, Math.round((float) settings.labelPrinterSpeedDpi / dpi)));

        StringBuilder zpl = new StringBuilder("^XA\n^PW" + width + "\n^LL" + height + "\n^PR" + speed + "\n");
        for (int i = 0; i < lines.size(); i++) {
            // ^ and ~ would start a ZPL command inside the field data.
            String text = lines.get(i).replace('^', ' ').replace('~', ' ');
            zpl.append("^FO").append(margin).append(',').append(margin + i * pitch)
                    .append("^A0N,").append(font).append(',').append(font)
                    .append("^FD").append(text).append("^FS\n");
        }
        return zpl.append("^XZ\n").toString();
    }
}
