/*
 * Singleton reader for the GOST table. It passes its asset open helper to VolumeTableAccess, which
 * handles the queries.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

/**
 * Reads the GOST volume table (assets/databases/GOST_3.sqlite): diameter in cm, length in cm,
 * volume in m³.
 */
public class DatabaseGOST_Access extends VolumeTableAccess {
    private static DatabaseGOST_Access instance;

    private DatabaseGOST_Access(Context appContext) {
        super(appContext, new DatabaseGOST_OpenHelper(appContext));
    }

    /**
     * The class lock guards creation, and the cached instance is replaced when the caller's
     * Application differs.
     */
    public static synchronized DatabaseGOST_Access getInstance(Context context) {
        if (instance == null || !instance.isFor(context)) {
            instance = new DatabaseGOST_Access(context.getApplicationContext());
        }
        return instance;
    }
}
