package timber.volume.calculator.timbervolumecalculator;

import android.app.NotificationChannel;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Static forwarders to platform calls on the activity or to platform constructors. Each returns
 * the platform result unchanged, and the noOp methods do nothing. NotificationChannel needs API 26
 * and LocaleList API 24.
 */
public final class MainActivityApiCalls
{
    public static void noOpFirst() {
    }

    public static int checkPermission(MainActivity MA, String s) {
        return MA.checkSelfPermission(s);
    }

    public static boolean shouldShowPermissionRationale(MainActivity MA, String s) {
        return MA.shouldShowRequestPermissionRationale(s);
    }

    public static void noOpSecond() {
    }

    public static void requestPermissions(MainActivity MA, String as[], int i) {
        MA.requestPermissions(as, i);
    }

    public static android.os.LocaleList createLocaleList(Locale as[]) {
        return new LocaleList( as );
    }

    public static android.app.NotificationChannel createNotificationChannel(String s, CharSequence charsequence, int i) {
        return new NotificationChannel(s, charsequence, i);
    }

    public static Object getSystemService(MainActivity MA, Class x) {
        return MA.getSystemService(x);
    }

}
