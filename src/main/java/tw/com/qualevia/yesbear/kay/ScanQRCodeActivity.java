/*
 * Runs the camera preview on a SurfaceView and tries to decode a QR code from each preview frame
 * with ZXing. The camera opens in onResume once the camera permission is granted, and is released
 * in onPause. The preview starts only when both the camera and the surface exist, whichever of
 * them arrives last. A refused permission or a camera that cannot open closes the screen without a
 * result.
 */
package tw.com.qualevia.yesbear.kay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import tw.com.qualevia.yesbear.R;

/**
 * Decodes the camera's preview frames until a QR code is read, then returns its text in the extra
 * "name" with RESULT_OK.
 */
public class ScanQRCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Only one request is ever made, so onRequestPermissionsResult does not check the code.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1;

    /**
     * One reader is reused for every frame and reset after each decode attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Set while the preview surface exists; null before surfaceCreated and after surfaceDestroyed.
     */
    private SurfaceHolder mHolder;
    /**
     * Non-null only between a successful open and releaseCamera.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        ((SurfaceView) findViewById(R.id.preview_sv)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // If the user grants the permission, onRequestPermissionsResult opens the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, and an empty array counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // Finishes without setResult, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    private void openCamera() {
        // Prevents a second open, since both onResume and the permission result can call this.
        if (mCamera != null) return;
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, and the
            // screen then closes.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated, and it goes on only for the second of
        // the two, when both exist.
        if (mCamera == null || mHolder == null) return;
        try {
            // The display must be set before startPreview; an IOException is only logged and
            // leaves the screen without a preview.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera == null) return;
        // The callback is cleared before release, so no frame arrives for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // The preview stops with the surface but the camera stays open, and a new surfaceCreated
        // restarts the preview.
        if (mCamera != null) mCamera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames come in the default NV21 preview format, whose first width*height bytes are the
        // brightness plane that PlanarYUVLuminanceSource reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop starts at 0,0 and spans the full frame, and false means the image is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws when the frame holds no readable code, which leads to the catch below.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing first stops further frames, so the result is set and finish is called only
            // once.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("name", result.getText()));
            finish();
        } catch (Exception e) {
            // no QR code in this frame: wait for the next one
        } finally {
            // Runs after both success and failure, clearing the state the reader keeps between
            // decodes.
            mReader.reset();
        }
    }
}
