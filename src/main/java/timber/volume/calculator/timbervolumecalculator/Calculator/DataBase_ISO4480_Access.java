package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ISO 4480 volume table (assets/databases/ISO4480.sqlite): diameter in cm, length in cm,
 * volume in m³.
 */
public class DataBase_ISO4480_Access {
    private static DataBase_ISO4480_Access instance;
    private final Context context;
    private final Database_ISO4480_OpenHelper openHelper;
    private SQLiteDatabase database;

    private DataBase_ISO4480_Access(Context context) {
        this.context = context;
        this.openHelper = new Database_ISO4480_OpenHelper(context);
    }

    /**
     * One shared instance, made anew only when the application context changes.
     */
    public static synchronized DataBase_ISO4480_Access getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new DataBase_ISO4480_Access(appContext);
        }
        return instance;
    }

    public void open() {
        this.database = openHelper.getReadableDatabase();
    }

    public void close() {
        openHelper.close();
        this.database = null;
    }

    /**
     * Volumes stored for the diameter and length, as strings; empty when there is no such row.
     */
    public List<String> getVolume(int diameter, int length) {
        if (database == null) {
            open();
        }
        List<String> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT volume FROM volumes WHERE diameter = ? AND length = ?",
                new String[]{String.valueOf(diameter), String.valueOf(length)});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
