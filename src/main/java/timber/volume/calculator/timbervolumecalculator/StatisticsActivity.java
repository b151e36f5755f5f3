/*
 * Shows stored work statistics, both volume and log counts for today, week, month, previous month,
 * year and lifetime, and lets the user clear or share them. onCreate loads a TimberStatistics
 * snapshot from SharedPreferences once. refreshValues only copies that in-memory object into the
 * text views, so clearStatistics must update it, save it and then refresh. Sharing captures the
 * statistics layout as a bitmap with the control buttons hidden, stores it in the media store and
 * offers it through a share chooser.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

public class StatisticsActivity extends AppCompatActivity
{
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * In-memory copy loaded in onCreate; it is the only object the screen reads and the one that
     * is cleared and saved back.
     */
    TimberStatistics m_timberStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        m_timberStatistics = TimberStatistics.loadFromSharedPreferences(getApplicationContext());

        refreshValues();
    }

    void refreshValues()
    {
        Context ctx = getApplicationContext();

        // One unit string serves all volume rows, taken from the unit stored with the statistics.
        String unit = VolumeCalculator.cubicUnitsStr(ctx, m_timberStatistics.m_volumeUnit);

        TextView todayVolume = (TextView)findViewById(R.id.text_today_volume);
        // "%.1f" rounds to one decimal in the default locale, e.g. 12.345 becomes "12.3", or
        // "12,3" where a comma is the decimal separator.
        todayVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_per_day) + " " + unit);

        TextView weekVolume = (TextView)findViewById(R.id.text_week_volume);
        weekVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_per_week) + " " + unit);

        TextView monthVolume = (TextView)findViewById(R.id.text_month_volume);
        monthVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_per_month) + " " + unit);

        TextView prev_monthVolume = (TextView)findViewById(R.id.text_previous_month_volume);
        prev_monthVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_previous_month) + " " + unit);

        TextView yearVolume = (TextView)findViewById(R.id.text_year_volume);
        yearVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_per_year) + " " + unit);

        TextView lifeTimeVolume = (TextView)findViewById(R.id.text_lifetime_volume);
        lifeTimeVolume.setText(String.format("%.1f", m_timberStatistics.m_volume_lifetime) + " " + unit);


        //NUMBERS

        TextView today_numOfLogs = (TextView)findViewById(R.id.today_num_logs);
        // Log counts are shown as plain integers without a unit.
        today_numOfLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_per_day));

        TextView week_numofLogs = (TextView)findViewById(R.id.text_week_logs_num);
        week_numofLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_per_week));

        TextView month_numOfLogs = (TextView)findViewById(R.id.text_month_num_logs);
        month_numOfLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_per_month));

        TextView previous_month_numOfLogs = (TextView)findViewById(R.id.text_previous_month_num_logs);
        previous_month_numOfLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_previous_month));

        TextView year_numOfLogs = (TextView)findViewById(R.id.text_year_num_logs);
        year_numOfLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_per_year));

        TextView lifetime_numOfLogs = (TextView)findViewById(R.id.text_lifetime_num_logs);
        lifetime_numOfLogs.setText(Integer.toString(m_timberStatistics.m_numOfLogs_lifetime));

    }

    public void clearStatisticsOnClick(View v) {
        // Both buttons share this listener; only the positive button clears, so No just dismisses
        // the dialog.
        DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == AlertDialog.BUTTON_POSITIVE)
                    {
                        clearStatistics();
                    }
                }
            };

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage(getResources().getString(R.string.ClearAll) + "?").
            setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener).
            setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();

    }

    void clearStatistics()
    {
        // The cleared values are saved before refreshing, so the emptied statistics persist beyond
        // this screen.
        m_timberStatistics.clearAll();
        TimberStatistics.saveToSharedPreferences(getApplicationContext(), m_timberStatistics);

        refreshValues();
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap; createBitmap throws if the
     * view has zero width or height.
     */
    private Bitmap screenShot(View view) {

        // create a bitmap object
        Bitmap image = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        // crate a canvas object and initialize it with the above bitmap
        Canvas canvas = new Canvas(image);

        view.draw(canvas);

        return image;
    }

    private void share(Bitmap bitmap){
        //save image and get uri
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        Uri uri = Uri.parse(path);

        //share image with uri
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The shared text is empty, so only the image carries content.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ShareYourWorkStatistics)));
    }

    public void shareStatisticsScreenOnClick(View v) {

        ConstraintLayout statisticsTopView = findViewById(R.id.statisticsTopView);
        View clearAll = findViewById(R.id.buttonClearAllStatistics);
        View shareButton = findViewById(R.id.btn_share);

        //hide control buttons
        clearAll.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        // The event is logged with an empty bundle before the capture.
        mFirebaseAnalytics.logEvent("share_work_statistics", bundle);

        Bitmap bitmap = screenShot(statisticsTopView);

        //show control buttons
        clearAll.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        share(bitmap);
    }
}
