/*
 * Wrappers that MainActivity can call in place of the platform methods for permissions, locale
 * lists, notification channels and system services. Each one passes its arguments straight
 * through.
 */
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

    public static int checkPermission(MainActivity activity, String permission) {
        // The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return activity.checkSelfPermission(permission);
    }

    public static boolean shouldShowPermissionRationale(MainActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void noOpSecond() {
    }

    public static void requestPermissions(MainActivity activity, String permissions[], int requestCode) {
        // The request is asynchronous. The answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    public static android.os.LocaleList createLocaleList(Locale locales[]) {
        return new LocaleList( locales );
    }

    public static android.app.NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Object getSystemService(MainActivity activity, Class serviceClass) {
        // This returns null when the class is not a supported system service.
        return activity.getSystemService(serviceClass);
    }

}
