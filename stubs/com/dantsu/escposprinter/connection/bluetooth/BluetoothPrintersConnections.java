// Stand-in for DantSu's ESC/POS thermal printer library: prints the app's formatted text
// ([L]/[C]/[R] alignment, <b> bold) as plain ESC/POS bytes over a Bluetooth RFCOMM (SPP) socket.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/** Lists the paired Bluetooth devices as (not yet connected) printer connections. */
public class BluetoothPrintersConnections {

    /**
     * One connection per bonded device; null when the device has no Bluetooth adapter or the
     * list may not be read (missing permission).
     */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (bonded == null) return new BluetoothConnection[0];
        BluetoothConnection[] list = new BluetoothConnection[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) {
            // Every bonded device is listed here; the real library keeps only devices whose
            // Bluetooth class marks them as imaging devices.
            list[i++] = new BluetoothConnection(device);
        }
        return list;
    }
}
