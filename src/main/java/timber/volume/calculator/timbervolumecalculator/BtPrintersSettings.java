/*
 * Holds both printers' settings with default values and stores them as a single JSON string. Gson
 * writes that string under one key in a private SharedPreferences file. saveBtPrintersSettings
 * serializes the public fields, and loadBtPrintersSettings reads them back, falling back to a
 * fresh default instance when nothing is stored.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class BtPrintersSettings {
    public boolean isReportPrinterEnabled = false;
    public String reportPrinterName = "";
    public int reportPrinterResolution = 203;
    public int reportPrinterPaperWidth = 80;

    public boolean isLabelPrinterEnabled = false;
    public String labelPrinterName = "";
    public int labelPrinterSpeedDpi = 406;
    public int labelPrinterResolution = 203;
    public int labelPrinterLabelWidth = 102;
    public int labelPrinterLabelHeight = 100;


    public static void saveBtPrintersSettings(Context context, BtPrintersSettings btPrintersSettings) {
        // The file and key must match the ones in loadBtPrintersSettings, or the saved data will
        // not be found.
        String preferenceName = "sharedPref_BtReportPrinter";
        String preferenceKey = "btPrintersSettings";
        SharedPreferences sharedPref = context.getSharedPreferences( preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(btPrintersSettings);
        editor.putString(preferenceKey, json);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static BtPrintersSettings loadBtPrintersSettings(Context context) {
        String preferenceName = "sharedPref_BtReportPrinter";
        String preferenceKey = "btPrintersSettings";
        SharedPreferences sharedPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored entry, the default "" is returned. Gson parses that as null, so the check
        // below returns the defaults.
        String json = sharedPref.getString(preferenceKey, "");
        // Gson builds the object through its no-argument constructor, so fields absent from the
        // JSON keep their initializer values.
        BtPrintersSettings btPrintersSettings =  gson.fromJson(json, BtPrintersSettings.class);
        if (btPrintersSettings == null) {
            btPrintersSettings =  new BtPrintersSettings();
        }
        return btPrintersSettings;
    }
}
