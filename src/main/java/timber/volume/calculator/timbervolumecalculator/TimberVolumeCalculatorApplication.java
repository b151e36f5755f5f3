/*
 * Registers itself for every activity's lifecycle. It keeps a count of started activities and
 * whether the last stop was for a configuration change, and onActivityStarted reads both to decide
 * whether to call MainActivity.showSplashScreenAd.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the house-ad splash opens only when the app as a
 * whole comes to the foreground: not on a return from the splash or from one of the app's own
 * screens, and not when an activity is recreated for a configuration change.
 */
public class TimberVolumeCalculatorApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    private int m_startedActivities = 0;
    private boolean m_isChangingConfigurations = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // On a rotation, the stop drops the count from 1 to 0 with the flag true, and the
        // recreated start raises it back to 1 with no splash. On going home and back, the flag is
        // false and 0 to 1 shows the splash. Opening another screen starts it before the old one
        // stops, so the count reaches 2.
        if (++m_startedActivities == 1 && !m_isChangingConfigurations)
            MainActivity.showSplashScreenAd(activity);
        // The flag is cleared on every start, so a flag from one stop affects only the next start.
        m_isChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        m_startedActivities--;
        m_isChangingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
