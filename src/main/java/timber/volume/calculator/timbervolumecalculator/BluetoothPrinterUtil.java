/*
 * Builds a plain-ASCII, fixed-width timber report and sends it to a Bluetooth receipt printer
 * through the ESC/POS printer library. printTimberList checks Bluetooth permissions, shows a
 * progress dialog and posts a job. That job loads the saved printer settings, connects to the
 * printer whose name matches them, sizes the line from paper width and resolution, and prints.
 * generateReport assembles the text from top to bottom: header blocks, a per-item table, a
 * classification table, a price summary and signature lines. Each table row is padded to the same
 * characters-per-line count that the printer object is built with. User and resource text goes
 * through toASCII first, so accented, Cyrillic and a few other letters reach the printer as Latin
 * ASCII.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.icu.util.Currency;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import ru.homyakin.iuliia.Schemas;
import ru.homyakin.iuliia.Translator;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.Report.ReportCalculator;
import timber.volume.calculator.timbervolumecalculator.Report.ReportHeader;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

/**
 * One instance is bound to the main activity. It supplies the resources for every string, hosts
 * the permission requests and dialogs, and provides the analytics logger used while printing.
 */
public class BluetoothPrinterUtil {
    MainActivity mActivity;

    public BluetoothPrinterUtil(MainActivity mainActivity) {
        mActivity = mainActivity;
    }

    /**
     * Inputs of one print job, filled by the caller before printTimberList. printerConfig is
     * overwritten inside the job with the identified printer, so a value set by the caller is not
     * used.
     */
    class PrintData {
        public PrinterConfig printerConfig;
        public TimberList timberList;
        public VolumeCalculator volumeCalculator;
        public VolumeCalculator.CalculationType calculationType;
        public PricesList pricesList;
        /**
         * Either price flag turns on the price columns, the price summary and the signature lines.
         * isPricesOnAssortiment is also passed on to classifyList.
         */
        public boolean isPricesOnAssortiment = false;
        public boolean isPricesOnSpeciesQuality = false;
        /**
         * Printed in bold above the document number, and only when not empty.
         */
        public String packetName = "";
        /**
         * Defaults to true, which replaces item volumes, totals, price totals and the tax amount
         * with *** and adds the demo banner.
         */
        public boolean isDemo = true;
    }

    /**
     * Printer geometry handed to the ESC/POS printer. These defaults are what identifyPrinter
     * returns when a permission is missing: 80 mm at 203 dpi gives 80 * 203 / 25.4 / 13.3 = 48.07,
     * which truncates to the default 48 characters.
     */
    class PrinterConfig {
        public BluetoothConnection connection;
        String printerName = "Uknown printer";
        int printerDpi = 203;
        float printerWidthMM = 80.0f;
        int printerNbrCharactersPerLine = 48;
    }

    /**
     * Any value other than CENTER or RIGHT pads on the right, the same as LEFT.
     */
    enum Alignment {LEFT, CENTER, RIGHT}

    /**
     * Character widths of the item table. Description or volume is computed as the remainder, so
     * the columns always add up to printerNbrCharactersPerLine and each row fills exactly one
     * printed line.
     */
    class ColumnsWidth {
        int description = 0;
        int length = 0;
        int diameter = 0;
        int count = 3;
        int volume = 7;
        int width = 0;
        int thickness = 0;

        boolean isAnyDescription = true;
        int printerNbrCharactersPerLine = 48;
        VolumeCalculator.CalculationType calculationType;

        /**
         * With a description column, the numeric columns keep fixed widths and description takes
         * the rest: at 48 characters that is 48-5-6-3-7 = 27 for logs and 48-5-6-6-4-7 = 20 for
         * sawn wood. Without one, the numeric columns are scaled from those fixed widths, whose
         * sums are 21 for logs and 27 for sawn wood, and volume absorbs the remainder.
         */
        ColumnsWidth(int printerNbrCharactersPerLine, VolumeCalculator.CalculationType calculationType, boolean isAnyDescription) {
            this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
            this.isAnyDescription = isAnyDescription;
            this.calculationType = calculationType;

            if (isAnyDescription == true) {
                if (calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
                    length = 5;
                    width = 6;
                    thickness = 6;
                    count = 4;
                    volume = 7;
                    description = printerNbrCharactersPerLine - length - width - thickness - count - volume;
                } else {
                    length = 5;
                    diameter = 6;
                    count = 3;
                    volume = 7;
                    description = printerNbrCharactersPerLine - length - diameter - count - volume;
                }
            } else {
                description = 0;
                if (calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
                    // At 48 characters: length (int)(240/27.0) = 8, width and thickness
                    // (int)(288/27.0) = 10, count (int)(144/27.0) = 5, and volume 48-8-10-10-5 =
                    // 15. All truncation losses land in volume.
                    length = (int) (5.0f * printerNbrCharactersPerLine / 27.0f);
                    width = (int) (6.0f * printerNbrCharactersPerLine / 27.0f);
                    thickness = width;
                    count = (int) (3.0f * printerNbrCharactersPerLine / 27.0f);
                    volume = printerNbrCharactersPerLine - length - width - thickness - count;
                } else {
                    // At 48 characters: length (int)(240/21.0) = 11, diameter (int)(288/21.0) =
                    // 13, count (int)(144/21.0) = 6, and volume 48-11-13-6 = 18.
                    length = (int) (5.0f * printerNbrCharactersPerLine / 21.0f);
                    diameter = (int) (6.0f * printerNbrCharactersPerLine / 21.0f);
                    count = (int) (3.0f * printerNbrCharactersPerLine / 21.0f);
                    volume = printerNbrCharactersPerLine - length - diameter - count;
                }
            }
        }
    }

    /**
     * Character widths of the classification table. As in ColumnsWidth, description is the
     * remainder, so a row fills one printed line.
     */
    class ClassColumnsWidth {
        int description = 0;
        int count = 4;
        int quantity = 8;
        int pricePerUnit = 9;
        int price = 10;

        boolean isAnyDescription = true;
        int printerNbrCharactersPerLine = 48;

        ClassColumnsWidth(int printerNbrCharactersPerLine, boolean isAnyDescription,
                          VolumeCalculator volumeCalculator, boolean isPrice) {
            // With prices, the price-per-unit column grows by the length of the cubic unit string
            // beyond two characters, since its sub-heading prints currency over unit. With a
            // two-character unit at 48 characters, description is 48-4-8-9-10 = 17. Without
            // prices, both price columns are zero wide and vanish, leaving 48-4-8 = 36 for
            // description.
            if (isPrice) {
                this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
                this.isAnyDescription = isAnyDescription;
                pricePerUnit += volumeCalculator.cubicUnitsAsciiStr().length() - 2;
                description = printerNbrCharactersPerLine - count - quantity - pricePerUnit - price;
            } else {
                this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
                this.isAnyDescription = isAnyDescription;
                pricePerUnit = 0;
                price = 0;
                description = printerNbrCharactersPerLine - count - quantity;
            }
        }
    }

