// Stand-in for DantSu's ESC/POS thermal printer library: prints the app's formatted text
// ([L]/[C]/[R] alignment, <b> bold) as plain ESC/POS bytes over a Bluetooth RFCOMM (SPP) socket.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** A Bluetooth printer reached through an RFCOMM socket to the Serial Port Profile. */
public class BluetoothConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Opens the socket (does nothing when already open) and returns this connection. */
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (socket != null) return this;
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            outputStream = s.getOutputStream();
            socket = s;
            return this;
        } catch (IOException | SecurityException e) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already failing
                }
            }
            outputStream = null;
            throw new EscPosConnectionException("Unable to connect to the Bluetooth device: " + e.getMessage());
        }
    }

    /** Closes the socket (does nothing when not open); connect opens a new one. */
    public BluetoothConnection disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        socket = null;
        outputStream = null;
        return this;
    }

    /** Sends bytes to the connected printer (used by EscPosPrinter). */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (outputStream == null) throw new EscPosConnectionException("Not connected to the Bluetooth device");
        try {
            // Unlike the real library, where write only appends to a buffer that a later send()
            // pushes to the printer, this stub writes and flushes at once.
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to send data to the Bluetooth device: " + e.getMessage());
        }
    }
}
