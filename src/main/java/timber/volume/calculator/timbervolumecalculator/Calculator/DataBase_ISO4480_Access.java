/*
 * Singleton reader for the ISO 4480 table. All queries run in VolumeTableAccess, and this class
 * only supplies the asset open helper.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

/**
 * Reads the ISO 4480 volume table (assets/databases/ISO4480.sqlite): diameter in cm, length in cm,
 * volume in m³.
 */
public class DataBase_ISO4480_Access extends VolumeTableAccess {
    private static DataBase_ISO4480_Access instance;

    private DataBase_ISO4480_Access(Context appContext) {
        super(appContext, new Database_ISO4480_OpenHelper(appContext));
    }

    /**
     * The method is synchronized, so concurrent first calls build one instance. A call from a
     * different Application replaces that instance.
     */
    public static synchronized DataBase_ISO4480_Access getInstance(Context context) {
        if (instance == null || !instance.isFor(context)) {
            instance = new DataBase_ISO4480_Access(context.getApplicationContext());
        }
        return instance;
    }
}
