// Stand-in for DantSu's ESC/POS thermal printer library: prints the app's formatted text
// ([L]/[C]/[R] alignment, <b> bold) as plain ESC/POS bytes over a Bluetooth RFCOMM (SPP) socket.
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
