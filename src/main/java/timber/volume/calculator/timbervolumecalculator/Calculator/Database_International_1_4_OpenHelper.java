/*
 * Wraps international_1_4.sqlite in a SQLiteAssetHelper so the database is installed from the
 * app's assets on first open; the constructor fixes the name, a null cursor factory and version 1.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Database Open hepler class
 */
public class Database_International_1_4_OpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "international_1_4.sqlite";
    private static final int DATABASE_VERSION = 1;

    public Database_International_1_4_OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
