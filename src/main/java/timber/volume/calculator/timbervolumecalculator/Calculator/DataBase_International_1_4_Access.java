/*
 * Singleton reader for the International 1/4 table. It hands its asset open helper to
 * VolumeTableAccess, which does every query.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

/**
 * Reads the International 1/4" volume table (assets/databases/international_1_4.sqlite): diameter
 * in inches, length in feet, volume in board feet.
 */
public class DataBase_International_1_4_Access extends VolumeTableAccess {
    private static DataBase_International_1_4_Access instance;

    private DataBase_International_1_4_Access(Context appContext) {
        super(appContext, new Database_International_1_4_OpenHelper(appContext));
    }

    /**
     * The instance is built from the application context under a class lock, and it is rebuilt
     * only when isFor reports a different Application.
     */
    public static synchronized DataBase_International_1_4_Access getInstance(Context context) {
        if (instance == null || !instance.isFor(context)) {
            instance = new DataBase_International_1_4_Access(context.getApplicationContext());
        }
        return instance;
    }
}