    /**
     * True when any item in the list carries one of six optional attributes. The result decides
     * whether ColumnsWidth reserves a description column, whether the unit sub-heading is printed,
     * and whether units are appended to each value instead.
     */
    boolean isDescriptionColumn(TimberList timberItems) {
        Boolean isAnyTimberAssortiment = timberItems.isAnyTreeAssortiment();
        Boolean isAnyTimberSpecies = timberItems.isAnyTreeSpecies();
        Boolean isAnyTimberQuality = timberItems.isAnyTreeQuality();
        Boolean isAnyTag = timberItems.isAnyTag();
        Boolean isAnyComment = timberItems.isAnyComment();
        Boolean isAnyVolumeRemovalRelative = timberItems.isAnyVolumeRemovalRelative();

        return isAnyTimberAssortiment || isAnyTimberSpecies || isAnyTimberQuality
                || isAnyTag || isAnyComment || isAnyVolumeRemovalRelative;
    }

    public
    static String removeAccents(String text) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex drops
        // the marks, so "é" becomes "e". Letters without a decomposition pass through unchanged.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Returns true at the first character in the Cyrillic Unicode block. An empty string returns
     * false.
     */
    public static boolean isCyrrilic(String val) {
        for (int i = 0; i < val.length(); i++) {
            if (Character.UnicodeBlock.of(val.charAt(i)).equals(Character.UnicodeBlock.CYRILLIC)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one string resource in English whatever the app locale. It copies the current
     * configuration, sets the locale to en, and resolves the resource through a context built from
     * that copy.
     */
    public static String getEnglishString(Context context, int res_id) {
        Locale locale = new Locale("en");
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        Context local_context = null;
        // A separate English configuration context is created and the caller's resources stay
        // untouched. From API 24 the locale list is set as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
            local_context = context.createConfigurationContext(config);
        } else {
            local_context = context.createConfigurationContext(config);
        }
        return local_context.getResources().getString(res_id);
    }

    public String getEnglishString(int res_id) {
        return getEnglishString(mActivity, res_id);
    }

    /**
     * Returns the language code of the context's resource configuration, such as "el" or "de".
     */
    static String getLanguage(Context context) {
        String currentLanguage = Locale.getDefault().getLanguage();
        currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
        return currentLanguage;
    }

    /**
     * For Greek, Hindi, Japanese, Korean and Chinese the English text is used. toASCII(String)
     * only strips accents and transliterates Cyrillic, so it would leave those scripts non-Latin.
     * Other languages are converted from their own resource.
     */
    public static String toASCII(Context context, int res_id) {
        String currentLanguage = getLanguage(context);

        if (currentLanguage.equals("el") || currentLanguage.equals("hi") || currentLanguage.equals("ja") ||
                currentLanguage.equals("ko") || currentLanguage.equals("zh"))
        {
            // Get English String
            return getEnglishString(context, res_id);
        } else {
            String str = context.getResources().getString(res_id);
            return toASCII(str);
        }
    }

    /**
     * Instance shorthand that uses the bound activity as the context.
     */
    public String toASCII(int res_id) {
        return toASCII(mActivity, res_id);
    }

    /**
     * Accents are removed first. Then any Cyrillic text is transliterated with the ICAO Doc 9303
     * schema of the iuliia library. Last, a few letters that NFD does not split, such as Đ, ł and
     * ı, are mapped by hand.
     */
    public static String toASCII(String string) {
        string = removeAccents(string);

        if (isCyrrilic(string)) {
            Translator translator = new Translator(Schemas.ICAO_DOC_9303);
            string = translator.translate(string);
        }

        string = string.replaceAll("Đ", "D").replaceAll("đ", "d").replaceAll("ł", "l").replaceAll("Ł", "L")
                .replaceAll("ı", "i").replaceAll("İ", "I");
        return string;
    }

    /**
     * Length of the longest of three strings, used to size the label column of the price summary.
     */
    static int maxLength(String a, String b, String c) {
        int m = a.length();
        if (b.length() > m) m = b.length();
        if (c.length() > m) m = c.length();
        return m;
    }

    /**
     * Fills a PrinterConfig from the saved settings once a connection exists. If a permission is
     * missing, it requests it and returns early with only the connection set, so the job then
     * prints with the PrinterConfig defaults.
     */
    PrinterConfig identifyPrinter(BluetoothConnection printerConnection,
                                  BtPrintersSettings btPrinters) {
        PrinterConfig printerConfig = new PrinterConfig();
        printerConfig.connection = printerConnection;

        // Below API 31 (Android 12) the legacy BLUETOOTH and BLUETOOTH_ADMIN permissions are
        // checked; from API 31, BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked. Only one
        // permission is requested per call, and the grant result arrives later through the
        // activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH}, MainActivity.PERMISSION_BLUETOOTH);
                return printerConfig;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, MainActivity.PERMISSION_BLUETOOTH_ADMIN);
                return printerConfig;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, MainActivity.PERMISSION_BLUETOOTH_CONNECT);
                return printerConfig;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, MainActivity.PERMISSION_BLUETOOTH_SCAN);
                return printerConfig;
            }
        }

        // Reading the device name needs the Bluetooth permissions checked above.
        printerConfig.printerName = printerConnection.getDevice().getName();
        printerConfig.printerDpi = btPrinters.reportPrinterResolution;
        printerConfig.printerWidthMM = btPrinters.reportPrinterPaperWidth;
        // Characters per line come from the paper width in dots: 80 mm * 203 dpi / 25.4 = 639.4
        // dots, divided by 13.3 gives 48.07, and the int cast truncates this to 48. The same count
        // is given to EscPosPrinter and to every layout width in generateReport.
        printerConfig.printerNbrCharactersPerLine = (int) (btPrinters.reportPrinterPaperWidth * btPrinters.reportPrinterResolution / 25.4f / 13.3);
        return printerConfig;
    }

    /**
     * Pads str with spaces to length. A str that is already longer is returned as is, and a length
     * of zero or less yields "", which is how zero-width columns disappear. CENTER puts the odd
     * space on the left: "abc" in 6 gets ceil(3/2) = 2 spaces before and 1 after.
     */
    String updateStringWithEmptySpaces(String str, int length, Alignment alignment) {
        if (length <= 0) {
            return "";
        }

        String outStr = str;
        if (alignment == Alignment.CENTER) {
            int nbrLeft = (int) Math.ceil((length - str.length()) / 2.0);
            for (int k = 0; k < nbrLeft; ++k) {
                outStr = " " + outStr;
            }
            while (outStr.length() < length) {
                outStr = outStr + " ";
            }
        } else if (alignment == Alignment.RIGHT) {
            for (int k = 0; k < length - str.length(); ++k) {
                outStr = " " + outStr;
            }
        } else {
            for (int k = 0; k < length - str.length(); ++k) {
                outStr = outStr + " ";
            }
        }
        return outStr;
    }

    /**
     * Text of length or more characters keeps length - 2 characters plus a dot, so one column of
     * space stays free. For example, "Length" in 5 becomes "Len." and then " Len." when
     * right-aligned. Text of up to length - 1 characters is only padded, and a length of zero or
     * less gives "".
     */
    String updateStringWithEmptySpacesAndShorten(String str, int length, Alignment alignment) {
        String outStr = str;

        if (length > 0 && outStr.length() > length - 1) // 1 for the dot
        {
            outStr = outStr.substring(0, length - 2); // 2 for space and dot
            outStr += ".";
        }
        return updateStringWithEmptySpaces(outStr, length, alignment);
    }

    /**
     * Keeps length - 1 characters plus a dot and adds no padding, so a cut result is exactly
     * length long: "Price" at 3 becomes "Pr.".
     */
    String shortenText_noEmptySpaces(String str, int length) {
        String outStr = str;
        if (length > 0 && outStr.length() > length - 1) // 1 for the dot
        {
            outStr = outStr.substring(0, length - 1);
            outStr += ".";
        }
        return outStr;
    }

    /**
     * Builds the bold column-title row. Every title goes through the shortening helper so it never
     * spills past its column, and a description width of zero removes that title entirely.
     */
    String generateHeadingRow(ColumnsWidth cW) {
        String line = "";
        if (cW.calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
            line += "<b>";
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.description), cW.description, Alignment.LEFT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.length), cW.length, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.width), cW.width, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.thickness), cW.thickness, Alignment.RIGHT);
            // The count column is headed by a literal x.
            line += updateStringWithEmptySpacesAndShorten("x", cW.count, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.volume), cW.volume, Alignment.RIGHT);
            line += "</b>";
        } else {
            line += "<b>";
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.description), cW.description, Alignment.LEFT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.length), cW.length, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.diameter), cW.diameter, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten("x", cW.count, Alignment.RIGHT);
            line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.volume), cW.volume, Alignment.RIGHT);
            line += "</b>";
        }
        return line;
    }

    /**
     * Unit row under the headings, printed only when there is a description column; without one,
     * generateRow appends the units to each value instead. The width column shows
     * diameterUnitsAscii, as generateRow does for width values.
     */
    String generateSubHeadingRow(ColumnsWidth cW, VolumeCalculator volumeCalculator) {
        String line = "";
        if (cW.calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
            line += "<b>";
            line += updateStringWithEmptySpaces("", cW.description, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.lengthUnitsAscii() + ")", cW.length, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.diameterUnitsAscii() + ")", cW.width, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.thicknessUnitsAscii() + ")", cW.thickness, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("", cW.count, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.cubicUnitsAsciiStr() + ")", cW.volume, Alignment.RIGHT);
            line += "</b>";
        } else {
            line += "<b>";
            line += updateStringWithEmptySpaces("", cW.description, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.lengthUnitsAscii() + ")", cW.length, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.diameterUnitsAscii() + ")", cW.diameter, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("", cW.count, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("(" + volumeCalculator.cubicUnitsAsciiStr() + ")", cW.volume, Alignment.RIGHT);
            line += "</b>";
        }
        return line;
    }

    /**
     * Splits on a single char without a regex and keeps empty pieces: "a  b" split on ' ' gives
     * ["a", "", "b"], and an empty string gives [""]. The result is never empty.
     */
    static public ArrayList<String> splitString(String str, char delimiter) {
        ArrayList<String> splittedStrings = new ArrayList<String>();
        int idx = 0;
        int idStart = 0;
        while ((idx = str.indexOf(delimiter, idx)) != -1) {
            splittedStrings.add(str.substring(idStart, idx));
            idx += 1;
            idStart = idx;
        }
        splittedStrings.add(str.substring(idStart));
        return splittedStrings;
    }

    /**
     * Word-wraps text to width by greedy filling. Newlines become ordinary word breaks rather than
     * forced line breaks, and a word longer than width is not split. The returned list always has
     * at least one entry, which generateRow and generateClassRow rely on when they read its last
     * element. With width 10, "aa bbb cccc dd" gives ["aa bbb", "cccc dd"].
     */
    static public ArrayList<String> breakTextToLines(String text, int width) {
        ArrayList<String> outputStrings = new ArrayList<String>();
        ArrayList<String> separateTextToWords = new ArrayList<String>();
        ArrayList<String> lines = splitString(text, '\n');
        for (String line : lines) {
            ArrayList<String> words = splitString(line, ' ');
            separateTextToWords.addAll(words);
        }
        if (width <= 0) {
            outputStrings.add("");
            return outputStrings;
        }

        StringBuilder currentLine = new StringBuilder();
        for (String word : separateTextToWords) {
            // The + 1 counts the joining space, so the line is flushed as soon as the next word
            // would push it past width.
            if (currentLine.length() + word.length() + 1 > width) {
                outputStrings.add(currentLine.toString());
                currentLine.setLength(0);
            }
            if (currentLine.length() > 0) {
                currentLine.append(" ");
            }
            currentLine.append(word);
        }
        // The last, possibly empty, line is always added, so an empty text gives [""].
        outputStrings.add(currentLine.toString());

        return outputStrings;
    }

    /**
     * Joins the item's optional attributes into one text and wraps it to the description width.
     * The removal percentage comes first as " -N%", then tag, assortiment, species, quality and
     * comment, each after a space.
     */
    ArrayList<String> generateDescriptionRows(TimberItem timberItem, int width) {
        String description = "";
        if (!timberItem.m_volumeRemovalRelative.isEmpty()) {
            description += " -" + toASCII(timberItem.m_volumeRemovalRelative) + "%";
        }

        if (!timberItem.m_tag.isEmpty()) description += " " + toASCII(timberItem.m_tag);
        if (!timberItem.m_assortiment.isEmpty()) description += " " + toASCII(timberItem.m_assortiment);
        if (!timberItem.m_species.isEmpty()) description += " " + toASCII(timberItem.m_species);
        if (!timberItem.m_quality.isEmpty()) description += " " + toASCII(timberItem.m_quality);
        if (!timberItem.m_comment.isEmpty()) description += " " + toASCII(timberItem.m_comment);

        // Every part starts with a space, so only the first one needs trimming.
        if (!description.isEmpty() && description.charAt(0) == ' ')
            description = description.substring(1);

        return breakTextToLines(description, width);
    }

    /**
     * Builds one item row. Description lines before the last are padded to the full line and end
     * in a newline, so they print on their own. The last line shares its printed line with the
     * numeric columns. Without a description column the units are appended to every value, because
     * no unit sub-heading is printed then.
     */
    String generateRow(ColumnsWidth cW, TimberItem timberItem, VolumeCalculator volumeCalculator,
                       boolean isDemo) {
        String line = "";

        if (cW.calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
            ArrayList<String> descriptionLines = generateDescriptionRows(timberItem, cW.description);
            String description = "";
            int desciprionIndex = 0;
            // The loop stops one short of the end, so desciprionIndex afterwards points at the
            // last line used below.
            for (desciprionIndex = 0; desciprionIndex < descriptionLines.size() - 1; ++desciprionIndex) {
                description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.printerNbrCharactersPerLine, Alignment.LEFT);
                description += "\n";
            }
            description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.description, Alignment.LEFT);

            line = description;
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? timberItem.m_length : timberItem.m_length + " " + volumeCalculator.lengthUnitsAscii(), cW.length, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? timberItem.m_width : timberItem.m_width + " " + volumeCalculator.diameterUnitsAscii(), cW.width, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? timberItem.m_thickness : timberItem.m_thickness + " " + volumeCalculator.thicknessUnitsAscii(), cW.thickness, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(String.valueOf(timberItem.m_count), cW.count, Alignment.RIGHT);
            // In demo mode the volume is masked as ***, and units are still appended when there is
            // no description column.
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? (isDemo ? "***" : timberItem.m_volume) : (isDemo ? "***" : timberItem.m_volume) + " " + volumeCalculator.cubicUnitsAsciiStr(), cW.volume, Alignment.RIGHT);
        } else {
            ArrayList<String> descriptionLines = generateDescriptionRows(timberItem, cW.description);
            String description = "";
            int desciprionIndex = 0;
            for (desciprionIndex = 0; desciprionIndex < descriptionLines.size() - 1; ++desciprionIndex) {
                description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.printerNbrCharactersPerLine, Alignment.LEFT);
                description += "\n";
            }
            description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.description, Alignment.LEFT);

            line = description;
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? timberItem.m_length : timberItem.m_length + " " + volumeCalculator.lengthUnitsAscii(), cW.length, Alignment.RIGHT);
            // Diameter shows bark after a dash when bark is set; for example, 30 with bark 2
            // prints as 30-2.
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? (timberItem.m_diameter + (timberItem.m_bark.isEmpty() ? "" : "-" + timberItem.m_bark)) : (timberItem.m_diameter + (timberItem.m_bark.isEmpty() ? "" : "-" + timberItem.m_bark)) + " " + volumeCalculator.diameterUnitsAscii(), cW.diameter, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(String.valueOf(timberItem.m_count), cW.count, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? (isDemo ? "***" : timberItem.m_volume) : (isDemo ? "***" : timberItem.m_volume) + " " + volumeCalculator.cubicUnitsAsciiStr(), cW.volume, Alignment.RIGHT);
        }
        return line;
    }

    /**
     * Bold total row under the item table. It moves one character from the length column to the
     * count column, so the total count has room for one more digit while the row still fills the
     * line.
     */
    String generateFooterRow(ColumnsWidth cW, ReportCalculator.Classification classification,
                             VolumeCalculator volumeCalculator, boolean isDemo) {
        String line = "";
        if (cW.calculationType == VolumeCalculator.CalculationType.Sawn_wood) {
            line += "<b>";
            line += updateStringWithEmptySpaces("", cW.description, Alignment.LEFT);
            line += updateStringWithEmptySpaces("", cW.length - 1, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("", cW.width, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("", cW.thickness, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(String.valueOf(classification.count), cW.count + 1, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? (isDemo ? "***" : classification.volumeStr) : (isDemo ? "***" : classification.volumeStr) + " " + volumeCalculator.cubicUnitsAsciiStr(), cW.volume, Alignment.RIGHT);
            line += "</b>";
        } else {
            line += "<b>";
            line += updateStringWithEmptySpaces("", cW.description, Alignment.LEFT);
            line += updateStringWithEmptySpaces("", cW.length - 1, Alignment.RIGHT);
            line += updateStringWithEmptySpaces("", cW.diameter, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(String.valueOf(classification.count), cW.count + 1, Alignment.RIGHT);
            line += updateStringWithEmptySpaces(cW.isAnyDescription ? (isDemo ? "***" : classification.volumeStr) : (isDemo ? "***" : classification.volumeStr) + " " + volumeCalculator.cubicUnitsAsciiStr(), cW.volume, Alignment.RIGHT);
            line += "</b>";
        }
        return line;
    }

    /**
     * From API 24 the input is looked up among ICU's available currencies by symbol and replaced
     * by its ISO code; for example, "€" becomes "EUR". When several currencies share a symbol, the
     * first match in the set's iteration order wins. Below API 24, or when no symbol matches, the
     * text is returned unchanged.
     */
    String currencyToASCII(String currency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Set<Currency> currencies = Currency.getAvailableCurrencies();
            for (Iterator<Currency> iterator = currencies.iterator(); iterator.hasNext(); ) {
                Currency c = iterator.next();
                if (c.getSymbol().equals(currency)) {
                    currency = c.getCurrencyCode();
                    break;
                }
            }
        }
        return currency;
    }

    /**
     * Bold titles of the classification table. The price-per-unit title is two three-character
     * abbreviations around a slash, such as "Pr./Vo.", so it is at most seven characters wide.
     */
    String generateClassHeadingRow(ClassColumnsWidth cW, VolumeCalculator volumeCalculator, PricesList pricesList) {
        String line = "";
        line += "<b>";
        line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.classification), cW.description, Alignment.LEFT);
        line += updateStringWithEmptySpacesAndShorten("x", cW.count, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.volume), cW.quantity, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(shortenText_noEmptySpaces(toASCII(R.string.Price), 3) + "/" + shortenText_noEmptySpaces(toASCII(R.string.volume), 3), cW.pricePerUnit, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(toASCII(R.string.priceShort), cW.price, Alignment.RIGHT);
        line += "</b>";
        return line;
    }

    /**
     * Unit row of the classification table: volume units, then currency per volume unit, then
     * currency. The currency is reduced to its code by currencyToASCII.
     */
    String generateClassSubHeadingRow(ClassColumnsWidth cW, VolumeCalculator volumeCalculator, PricesList pricesList) {
        String line = "";
        line += "<b>";
        line += updateStringWithEmptySpacesAndShorten("", cW.description, Alignment.LEFT);
        line += updateStringWithEmptySpacesAndShorten("", cW.count, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten("(" + volumeCalculator.cubicUnitsAsciiStr() + ")", cW.quantity, Alignment.RIGHT);

        String currency = currencyToASCII(pricesList.m_currency);
        line += updateStringWithEmptySpacesAndShorten("(" + currency + "/" + volumeCalculator.cubicUnitsAsciiStr() + ")", cW.pricePerUnit, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten("(" + currency + ")", cW.price, Alignment.RIGHT);
        line += "</b>";
        return line;
    }

    /**
     * Joins assortiment, species and quality with single spaces, adding a separator only after
     * something is already present, then wraps the result to width.
     */
    ArrayList<String> generateDescriptionRows(ReportCalculator.ClassificationType classificationType, int width) {
        String description = "";
        if (!classificationType.assortiment.isEmpty()) description += toASCII(classificationType.assortiment);
        if (!classificationType.species.isEmpty()) description += (description.isEmpty() ? "" : " ") + toASCII(classificationType.species);
        if (!classificationType.quality.isEmpty()) description += (description.isEmpty() ? "" : " ") + toASCII(classificationType.quality);
        return breakTextToLines(description, width);
    }

    /**
     * One classification row. The multi-line description works as in generateRow, and volume and
     * price are masked in demo mode.
     */
    String generateClassRow(ClassColumnsWidth cW, ReportCalculator.Classification classification, boolean isDemo) {
        String line = "";

        ArrayList<String> descriptionLines = generateDescriptionRows(classification.classificationType, cW.description);
        String description = "";
        int desciprionIndex = 0;
        for (desciprionIndex = 0; desciprionIndex < descriptionLines.size() - 1; ++desciprionIndex) {
            description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.printerNbrCharactersPerLine, Alignment.LEFT);
            description += "\n";
        }
        description += updateStringWithEmptySpaces(descriptionLines.get(desciprionIndex), cW.description, Alignment.LEFT);

        line = description;
        line += updateStringWithEmptySpacesAndShorten(String.valueOf(classification.count), cW.count, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(isDemo ? "***" : classification.volumeStr, cW.quantity, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(classification.pricePerUnit, cW.pricePerUnit, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(isDemo ? "***" : classification.priceStr, cW.price, Alignment.RIGHT);
        return line;
    }

    /**
     * Bold total line of the classification table, with the price-per-unit column left blank.
     */
    String generateClassFooterRow(ClassColumnsWidth cW, ReportCalculator.Classification classification, boolean isDemo) {
        String line = "";
        line += "<b>";
        line += updateStringWithEmptySpacesAndShorten("", cW.description, Alignment.LEFT);
        line += updateStringWithEmptySpacesAndShorten(String.valueOf(classification.count), cW.count, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(isDemo ? "***" : classification.volumeStr, cW.quantity, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten("", cW.pricePerUnit, Alignment.RIGHT);
        line += updateStringWithEmptySpacesAndShorten(isDemo ? "***" : classification.priceStr, cW.price, Alignment.RIGHT);
        line += "</b>";
        return line;
    }

    String generateRowOf(String characterStr, int count) {
        String line = "";
        for (int k = 0; k < count; ++k) {
            line += characterStr;
        }
        return line;
    }
    /**
     * Full-width rule; at 48 characters this is 48 copies of characterStr.
     */
    String generateLineOfChars(ColumnsWidth cW, String characterStr) {
        String line = "";
        for (int k = 0; k < cW.printerNbrCharactersPerLine; ++k) {
            line += characterStr;
        }
        return line;
    }

    String generateLineOfChars(int lineLength, String characterStr) {
        String line = "";
        for (int k = 0; k < lineLength; ++k) {
            line += characterStr;
        }
        return line;
    }

    /**
     * Returns the bold packet name followed by a blank line, or nothing when the name is empty.
     */
    String generatePacketNameText(String packetName, int printerNbrCharactersPerLine) {
        if (packetName.isEmpty()) return "";
        String text = "<b>";
        text += toASCII(packetName);
        text += "</b>";
        text += "\n\n";
        return text;
    }

    /**
     * Joins company name and info with ", " and wraps them to the line, ending each line with a
     * newline. Unlike the other header blocks it has no label and no trailing blank line, and
     * empty input gives "".
     */
    String generateCompanyInfoText(ReportHeader rpHeader, int charactersCount) {
        String companyInfo = "";
        if (!rpHeader.company.isEmpty()) companyInfo += rpHeader.company;
        if (!rpHeader.companyInfo.isEmpty()) {
            if (!rpHeader.company.isEmpty()) companyInfo += ", ";
            companyInfo += rpHeader.companyInfo;
        }
        String asciiStr = toASCII(companyInfo);
        String companyInfoText = "";
        if (!asciiStr.isEmpty()) {
            ArrayList<String> lines = breakTextToLines(asciiStr, charactersCount);
            for (String line : lines) {
                companyInfoText += line;
                companyInfoText += "\n";
            }
        }
        return companyInfoText;
    }

    /**
     * Customer block: name and info are joined with ", " and wrapped, a bold label line is put in
     * front, and a blank line follows. Returns nothing when both fields are empty.
     */
    String generateCustomerInfoText(ReportHeader rpHeader, int charactersCount) {
        String customerInfo = "";
        if (!rpHeader.customer.isEmpty()) customerInfo += rpHeader.customer;
        if (!rpHeader.customerInfo.isEmpty()) {
            if (!rpHeader.customer.isEmpty()) customerInfo += ", ";
            customerInfo += rpHeader.customerInfo;
        }
        if (customerInfo.isEmpty()) return "";
        String infoText = "";

        ArrayList<String> lines = breakTextToLines(toASCII(customerInfo), charactersCount);
        for (String line : lines) {
            infoText += line;
            infoText += "\n";
        }
        infoText = "<b>" + toASCII(R.string.Customer) + ":</b>" + "\n" + infoText;
        infoText += "\n";

        return infoText;
    }

    /**
     * Same layout as the customer block, built from the loading location fields.
     */
    String generateLocationInfoText(ReportHeader rpHeader, int charactersCount) {
        String locationInfo = "";
        if (!rpHeader.m_loadingLocation.isEmpty()) locationInfo += rpHeader.m_loadingLocation;
        if (!rpHeader.loadingLocationInfo.isEmpty()) {
            if (!rpHeader.m_loadingLocation.isEmpty()) locationInfo += ", ";
            locationInfo += rpHeader.loadingLocationInfo;
        }
        if(locationInfo.isEmpty()) return "";
        String infoText = "";
        ArrayList<String> lines = breakTextToLines(toASCII(locationInfo), charactersCount);
        for (String line : lines) {
            infoText += line;
            infoText += "\n";
        }
        infoText = "<b>" + toASCII(R.string.LoadingLocation) + ":</b>" + "\n" + infoText;
        infoText += "\n";

        return infoText;
    }

    /**
     * Same layout as the customer block, built from the driver fields.
     */
    String generateDriverInfoText(ReportHeader rpHeader, int charactersCount) {
        String driverInfo = "";
        if (!rpHeader.m_driver.isEmpty()) driverInfo += rpHeader.m_driver;
        if (!rpHeader.m_driverInfo.isEmpty()) {
            if (!rpHeader.m_driver.isEmpty()) driverInfo += ", ";
            driverInfo += rpHeader.m_driverInfo;
        }
        if(driverInfo.isEmpty()) return "";
        String infoText = "";
        ArrayList<String> lines = breakTextToLines(toASCII(driverInfo), charactersCount);
        for (String line : lines) {
            infoText += line;
            infoText += "\n";
        }
        infoText = "<b>" + toASCII(R.string.Driver) + ":</b>" + "\n" + infoText;
        infoText += "\n";

        return infoText;
    }

    /**
     * Same layout as the customer block, built from the timber origin fields.
     */
    String generateTimberOriginInfoText(ReportHeader rpHeader, int charactersCount) {
        String timberOriginInfo = "";
        if (!rpHeader.m_timberOrigin.isEmpty()) timberOriginInfo += rpHeader.m_timberOrigin;
        if (!rpHeader.m_timberOriginInfo.isEmpty()) {
            if (!rpHeader.m_timberOrigin.isEmpty()) timberOriginInfo += ", ";
            timberOriginInfo += rpHeader.m_timberOriginInfo;
        }
        if(timberOriginInfo.isEmpty()) return "";
        String infoText = "";
        ArrayList<String> lines = breakTextToLines(toASCII(timberOriginInfo), charactersCount);
        for (String line : lines) {
            infoText += line;
            infoText += "\n";
        }
        infoText = "<b>" + toASCII(R.string.TimberOrigin) + ":</b>" + "\n" + infoText;
        infoText += "\n";

        return infoText;
    }

    String getDateAndTime() {
        Date currentTime = new Date();
        // Current time as day/month/year hours:minutes, formatted in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return sdf.format(currentTime);
    }

    /**
     * Demo banner framed by rows of stars, each row exactly charactersCount wide. At 48: (48-6)/2
     * = 21 stars, then " DEMO " (6 characters), then 48-21-6 = 21 stars. The notice row centers
     * the text the same way, and any odd star goes to the right: a 21-character text gives 12
     * stars before it and 13 after.
     */
    String generateDemoSignature(int charactersCount) {
        String text = "";
        text += generateLineOfChars(charactersCount, "*") + "\n";
        int spacesCount = (charactersCount - 6) / 2;
        text += generateLineOfChars(spacesCount, "*") + " " + "DEMO" + " " + generateLineOfChars(charactersCount - spacesCount - 6, "*") + "\n";
        String proVersionStr = toASCII(R.string.ProVersionRequired);
        spacesCount = (charactersCount - proVersionStr.length() - 2) / 2;
        int spacesAfterCount = charactersCount - spacesCount - proVersionStr.length() - 2;
        text += generateLineOfChars(spacesCount, "*") + " " + proVersionStr + " " + generateLineOfChars(spacesAfterCount, "*") + "\n";

        text += generateLineOfChars(charactersCount, "*") + "\n";
        text += generateLineOfChars(charactersCount, "*") + "\n";

        return text;
    }

    /**
     * Signature lines are printed when the report has prices or when any company or customer
     * header field is set.
     */
    Boolean isSellerAndBuyesSignature(TimberList timberList, Boolean isPrice) {
        if (isPrice == true) return true;
        if (!timberList.m_header.company.isEmpty()) return true;
        if (!timberList.m_header.companyInfo.isEmpty()) return true;
        if (!timberList.m_header.customer.isEmpty()) return true;
        if (!timberList.m_header.customerInfo.isEmpty()) return true;
        return false;
    }

    /**
     * Price summary under the tables. With tax, the three rows (net, tax, amount due) are written
     * without newlines. Each row is spaceWidth + leftWidth + rightWidth, which equals the full
     * line width, so the printer wraps them into three lines. Without tax, a single right-aligned
     * amount-due line is printed.
     */
    String generatePriceSummaryTable(ColumnsWidth cW, ReportCalculator.Classification classification, PricesList pricesList,
                                     boolean isDemo) {
        String outText = "";
        // amountStr holds the net price here and is copied into price before it is overwritten
        // with the taxed total. Moving that copy below the overwrite would print the taxed total
        // on the net line.
        String amountStr = isDemo ? "***" : classification.priceStr;
        if (pricesList.isTax()) {
            String price = amountStr + " " + currencyToASCII(pricesList.m_currency);
            String currency = currencyToASCII(pricesList.m_currency);
            // Total with tax, rounded to cents: price 100.00 and tax 20 give round(100 * 1.2 *
            // 100) / 100 = 120.0. Formatting with Locale.ROOT always gives a dot as the decimal
            // mark.
            Double priceWithTax = Math.round(classification.price * (1.0 + pricesList.m_tax.doubleValue() / 100.0) * 100.0) / 100.0;
            String priceWithTaxStr = String.format(Locale.ROOT, "%.2f", priceWithTax);
            amountStr = isDemo ? "***" : priceWithTaxStr;

            // Tax is the difference of the two rounded totals in whole cents rather than a
            // separately rounded figure: 12000 - 10000 = 2000 cents, shown as 20.00.
            int idPrice = (int) Math.round(classification.price * 100.0);
            int idPriceWithTax = (int) Math.round(priceWithTax * 100.0);
            int idTax = idPriceWithTax - idPrice;
            String taxStr = String.format(Locale.ROOT, "%.2f", idTax / 100.0);
            taxStr = isDemo ? "***" : taxStr;

            String priceWithTaxText = amountStr + " " + currency;

            String tax = taxStr + " " + currency;

            String txtLbl = toASCII(R.string.totalVolumen_short) + ":";
            String vatLbl = toASCII(R.string.Tax) + ":";
            String wtvLbl = toASCII(R.string.ForPayment) + ":";

            // The total text is rightWidth - 2 long and the longest label leftWidth - 1, both
            // below the point where updateStringWithEmptySpacesAndShorten cuts. For example, a
            // 10-character total and a 12-character longest label at 48 characters give rightWidth
            // 12, leftWidth 13 and spaceWidth 48 - 13 - 12 = 23.
            int rightWidth = priceWithTaxText.length() + 2; // 2 for blank spaces
            int leftWidth = maxLength(txtLbl, vatLbl, wtvLbl) + 1; // 1 for extra space

            int spaceWidth = cW.printerNbrCharactersPerLine - leftWidth - rightWidth;

            outText += "<b>";
            outText += updateStringWithEmptySpacesAndShorten("", spaceWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(txtLbl, leftWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(price, rightWidth, Alignment.RIGHT);
            outText += updateStringWithEmptySpacesAndShorten("", spaceWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(vatLbl, leftWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(tax, rightWidth, Alignment.RIGHT);
            outText += updateStringWithEmptySpacesAndShorten("", spaceWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(wtvLbl, leftWidth, Alignment.LEFT);
            outText += updateStringWithEmptySpacesAndShorten(priceWithTaxText, rightWidth, Alignment.RIGHT);
            outText += "</b>";
        } else {
            String currency = currencyToASCII(pricesList.m_currency);
            outText += "<b>";
            // Label, amount and currency form one right-aligned line. If that text is as long as
            // the line or longer, it is cut and ends with a dot.
            outText += updateStringWithEmptySpacesAndShorten(toASCII(R.string.ForPayment) + ": " + amountStr + " " + currency, cW.printerNbrCharactersPerLine, Alignment.RIGHT);
            outText += "</b>";
        }
        return outText;
    }

    /**
     * Assembles the whole receipt as formatted text for printFormattedText. The order is: header
     * blocks, optional demo banner, item table and total row, classification table, price summary,
     * notes, signature lines and a closing credit line. <b> marks bold spans, and [C] centers a
     * line in the library's markup.
     */
    String generateReport(PrintData printData) {
        String text = "";

        int printerNbrCharactersPerLine = printData.printerConfig.printerNbrCharactersPerLine;
        VolumeCalculator volumeCalculator = printData.volumeCalculator;
        TimberList timberList = printData.timberList;
        VolumeCalculator.CalculationType calculationType = printData.calculationType;
        PricesList pricesList = printData.pricesList;
        boolean isPricesOnAssortiment = printData.isPricesOnAssortiment;
        boolean isPricesOnSpeciesQuality = printData.isPricesOnSpeciesQuality;

        boolean isPrices = isPricesOnSpeciesQuality || isPricesOnAssortiment;
        boolean isDescriptionColumn = isDescriptionColumn(timberList);
        // Both width tables are built from the same characters-per-line count, so every table row
        // fills exactly one printed line.
        ColumnsWidth cW = new ColumnsWidth(printerNbrCharactersPerLine, calculationType, isDescriptionColumn);
        ClassColumnsWidth ccW = new ClassColumnsWidth(printerNbrCharactersPerLine, isDescriptionColumn,
                volumeCalculator, isPrices);

        // Company info
        text += generateCompanyInfoText(timberList.m_header, printerNbrCharactersPerLine);
        text += generateLineOfChars(cW, "_") + "\n";

        // Packet name
        text += generatePacketNameText(printData.packetName, printerNbrCharactersPerLine);

        // Document number
        if (!timberList.m_header.m_documentNumber.isEmpty()) {
            // The document number block appears only when a number is set and is followed by a
            // blank line.
            text += "<b>" + toASCII(R.string.DocumentNumber) + "</b>" + ": ";
            text += toASCII(timberList.m_header.m_documentNumber);
            text += "\n\n";
        }

        // Customer info
        text += generateCustomerInfoText(timberList.m_header, printerNbrCharactersPerLine);

        // Loading location info
        text += generateLocationInfoText(timberList.m_header, printerNbrCharactersPerLine);

        // Driver info
        text += generateDriverInfoText(timberList.m_header, printerNbrCharactersPerLine);

        // Timber origin info
        text += generateTimberOriginInfoText(timberList.m_header, printerNbrCharactersPerLine);

        // Date and time
        text += "<b>" + toASCII(R.string.DateAndTime) + "</b>" + ":" + "\n";
        text += toASCII(getDateAndTime());
        text += "\n\n";

        // The demo banner sits between the header and the item table.
        if (printData.isDemo) {
            text += generateDemoSignature(printerNbrCharactersPerLine);
            text += "\n";
        }

        text += generateHeadingRow(cW) + "\n";
        // The unit sub-heading is printed only with a description column; otherwise the units are
        // already part of each value.
        if (cW.isAnyDescription) text += generateSubHeadingRow(cW, volumeCalculator) + "\n";

        for (TimberItem timberItem : timberList.m_items) {
            text += generateRow(cW, timberItem, volumeCalculator, printData.isDemo) + "\n";
        }

        // report.total feeds the item total row, the classification footer and the price summary.
        ReportCalculator reportCalculator = new ReportCalculator(timberList, volumeCalculator, pricesList);
        ReportCalculator.Report report = reportCalculator.classifyList(isPricesOnAssortiment);
        boolean isClassificationToPrint = true;
        // The classification table is skipped only when there is at most one class, no prices and
        // no description column.
        if (report.classifications.size() <= 1 && isPrices == false && isDescriptionColumn == false) {
            isClassificationToPrint = false;
        }

        text += generateFooterRow(cW, report.total, volumeCalculator, printData.isDemo) + "\n";
        text += "\n";
        if (isClassificationToPrint) {
            text += generateClassHeadingRow(ccW, volumeCalculator, pricesList) + "\n";
            text += generateClassSubHeadingRow(ccW, volumeCalculator, pricesList) + "\n";
            for (ReportCalculator.Classification classification : report.classifications) {
                text += generateClassRow(ccW, classification, printData.isDemo) + "\n";
            }
            // The classification footer appears only with two or more classes.
            if (report.classifications.size() > 1) {
                text += generateClassFooterRow(ccW, report.total, printData.isDemo) + "\n";
            }
        }
        text += "\n";

        // The price summary uses the item-table widths only for their line length.
        if (isPrices) {
            text += generatePriceSummaryTable(cW, report.total, pricesList, printData.isDemo) + "\n";
            text += "\n";
        }

        // Notes
        if (!timberList.m_header.notes.isEmpty()) {
            // Notes are printed on one logical line and left to the printer to wrap.
            text += toASCII(R.string.Notes) + ": ";
            text += toASCII(timberList.m_header.notes);
            text += "\n\n";
        }

        if (isSellerAndBuyesSignature(timberList, isPrices)) {
            String sellerSign = toASCII(R.string.Seller) + ": ";
            String buyerSign = toASCII(R.string.Buyer) + ": ";
            // Each signature line is the label followed by underscores to the full width, then two
            // empty lines of writing space.
            text += sellerSign + generateLineOfChars(cW.printerNbrCharactersPerLine - sellerSign.length(), "_") + "\n\n\n";
            text += buyerSign + generateLineOfChars(cW.printerNbrCharactersPerLine - buyerSign.length(), "_") + "\n\n\n";
        }

        text += generateLineOfChars(cW, "_") + "\n";
        // Closing credit line, centered under the final rule.
        text += "[C]" + toASCII(R.string.PrintedFromTimberlog) + "\n";

        return text;
    }

    /**
     * Creates the ESC/POS printer on the already connected socket with the identified geometry,
     * then prints the generated text. Library exceptions propagate to the caller.
     */
    void printOnPrinter(PrintData printData)
            throws EscPosEncodingException, EscPosBarcodeException,
            EscPosParserException, EscPosConnectionException {
        EscPosPrinter printer =
                new EscPosPrinter(printData.printerConfig.connection, printData.printerConfig.printerDpi,
                        printData.printerConfig.printerWidthMM,
                        printData.printerConfig.printerNbrCharactersPerLine);
        String receipt = generateReport(printData);
        printer.printFormattedText(receipt);
    }

    /**
     * Offers Cancel as the positive button and opening the Bluetooth printer settings screen as
     * the negative one. It is static, so other activities can show it too.
     */
    static public void showBluetoothPrinterNotFoundDialog(Activity activity) {
        // Setup the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.NoBluetoothPrinterForReport))
                .setPositiveButton(activity.getResources().getString(R.string.Cancel),
                        (dialog, id) -> dialog.dismiss())
                .setNegativeButton(activity.getResources().getString(R.string.EnterPrintersSettings),
                        (dialog, id) -> {
                            Intent intent = new Intent(activity, BluetoothPrintersSettingsActivity.class);
                            activity.startActivity(intent);
                        });
        // Create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showBluetoothPrinterNotFoundDialog() {
        showBluetoothPrinterNotFoundDialog(mActivity);
    }

    /**
     * Returns a connected printer, or null. Null comes back when the report printer is disabled or
     * unnamed, when the library lists no Bluetooth printers, when a permission has to be requested
     * first, or when no listed device with exactly the saved name connects.
     */
    BluetoothConnection connectToBluetoothPrinter(BtPrintersSettings btPrintersSettings) {
        if (btPrintersSettings.isReportPrinterEnabled == false) return null;
        if (btPrintersSettings.reportPrinterName.isEmpty()) return null;

        BluetoothConnection[] btConnectionList = new BluetoothPrintersConnections().getList();

        if (btConnectionList == null || btConnectionList.length <= 0)
        {
            return null;
        }

        int nbrConnections = btConnectionList.length;

        // These are the same permission checks as in identifyPrinter; a missing permission is
        // requested and the search gives up for this job.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH}, MainActivity.PERMISSION_BLUETOOTH);
                return null;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, MainActivity.PERMISSION_BLUETOOTH_ADMIN);
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, MainActivity.PERMISSION_BLUETOOTH_CONNECT);
                return null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, MainActivity.PERMISSION_BLUETOOTH_SCAN);
                return null;
            }
        }

        // Devices are matched by exact name. Each match is tried in list order and the first that
        // connects is returned; a failed connect only logs its stack trace.
        for (int nbr = 0; nbr < nbrConnections; ++nbr) {
            BluetoothConnection btConnection = btConnectionList[nbr];
            String deviceName = btConnection.getDevice().getName();
            if (deviceName.equals(btPrintersSettings.reportPrinterName) == false) continue;

            try {
                return btConnection.connect();
            } catch (EscPosConnectionException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Entry point of a print. Permissions are checked on the calling thread first; a missing one
     * is requested and the call returns without printing, so the user has to print again after
     * granting it. Otherwise a progress dialog is shown, and connecting and printing run in a
     * posted job.
     */
    public void printTimberList(PrintData printData) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH}, MainActivity.PERMISSION_BLUETOOTH);
                    return;
                }
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, MainActivity.PERMISSION_BLUETOOTH_ADMIN);
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, MainActivity.PERMISSION_BLUETOOTH_CONNECT);
                    return;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, MainActivity.PERMISSION_BLUETOOTH_SCAN);
                    return;
                }
            }

            // Not cancelable, so the user waits until the job dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getResources().getString(R.string.SearchingForBluetoothPrinter));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Settings are reloaded on every print, so a printer chosen in the settings
                    // screen since the last job is used.
                    BtPrintersSettings btPrintersSettings = BtPrintersSettings.loadBtPrintersSettings(mActivity);

                    BluetoothConnection printerConnection = connectToBluetoothPrinter(btPrintersSettings);
                    // The dialog is dismissed before either outcome, the not-found dialog or the
                    // print.
                    progressDialog.dismiss();
                    if (printerConnection == null) {
                        showBluetoothPrinterNotFoundDialog();
                        return;
                    }

                    // The connection is already open here; identifyPrinter only adds the name and
                    // geometry.
                    PrinterConfig printerConfig = identifyPrinter(printerConnection, btPrintersSettings);

                    // An analytics event records the printer's device name under printer_type.
                    Bundle params = new Bundle();
                    params.putString("printer_type", printerConfig.printerName);
                    mActivity.mFirebaseAnalytics.logEvent("print_on_bt_printer", params);

                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.PrintingOnPrinter) + " " + printerConfig.printerName, Toast.LENGTH_LONG).show();
                    try {
                        // The config from identifyPrinter replaces whatever the caller put in
                        // printData.
                        printData.printerConfig = printerConfig;
                        printOnPrinter(printData);
                    } catch (EscPosEncodingException | EscPosBarcodeException | EscPosParserException | EscPosConnectionException e) {
                        // These are thrown from the posted runnable after printTimberList has
                        // returned, so the catch around its body does not see them. They are
                        // reported here, as ZebraPrinterUtil reports a failed label.
                        Log.e("APP", "Can't print", e);
                        showBluetoothPrinterNotFoundDialog();
                    } finally {
                        // The socket opened by connectToBluetoothPrinter is closed after every job.
                        printerConnection.disconnect();
                    }
                }
            };
            // new Handler() binds to the calling thread's looper, so the job runs on that thread.
            // When this is the UI thread, the 20 ms delay lets the looper draw the progress dialog
            // before connecting and printing block it.
            new Handler().postDelayed(runnable, 20);
        } catch (Exception e) {
            // Only failures of the synchronous part, such as showing the dialog or posting the
            // job, reach this handler.
            Log.e("APP", "Can't print", e);
        }
    }
}
