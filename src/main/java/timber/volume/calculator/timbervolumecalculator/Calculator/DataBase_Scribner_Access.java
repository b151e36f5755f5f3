/*
 * Singleton reader for the Scribner table. The shared querying lives in VolumeTableAccess, and
 * this class only picks the open helper.
 */
package timber.volume.calculator.timbervolumecalculator.Calculator;

import android.content.Context;

/**
 * Reads the Scribner volume table (assets/databases/Scribner.sqlite): diameter in inches, length in
 * feet, volume in board feet.
 */
public class DataBase_Scribner_Access extends VolumeTableAccess {
    private static DataBase_Scribner_Access instance;

    private DataBase_Scribner_Access(Context appContext) {
        super(appContext, new Database_Scribner_OpenHelper(appContext));
    }

    /**
     * The method is synchronized, so only one instance exists per Application. A new Application
     * instance gets a fresh reader.
     */
    public static synchronized DataBase_Scribner_Access getInstance(Context context) {
        if (instance == null || !instance.isFor(context)) {
            instance = new DataBase_Scribner_Access(context.getApplicationContext());
        }
        return instance;
    }
}
