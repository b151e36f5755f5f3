/*
 * Models a JSON list of custom ad entries and picks the ones that apply to a country.
 * parseFromJson and generateJson convert it with Gson by field name. getActiveAds filters by
 * country code, where an empty code matches every country, and isShowAdmobOpenAd uses the same
 * match to decide on the AdMob open ad.
 */
package timber.volume.calculator.timbervolumecalculator;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class RemoteConfigData {
    public static class Ad
    {
        String company = "";
        String countryCode = "";
        String caption = "";
        String text = "";
        String link = "";
        String displayLink = "";
        String image = "";
        String tag = "";
        Boolean admob_openAds = true;
    }

    final static public String firebaseParameterKey = "custom_ads";

    ArrayList<Ad> ads = new ArrayList<>();

    /**
     * Returns null when Gson rejects the text, so callers must check the result.
     */
    static RemoteConfigData parseFromJson(String json)
    {
        Gson gson = new Gson();
        RemoteConfigData remoteConfigData = null;
        try {
            remoteConfigData = gson.fromJson(json, RemoteConfigData.class);
        } catch (IllegalStateException | JsonSyntaxException exception){}
        return remoteConfigData;
    }

    public String generateJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    static String demoCreateJson()
    {
        RemoteConfigData data = new RemoteConfigData();
        data.ads.add(new Ad());
        data.ads.add(new Ad());
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    /**
     * Works in two passes: the first keeps matching ads with admob_openAds false, and only if it
     * finds none does the second keep every matching ad. For country "DE" with ads {DE, false} and
     * {"", true}, the result is just the first.
     */
    static public ArrayList<Ad> getActiveAds(RemoteConfigData data, String countryCode)
    {
        ArrayList<Ad> ads = new ArrayList<>();
        for(Ad ad: data.ads)
        {
            if((countryCode.equals(ad.countryCode) || ad.countryCode.isEmpty()) && !ad.admob_openAds)
                ads.add(ad);
        }

        if(ads.isEmpty())
            for(Ad ad: data.ads)
            {
                if(countryCode.equals(ad.countryCode) || ad.countryCode.isEmpty())
                    ads.add(ad);
            }

        return ads;
    }

    static public List<String> getActiveAdsImagesUrls(ArrayList<Ad> ads)
    {
        List<String> images = new ArrayList<>();
        for(Ad ad: ads)
        {
            if(ad.image != null && !ad.image.isEmpty())
                images.add(ad.image);
        }

        return images;
    }

    /**
     * An empty country code returns true without looking at the ads; otherwise any matching ad
     * with admob_openAds false makes it false.
     */
    static public Boolean isShowAdmobOpenAd(RemoteConfigData data, String countryCode)
    {
        if(countryCode.isEmpty())
            return true;
        for(Ad ad: data.ads) {
            if(!ad.admob_openAds && (ad.countryCode.isEmpty() || countryCode.equals(ad.countryCode)))
                return false;
        }

        return true;
    }

}
