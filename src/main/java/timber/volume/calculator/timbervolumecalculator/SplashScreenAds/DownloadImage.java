/*
 * Fetches one image on a background thread and shows it in an ImageView. Because the AsyncTask is
 * raw, the Object-typed overrides cast their arguments and forward to typed overloads.
 */
package timber.volume.calculator.timbervolumecalculator.SplashScreenAds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

import timber.volume.calculator.timbervolumecalculator.SplashScreenActivity;

public class DownloadImage extends AsyncTask {

    ImageView mImage;
    SplashScreenActivity mActivity;

    DownloadImage(SplashScreenActivity mActivity, ImageView image) {
        this.mActivity = mActivity;
        this.mImage = image;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * execute(url) on this raw AsyncTask lands here; the URL is handed to the String overload.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return doInBackground((String) objects[0]);
    }

    /**
     * Only the first URL is used; a failed download or decode returns null.
     */
    protected Bitmap doInBackground(String...strings) {

        String URL = strings[0];
        Bitmap bitmap = null;
        try (InputStream in = new java.net.URL(URL).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        // AsyncTask calls this on the UI thread, so the view can be updated here.
        onPostExecute((Bitmap) bitmap);
    }

    protected void onPostExecute(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }
}
