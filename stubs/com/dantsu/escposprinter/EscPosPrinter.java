// Stand-in for DantSu's ESC/POS thermal printer library: prints the app's formatted text
// ([L]/[C]/[R] alignment, <b> bold) as plain ESC/POS bytes over a Bluetooth RFCOMM (SPP) socket.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints formatted text. Each line (ended by "\n") is laid out to the characters-per-line width:
 * "[L]", "[C]" and "[R]" start left, centred and right-aligned parts (text before any of them is
 * left-aligned; several parts on one line make columns), and "&lt;b&gt;" / "&lt;/b&gt;" switch bold
 * on and off. Lines longer than the width are sent whole (the printer wraps them). Text is sent
 * as ASCII, other characters as '?'. A print starts with ESC @ (initialise), sends LF after
 * each line, and ends with a paper feed and a cut.
 */
public class EscPosPrinter {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    private static final byte[] INIT = {ESC, '@'};
    private static final byte[] BOLD_ON = {ESC, 'E', 1};
    private static final byte[] BOLD_OFF = {ESC, 'E', 0};
    private static final byte[] FEED_4_LINES = {ESC, 'd', 4};
    private static final byte[] PARTIAL_CUT = {GS, 'V', 1};

    private static final Pattern ALIGN_TAG = Pattern.compile("\\[([LCR])\\]");

    private final BluetoothConnection connection;
    private final int printerNbrCharactersPerLine;

    /**
     * Connects the printer's connection if it is not connected yet. The resolution and paper
     * width matter only for images, which this stand-in does not print.
     */
    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine) throws EscPosConnectionException {
        if (printerNbrCharactersPerLine <= 0) {
            throw new IllegalArgumentException("characters per line must be positive: " + printerNbrCharactersPerLine);
        }
        this.connection = connection.connect();
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public void printFormattedText(String text) throws EscPosConnectionException {
        // The real printFormattedText also declares parser, encoding and barcode exceptions and
        // does not cut the paper, since the library has separate "AndCut" methods for that; this
        // stub throws only connection errors and always feeds and cuts.
        connection.write(toEscPos(text, printerNbrCharactersPerLine));
    }

    /** The ESC/POS bytes printing text at that line width. */
    static byte[] toEscPos(String text, int charactersPerLine) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(INIT);
        String[] lines = text.replace("\r", "").split("\n", -1);
        int count = lines.length;
        if (count > 0 && lines[count - 1].isEmpty()) count--; // text ending in "\n"
        for (int i = 0; i < count; i++) {
            writeText(out, layoutLine(lines[i], charactersPerLine));
            out.write(LF);
        }
        out.writeBytes(FEED_4_LINES);
        out.writeBytes(PARTIAL_CUT);
        return out.toByteArray();
    }

    /** The line with its left, centred and right parts placed on the width (bold tags kept). */
    static String layoutLine(String line, int width) {
        StringBuilder[] parts = {new StringBuilder(), new StringBuilder(), new StringBuilder()}; // L, C, R
        int current = 0;
        int from = 0;
        Matcher m = ALIGN_TAG.matcher(line);
        while (m.find()) {
            parts[current].append(line, from, m.start());
            current = "LCR".indexOf(m.group(1).charAt(0));
            from = m.end();
        }
        parts[current].append(line.substring(from));

        String left = parts[0].toString();
        String centre = parts[1].toString();
        String right = parts[2].toString();
        int leftLen = visibleLength(left);
        int centreLen = visibleLength(centre);
        int rightLen = visibleLength(right);

        int centreStart = centreLen == 0 ? leftLen : placeAfter(leftLen, (width - centreLen) / 2);
        int centreEnd = centreStart + centreLen;
        int rightStart = rightLen == 0 ? centreEnd : placeAfter(centreEnd, width - rightLen);

        return left + spaces(centreStart - leftLen) + centre + spaces(rightStart - centreEnd) + right;
    }

    /** The wanted column, or one space after what is already there if that would overlap. */
    private static int placeAfter(int used, int wanted) {
        if (wanted >= used) return wanted;
        return used == 0 ? 0 : used + 1;
    }

    private static int visibleLength(String s) {
        return s.replace("<b>", "").replace("</b>", "").length();
    }

    private static String spaces(int n) {
        return " ".repeat(Math.max(0, n));
    }

    private static void writeText(ByteArrayOutputStream out, String s) {
        int i = 0;
        while (i < s.length()) {
            // Only <b> and </b> are read as tags here; the other tags the real library handles,
            // such as <u>, <font>, <img>, <barcode> or <qrcode>, are sent as literal text.
            if (s.startsWith("<b>", i)) {
                out.writeBytes(BOLD_ON);
                i += 3;
            } else if (s.startsWith("</b>", i)) {
                out.writeBytes(BOLD_OFF);
                i += 4;
            } else {
                int cp = s.codePointAt(i);
                // The real library encodes text with the printer's character set; here every
                // character at or above 0x80 is sent as '?'.
                out.write(cp < 0x80 ? cp : '?');
                i += Character.charCount(cp);
            }
        }
    }
}
