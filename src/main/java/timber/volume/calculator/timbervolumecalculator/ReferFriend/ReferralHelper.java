/*
 * Decides whether the referral prompt may be shown by combining four time gates: since this helper
 * was created, since first install, since ads were last shown, and since the prompt was last
 * shown. Install, ads and referral times are wall-clock milliseconds in the private
 * "ReferralPrefs" preferences, while the start time is an elapsedRealtime reading held only in
 * memory. setAppInstallTime and setAdsShownTime record the events the gates read, and
 * showReferralMessageIfPossible both checks and records a showing.
 */
package timber.volume.calculator.timbervolumecalculator.ReferFriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class ReferralHelper
{
    private static final String PREF_NAME = "ReferralPrefs";
    private static final String KEY_APP_INSTALL_TIME = "AppInstallTime";
    private static final String KEY_LAST_REFERRAL_TIME = "LastReferralTime";
    private static final String KEY_LAST_ADS_TIME = "LastAdsTime"; // Key for storing ads shown time
    /**
     * 3*24*60*60*1000 = 259,200,000 still fits in int arithmetic, so no long suffix is needed
     * here.
     */
    private static final long THREE_DAYS_MILLIS = 3 * 24 * 60 * 60 * 1000;
    /**
     * 30*24*60*60*1000 = 2,592,000,000 exceeds Integer.MAX_VALUE (2,147,483,647); the 30L forces
     * long arithmetic, without it the product would overflow to a negative value.
     */
    private static final long ONE_MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final long FIVE_MINUTES_MILLIS = 5 * 60 * 1000; // 5 minutes in milliseconds
    private static final long THREE_MINUTES_MILLIS = 3 * 60 * 1000; // 3 minutes in milliseconds

    private SharedPreferences sharedPreferences;
    /**
     * elapsedRealtime counts from boot and ignores wall-clock changes, so the three-minute gate
     * runs from helper construction.
     */
    private long appStartTime;

    public ReferralHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        appStartTime = SystemClock.elapsedRealtime();
    }

    public void setAppInstallTime() {
        // Only the first call stores a time, so later launches keep the original install moment.
        if (!sharedPreferences.contains(KEY_APP_INSTALL_TIME)) {
            sharedPreferences.edit().putLong(KEY_APP_INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    public void setAdsShownTime() {
        sharedPreferences.edit().putLong(KEY_LAST_ADS_TIME, System.currentTimeMillis()).apply();
    }

    public void setReferralShownTime()
    {
        sharedPreferences.edit().putLong(KEY_LAST_REFERRAL_TIME, System.currentTimeMillis()).apply();
    }

    private boolean hasFiveMinutesPassedSinceAds() {
        // A missing key reads as 0, so with no ads recorded the difference is the whole current
        // epoch time and the gate passes.
        long lastAdsTime = sharedPreferences.getLong(KEY_LAST_ADS_TIME, 0);
        return (System.currentTimeMillis() - lastAdsTime) >= FIVE_MINUTES_MILLIS;
    }

    private boolean hasThreeMinutesPassedSinceAppStart()
    {
        return (SystemClock.elapsedRealtime() - appStartTime) >= THREE_MINUTES_MILLIS;
    }

    private boolean hasThreeDaysPassedSinceInstall()
    {
        // With no install time stored the default 0 makes this gate pass at once; the three-day
        // wait only applies after setAppInstallTime has run.
        long installTime = sharedPreferences.getLong(KEY_APP_INSTALL_TIME, 0);
        return (System.currentTimeMillis() - installTime) >= THREE_DAYS_MILLIS;
    }

    private boolean hasOneMonthPassedSinceLastReferral()
    {
        long lastReferralTime = sharedPreferences.getLong(KEY_LAST_REFERRAL_TIME, 0);
        // Before any referral has been recorded the default 0 lets this gate pass.
        return (System.currentTimeMillis() - lastReferralTime) >= ONE_MONTH_MILLIS;
    }

    public boolean canShowReferralMessage()
    {
        // && short-circuits, so the in-memory check runs first; all four must hold, e.g. two days
        // after install this returns false whatever the other times are.
        return hasThreeMinutesPassedSinceAppStart() &&
                hasThreeDaysPassedSinceInstall() &&
                hasFiveMinutesPassedSinceAds() &&
                hasOneMonthPassedSinceLastReferral();
    }

    public boolean showReferralMessageIfPossible()
    {
        if (canShowReferralMessage())
        {
            // Recording the time starts the 30-day wait, so a second call right after returns
            // false.
            setReferralShownTime();
            return true;
        }

        return false;
    }
}
