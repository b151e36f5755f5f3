/*
 * Drives a barcode tag end to end in Robolectric. MainActivity in barcode tag mode starts the
 * scanner for a result. A synthetic NV21 frame carrying a CODE_128 code is fed to the scanner's
 * preview callback, and the scanner's result intent is handed back to MainActivity. The second
 * test checks that back finishes the scanner as cancelled. nv21Frame builds frames in the size the
 * shadow camera reports, so the length check in onPreviewFrame passes.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

/**
 * Barcode tags: Add in MainActivity starts the scanner, a preview frame holding a CODE_128 code
 * finishes it with the text, and the text becomes the new item's tag. Back returns no tag.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With CAMERA granted, onCreate requests nothing and onResume opens the camera, so setup
        // leaves scanner.mCamera set.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedBarcodeBecomesTagOfNewItem() throws Exception {
        // This sets barcode tagging and the cylindrical standard, committed before the activity is
        // built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_LogTags), app.getString(R.string.key_tagBarcode))
                .putString(app.getString(R.string.Standard_key), app.getString(R.string.standard_cylindrical_value))
                .commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.lengthEditText)).setText("4");
        ((EditText) main.findViewById(R.id.diameterEditText)).setText("30");
        int before = main.m_timberList.m_items.size();
        main.findViewById(R.id.addButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(3, started.requestCode);
        assertEquals(BarcodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Add only starts the scanner. The item is added once a tag comes back, so the count is
        // still unchanged here.
        assertEquals(before, main.m_timberList.m_items.size());

        BarcodeScannerActivity scanner =
                Robolectric.buildActivity(BarcodeScannerActivity.class, started.intent).setup().get();
        Camera camera = scanner.mCamera;
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // invokePreviewCallback calls onPreviewFrame synchronously, so the decode and finish
        // happen before the next assertion.
        shadowOf(camera).invokePreviewCallback(nv21Frame("LOG-42", size.width, size.height));

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("LOG-42", result.getStringExtra("barcodeValue"));

        // This delivers the scanner's result to MainActivity under the original request code 3.
        // idle lets the posted work complete before the list is read.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, main.m_timberList.m_items.size());
        TimberItem newest = main.m_timberList.m_items.get(main.m_timberList.m_items.size() - 1);
        assertEquals("LOG-42", newest.m_tag);
    }

    @Test
    public void backCancelsWithoutTag() {
        // There is no intent and no camera frame here, so back alone must still leave
        // RESULT_CANCELED.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        scanner.onBackPressed();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The result intent can be null, because the cancel carries no data. Either way there must
        // be no barcode value.
        assertNull(result == null ? null : result.getStringExtra("barcodeValue"));
    }

    /** NV21 frame whose Y plane is the barcode (black 0, white 255) and whose UV plane is grey. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // The matrix is sized to the frame, so each cell maps to one luminance byte.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height);
        // NV21 is a full-size Y plane followed by a half-size chroma plane. For example, 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        return frame;
    }
}
