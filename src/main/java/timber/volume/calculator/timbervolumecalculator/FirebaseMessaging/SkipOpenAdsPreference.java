/*
 * Persists one boolean flag in its own SharedPreferences file; get returns false until set is
 * called, and set and clear write the value in the background through apply.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.content.Context;
import android.content.SharedPreferences;

public class SkipOpenAdsPreference {


    private static final String PREF_NAME = "SkipOpenAdsPreference_bool";
    /**
     * The key is derived from the file name, so both stay fixed across instances.
     */
    private final String key =  PREF_NAME + "_key";
    private final SharedPreferences sharedPreferences;

    public SkipOpenAdsPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean get() {
        return sharedPreferences.getBoolean(key, false);
    }
    public void set() {
        set_iml(true);
    }
    public void clear() {
        set_iml(false);
    }
    private void set_iml(boolean skipOpenAds) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, skipOpenAds);
        editor.apply();
    }
}
