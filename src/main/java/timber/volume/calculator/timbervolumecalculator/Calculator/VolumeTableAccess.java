/*
 * Base for the per-standard table readers. A subclass passes in its asset-backed open helper, and
 * callers then call open, query getVolume with integer keys, and call close. The database field is
 * set only between open and close, so getVolume needs a prior open.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one volume table database: a table volumes(diameter, length, volume), keyed by the
 * diameter and length in the units of its standard.
 */
public class VolumeTableAccess {
    private final Context context;
    private final SQLiteAssetHelper openHelper;
    private SQLiteDatabase database;

    protected VolumeTableAccess(Context appContext, SQLiteAssetHelper openHelper) {
        this.context = appContext;
        this.openHelper = openHelper;
    }

    /**
     * The shared instance of a table is made anew only when the application context changes.
     */
    protected boolean isFor(Context context) {
        // This compares by identity against the Application the instance was built for, so a
        // different Application instance gets a new reader.
        return this.context == context.getApplicationContext();
    }

    public void open() {
        database = openHelper.getReadableDatabase();
    }

    public void close() {
        openHelper.close();
        database = null;
    }

    /**
     * Volumes stored for the diameter and length, as strings; empty when there is no such row.
     */
    public List<String> getVolume(int diameter, int length) {
        List<String> list = new ArrayList<>();
        // The keys are bound as strings. No matching row gives an empty list, and several rows
        // give one entry each, in cursor order.
        Cursor cursor = database.rawQuery("SELECT volume FROM volumes WHERE diameter = ? AND length = ?",
                new String[]{String.valueOf(diameter), String.valueOf(length)});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed in finally, so a failing read still frees it.
            cursor.close();
        }
        return list;
    }
}
