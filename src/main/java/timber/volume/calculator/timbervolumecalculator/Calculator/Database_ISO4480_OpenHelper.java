/*
 * Gives access to ISO4480.sqlite through SQLiteAssetHelper, which installs the database from the
 * app's assets; the constructor passes the name, no cursor factory and version 1.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Database Open hepler class
 */
public class Database_ISO4480_OpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "ISO4480.sqlite";
    private static final int DATABASE_VERSION = 1;

    public Database_ISO4480_OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
