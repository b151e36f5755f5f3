/*
 * Runs a camera preview and tries to decode every frame until one of them yields a code. The
 * camera opens in onResume, or once the permission is granted, and is released in onPause. The
 * preview starts only when both the camera and the surface exist, so whichever becomes ready
 * second triggers startPreview. Each frame's luminance plane goes to one shared MultiFormatReader.
 * The first success sets the result and finishes the activity, and isFinishing then keeps later
 * frames from replacing that result.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its NV21 frames with zxing. The first code decoded finishes
 * the activity with RESULT_OK and the text in the "barcodeValue" extra (request code 3 of
 * MainActivity.addTag). Back, a denied CAMERA permission or a missing camera give RESULT_CANCELED.
 */
public class BarcodeScannerActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final String BARCODE_VALUE = "barcodeValue";
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    private boolean mSurfaceReady = false;
    Camera mCamera;
    private int mWidth;
    private int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        // This is set before anything else, so every path that finishes without a decode returns
        // RESULT_CANCELED with no extra. That covers a denied permission, a missing camera, a
        // preview error and back.
        setResult(RESULT_CANCELED);

        mHolder = ((SurfaceView) findViewById(R.id.barcodePreview)).getHolder();
        mHolder.addCallback(this);

        // When the permission is missing, onResume skips the camera. onRequestPermissionsResult
        // then opens it on a grant or finishes on a denial.
        if (!hasCameraPermission())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera whenever the screen leaves the foreground, and onResume
        // opens it again.
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // Both onResume and a granted permission can reach this method. The null check keeps the
        // camera from being opened twice, and isFinishing stops it opening after the activity is
        // already ending.
        if (mCamera != null || isFinishing()) return;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;  // camera in use by another app
        }
        if (mCamera == null) {  // no back camera
            finish();
            return;
        }
        // The preview size is read once here, and every onPreviewFrame uses it to read the byte
        // array. For example, 640x480 means the first 307200 bytes are the luminance plane.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mWidth = size.width;
        mHeight = size.height;
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    /** Preview starts once both the camera and the surface exist. */
    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera == null) return;
        // The callback is cleared first, so no frame arrives while the camera is being released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The decoder reads only the first width*height bytes, the luminance plane, so shorter
        // arrays are skipped. isFinishing drops frames that were queued after a successful decode.
        if (isFinishing() || data == null || data.length < mWidth * mHeight) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mWidth, mHeight, 0, 0, mWidth, mHeight, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra(BARCODE_VALUE, result.getText()));
            finish();
        } catch (ReaderException e) {
            // no code in this frame, keep scanning
        } finally {
            // reset runs after every attempt, whether it succeeded or failed, so no reader state
            // carries from one frame into the next.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceReady = true;
        // Together with openCamera, this call starts the preview when the later of the camera and
        // the surface becomes ready.
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mSurfaceReady = false;
        // Only the preview stops and the camera stays open. A new surfaceCreated restarts the
        // preview through startPreview, which sets the display again.
        if (mCamera != null) mCamera.stopPreview();
    }
}
