/*
 * Opens the GOST_3.sqlite database that SQLiteAssetHelper copies from the app's assets, passing
 * the base constructor that name, no cursor factory and schema version 1.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Database Open hepler class
 */
public class DatabaseGOST_OpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "GOST_3.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DatabaseGOST_OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
