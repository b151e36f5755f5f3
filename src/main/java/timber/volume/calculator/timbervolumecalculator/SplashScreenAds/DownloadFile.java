/*
 * Downloads images on a background thread and saves each one as a PNG in an app-private folder.
 * doInBackground decodes every URL into a BitmapName named after the URL's last path segment.
 * onPostExecute then writes the non-null bitmaps into that folder, overwriting any file of the
 * same name.
 */
package timber.volume.calculator.timbervolumecalculator.SplashScreenAds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadFile extends AsyncTask<String, Void, List<BitmapName>> {
    private Context context;
    /**
     * Folder under getFilesDir() that Utils also reads when pruning old images.
     */
    public static final String AdsDir = "tlogImages";

    public DownloadFile(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<BitmapName> doInBackground(String... strings) {
        List<BitmapName> result = new ArrayList<>();

        for (String URL : strings) {
            Bitmap bitmap = null;
            try (InputStream in = new java.net.URL(URL).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapName bm = new BitmapName();
            bm.bitmap = bitmap;
            bm.name = Utils.fileNameFromUlr(URL);
            result.add(bm);
        }
       return result;
    }

    @Override
    protected void onPostExecute(List<BitmapName> list) {
        for ( BitmapName bitmapName : list) {
            if ( bitmapName.bitmap != null) {
                File sdPictures = new File(context.getFilesDir(), AdsDir);
                if (!sdPictures.exists()) {
                    sdPictures.mkdir();
                }

                File dest = new File(sdPictures, bitmapName.name);
                try {
                    // createNewFile returns false when the file already exists; the stream below
                    // overwrites it either way.
                    dest.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                }
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 does not lower image quality.
                    bitmapName.bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                    byte[] bitmapData = bytes.toByteArray();

                    FileOutputStream fos = new FileOutputStream(dest);
                    fos.write(bitmapData);
                    fos.flush();
                    fos.close();
                    Log.d("TAG", "onPostExecute: "+dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
