package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.SkipOpenAdsPreference;

/**
 * The house-ad splash starts when the unlicensed app comes back to the foreground and the remote
 * config holds an ad for the country whose AdMob open ad is off; the skip flag holds it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenStartTest {

    @After
    public void tearDown() {
        MainActivity.mRemoteConfigData = new RemoteConfigData();
    }

    /** Starts the app, then takes it to the background while a country ad arrives. */
    private ActivityController<MainActivity> appInBackgroundWithCountryAd() {
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.pause().stop();
        MainActivity.mRemoteConfigData = RemoteConfigData.parseFromJson(
                "{\"ads\":[{\"countryCode\":\"US\",\"caption\":\"Dry oak boards\",\"admob_openAds\":false}]}");
        return controller;
    }

    @Test
    public void comingToTheForegroundShowsTheCountryAd() {
        ActivityController<MainActivity> controller = appInBackgroundWithCountryAd();

        controller.restart().start().resume();

        Intent splash = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        assertEquals("Dry oak boards", AppTestSupport.text(activity, R.id.HeadingTextView));
    }

    @Test
    public void theSkipFlagKeepsTheSplashBack() {
        ActivityController<MainActivity> controller = appInBackgroundWithCountryAd();
        new SkipOpenAdsPreference(controller.get()).set();

        controller.restart().start().resume();

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
