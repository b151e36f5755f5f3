/*
 * Pairs a downloaded bitmap with the file name it is saved under.
 */
package timber.volume.calculator.timbervolumecalculator.SplashScreenAds;

import android.graphics.Bitmap;

public class BitmapName {
    public Bitmap bitmap  = null;
    public String name = "";
}
