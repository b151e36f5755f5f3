/*
 * Reconciles saved ad images with a list of URLs and derives file names from URLs.
 */
package timber.volume.calculator.timbervolumecalculator.SplashScreenAds;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.volume.calculator.timbervolumecalculator.MainActivity;

public class Utils {

    public static Dialog customDialog;
    private static Context context;
    public Utils(Context context) {
        Utils.context = context;
    }

    /**
     * Deletes folder files whose name matches no URL and removes from the caller's list itself
     * every URL whose file already exists; the remaining URLs are returned. For example, with
     * .../a.png and .../b.png and files a.png and c.png, c.png is deleted and only .../b.png is
     * returned.
     */
    public static String[] updateUrlsAndFiles(MainActivity activity, List<String> Urls){
        List<Pair<String,String>> list = new ArrayList<>();
        for (String url: Urls) {
            String name = fileNameFromUlr(url);
            list.add(new Pair<>(name,url));
        }
        File filePath = new File(activity.getFilesDir(), DownloadFile.AdsDir);
        if (filePath.exists()) {
            for (File file : filePath.listFiles()) {
                String name = file.getName();
                String url= "";
                for (Pair<String,String> p : list) {
                    if (p.first.equals(name)){
                        url = p.second;
                        break;
                    }
                }
                if (url.isEmpty()){
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    Urls.remove(url);
                }
            }
        }
        return Urls.toArray(new String[0]);
    }

    public static String fileNameFromUlr( String url){
        // Takes everything after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string is returned.
        int i =url.lastIndexOf('/');
        return url.substring(i+1);
    }
}
