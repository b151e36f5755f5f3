/*
 * Opens Scribner.sqlite via SQLiteAssetHelper, which copies it from the app's assets when first
 * opened; the base constructor gets the name, no cursor factory and version 1.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Database Open hepler class
 */
public class Database_Scribner_OpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "Scribner.sqlite";
    private static final int DATABASE_VERSION = 1;

    public Database_Scribner_OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
