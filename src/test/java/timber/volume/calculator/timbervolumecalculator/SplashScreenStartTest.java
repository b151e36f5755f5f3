/*
 * Robolectric tests of when MainActivity opens SplashScreenActivity on its way back to the
 * foreground. The tests start the app, send it to the background, and then put a parsed ad list
 * into the static MainActivity.mRemoteConfigData. They then drive the lifecycle by hand and read
 * the next activity that the shadow recorded. One test instead gives SplashScreenActivity its ads
 * directly through the custom_ads extra, together with a cached image that is broken.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

import timber.volume.calculator.timbervolumecalculator.FirebaseMessaging.SkipOpenAdsPreference;

/**
 * The house-ad splash starts when the unlicensed app comes back to the foreground and the remote
 * config holds an ad for the country whose AdMob open ad is off; the skip flag holds it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenStartTest {

    @After
    public void tearDown() {
        // The config is static, so an ad set by one test could carry into later tests unless it is
        // reset to an empty instance.
        MainActivity.mRemoteConfigData = new RemoteConfigData();
    }

    /** Starts the app, then takes it to the background while a country ad arrives. */
    private ActivityController<MainActivity> appInBackgroundWithCountryAd() {
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        // Empties the shadow's queue of started activities, so a later getNextStartedActivity sees
        // only what the foreground return starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        // Pause then stop is what going to the background looks like; the ad is set only after
        // this, so it is there just for the coming return.
        controller.pause().stop();
        MainActivity.mRemoteConfigData = RemoteConfigData.parseFromJson(
                "{\"ads\":[{\"countryCode\":\"US\",\"caption\":\"Dry oak boards\",\"admob_openAds\":false}]}");
        return controller;
    }

    @Test
    public void comingToTheForegroundShowsTheCountryAd() {
        ActivityController<MainActivity> controller = appInBackgroundWithCountryAd();

        // Runs onRestart, onStart and onResume, the path on which MainActivity decides whether to
        // start the splash.
        controller.restart().resume();

        Intent splash = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // Built from the very intent that MainActivity sent, so any extras it carried reach the
        // splash.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        assertEquals("Dry oak boards", AppTestSupport.text(activity, R.id.HeadingTextView));
    }

    @Test
    public void aCachedAdImageThatDoesNotDecodeLeavesTheTextAd() throws Exception {
        // Places the cached file under the name boards.png, the last segment of the ad's image URL
        // below.
        File images = new File(AppTestSupport.context().getFilesDir(), "tlogImages");
        images.mkdirs();
        // The file exists but holds only the first bytes of a PNG header.
        Files.write(new File(images, "boards.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'}); // cut short
        // This is a static Robolectric setting; left at its default, invalid bytes still give a
        // bitmap and the image would take the place of the text.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes to null, as on a device
        // The ad list arrives as JSON in the custom_ads extra rather than through MainActivity,
        // and this entry has no admob_openAds field.
        Intent intent = new Intent(AppTestSupport.context(), SplashScreenActivity.class).putExtra("custom_ads",
                "{\"ads\":[{\"countryCode\":\"US\",\"caption\":\"Dry oak boards\",\"image\":\"https://ads.example/boards.png\"}]}");

        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();

        // A visible text layout shows that the image that failed to decode did not replace the
        // text ad.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutTextAd).getVisibility());
        assertEquals("Dry oak boards", AppTestSupport.text(activity, R.id.HeadingTextView));
    }

    /** The screen that MainActivity started comes in front, finishes, and MainActivity comes back. */
    private static void returnFrom(ActivityController<MainActivity> main, Class<? extends Activity> screenClass) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        // Mirrors Android's order: the caller pauses before the new screen starts and stops only
        // once that screen is set up.
        main.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass, intent).setup();
        main.stop();
        // The finishing screen pauses before the caller restarts and resumes, and it is stopped
        // and destroyed only after that.
        screen.get().finish();
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
    }

    @Test
    public void returnsFromTheSplashAndFromTheAppsOwnScreensDoNotStartIt() {
        ActivityController<MainActivity> controller = appInBackgroundWithCountryAd();
        // This first return shows the splash, as the first test proves.
        controller.restart().resume();

        // The return from the splash is itself a restart and resume; starting anything here would
        // bring the splash back after every showing.
        returnFrom(controller, SplashScreenActivity.class);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The settings item opens MyPreferencesActivity, which returnFrom checks is the screen
        // that was started.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        returnFrom(controller, MyPreferencesActivity.class);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theSkipFlagKeepsTheSplashBack() {
        ActivityController<MainActivity> controller = appInBackgroundWithCountryAd();
        new SkipOpenAdsPreference(controller.get()).set();

        controller.restart().resume();

        // The same return that showed the ad in the first test starts nothing once the flag is
        // set.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
