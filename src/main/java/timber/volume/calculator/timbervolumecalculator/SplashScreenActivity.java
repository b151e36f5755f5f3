/*
 * Shows a splash ad for a fixed time and then closes itself. onCreate parses the JSON passed in
 * the "custom_ads" extra. getAdData picks one active ad for the device's locale country or falls
 * back to built-in text, and initScreen fills the views, preferring a stored image when one
 * matching the ad can be decoded. The choice sets mIsDefault and mUrl, which onClick reads to
 * decide whether a tap opens the ad link. Impressions and clicks are logged to Firebase Analytics
 * with the ad's tag, and with several ads a rotation index kept in SharedPreferences moves one
 * step per launch.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

import timber.volume.calculator.timbervolumecalculator.SplashScreenAds.Utils;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Stays empty until initScreen copies a non-empty ad link; onClick ignores taps while it is
     * empty.
     */
    String mUrl = "";
    /**
     * Stays true for the built-in ad, which blocks link opening; getAdData clears it once a remote
     * ad is chosen.
     */
    Boolean mIsDefault = true;
    ImageView imageViewAd;
    LinearLayout linearLayoutTextAd;
    RelativeLayout relativeLayoutImageAds;
    FirebaseAnalytics mFirebaseAnalytics;
    RemoteConfigData.Ad mAdData;


    /**
     * Fallback ad with caption and text taken from string resources and a fixed company name.
     */
    RemoteConfigData.Ad defaultAdData(){
        RemoteConfigData.Ad defaultAd = new RemoteConfigData.Ad();
        defaultAd.caption = getResources().getString(R.string.ads_caption);
        defaultAd.text = getResources().getString(R.string.ads_text);
        defaultAd.company = "Timberlog";

        return defaultAd;
    }

    /**
     * Stored in private preferences under "adIndex" with apply, so the write is asynchronous and
     * survives restarts.
     */
    void saveAdIndex(int adIndex)
    {
        SharedPreferences settings = getSharedPreferences("SplashScreenActivityPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("adIndex", adIndex);
        editor.apply();
    }

    int loadAdIndex()
    {
        SharedPreferences settings = getSharedPreferences("SplashScreenActivityPreferences", MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        return settings.getInt("adIndex", 0);
    }

    RemoteConfigData.Ad getAdData(RemoteConfigData data){
        if(data == null)
        {
            return defaultAdData();
        }

        // The country comes from the app configuration's locale, e.g. "DE"; an empty country falls
        // back to the built-in ad.
        String countryIso = getResources().getConfiguration().locale.getCountry();
        if(countryIso.isEmpty())
        {
            //show default
            return defaultAdData();
        }

        ArrayList<RemoteConfigData.Ad> ads = RemoteConfigData.getActiveAds(data, countryIso);
        if(ads.isEmpty())
        {
            //show default
            return defaultAdData();
        }
        mIsDefault = false;

        //only one ad
        if(ads.size() == 1)
        {
            return ads.get(0);
        }

        //more than one ad, need rotation
        int adIdx = loadAdIndex() + 1;
        if(adIdx >= ads.size())
        {
            adIdx = 0;
        }
        saveAdIndex(adIdx);

        return ads.get(adIdx);
    }

    /**
     * Read from the system Resources rather than from this activity's context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Compares the width/height ratios of image and screen. E.g. a 1080x1920 image (0.5625) on a
     * 1080x2340 screen (about 0.4615) differs by about 0.101, under 0.11, so the image is
     * stretched to fill.
     */
    boolean isXyResizeImage(Bitmap bitmap)
    {
        double imageYX =  (double)bitmap.getWidth() / bitmap.getHeight();
        double screenYX =  (double)getScreenWidth() / getScreenHeight();
        double epsilon = 0.11;

        if(Math.abs(screenYX - imageYX) < epsilon)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    void initScreen(RemoteConfigData.Ad adData)
    {
        TextView headingText = (TextView)findViewById(R.id.HeadingTextView);
        TextView MessageText = (TextView)findViewById(R.id.DescriptionTextView);
        TextView LinkText = (TextView)findViewById(R.id.linkTextView);
        TextView CompanyText = (TextView)findViewById(R.id.CompanyTextView);
        LinearLayout llLinkText = findViewById(R.id.LinkLayout);

        headingText.setText(adData.caption);
        MessageText.setText(adData.text);

        // An empty display link hides the whole link row; the click target comes from link, so an
        // ad can be clickable without a visible link.
        if(adData.displayLink.isEmpty()){
            llLinkText.setVisibility(View.GONE);
        }else{
            LinkText.setText(adData.displayLink);
        }
        if(!adData.link.isEmpty()){
            mUrl = adData.link;
        }

        CompanyText.setText(adData.company);

        imageViewAd = (ImageView) findViewById(R.id.imageViewAd);
        linearLayoutTextAd = (LinearLayout) findViewById(R.id.linearLayoutTextAd);
        relativeLayoutImageAds = (RelativeLayout) findViewById(R.id.relativeLayoutImageAds);

        Boolean hasImage = false;

        //try find image
        if(adData.image != null && !adData.image.isEmpty())
        {
            // Images are looked up by the file name Utils.fileNameFromUlr gives for the ad's image
            // URL, inside the app's private "tlogImages" directory; nothing is downloaded here.
            String fileName = Utils.fileNameFromUlr(adData.image);
            File imgDir = new File(getFilesDir(), "tlogImages");
            if(imgDir.exists())
            {
                for(File imgFile : imgDir.listFiles()) {
                    if(imgFile.getName().equals(fileName))
                    {
                        Bitmap bmap = BitmapFactory.decodeFile(String.valueOf(imgFile.getAbsoluteFile()));
                        // A file that does not decode (corrupt or partly downloaded) leaves the text ad.
                        hasImage = bmap != null;
                        if(!hasImage) break;
                        Boolean xyResize = isXyResizeImage(bmap);
                        imageViewAd.setImageBitmap(bmap);
                        // Only near-matching ratios are stretched with FIT_XY; other images keep
                        // the scale type set by the layout.
                        if(xyResize)
                        {
                            imageViewAd.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        break;
                    }
                }
            }
        }

        // Exactly one of the image and text ad layouts ends up visible.
        if(hasImage)
        {
            relativeLayoutImageAds.setVisibility(View.VISIBLE);
            linearLayoutTextAd.setVisibility(View.GONE);
        }
        else
        {
            relativeLayoutImageAds.setVisibility(View.GONE);
            linearLayoutTextAd.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sc_splash_screen);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();

        String adJson = intent.getStringExtra("custom_ads");
        Boolean adVersion = intent.getBooleanExtra("ADS", false);

        RemoteConfigData data = RemoteConfigData.parseFromJson(adJson);
        mAdData = getAdData(data);
        initScreen(mAdData);

        Bundle bundle = new Bundle();
        // The tag is added only when non-empty, so the event may carry no parameters.
        if(!mAdData.tag.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mAdData.tag);
        }

        mFirebaseAnalytics.logEvent("splash_screen_impression", bundle);

        final SplashScreenActivity self = this;
        // Finishes after 7 seconds whether or not the user tapped; onExitButton closes it sooner.
        new Handler().postDelayed(()-> self.finish(), 7000);
    }

    /**
     * Opens the ad link in a browser, but only for a remote ad that has a non-empty link.
     */
    public void onClick(View v) {


        if (mIsDefault) return;
        if(mUrl.isEmpty()) return;

        String url = mUrl;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Bundle bundle = new Bundle();
        if(!mAdData.tag.isEmpty()) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, mAdData.tag);
        }

        mFirebaseAnalytics.logEvent("splash_screen_click", bundle);

        // If no app handles the URI, a toast is shown in place of the browser.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException exception)
        {
            Toast.makeText(getApplicationContext(), "No web browser found to show the content!", Toast.LENGTH_LONG).show();
        }
    }

    public void onExitButton(View v) {
        finish();
    }
}
