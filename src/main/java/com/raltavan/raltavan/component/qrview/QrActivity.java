/*
 * Shows a camera preview and tries to decode every preview frame as a QR code with a single shared
 * reader. The camera opens when the preview surface is created and is released when it is
 * destroyed or after the first successful decode. A success returns the text under "result" with
 * RESULT_OK and finishes the screen. decode(Bitmap) sends a still picture down the same path.
 */
package com.raltavan.raltavan.component.qrview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ty.raltavan.R;

/**
 * 扫一扫: camera preview frames are decoded as QR codes; the first text found is returned under
 * "result" with RESULT_OK.
 */
public class QrActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * This is non-null only between a successful Camera.open and closeCamera, which is what makes
	 * closeCamera safe to call twice.
	 */
	private Camera camera;
	/**
	 * The preview size is read once at open time; onPreviewFrame uses it as the frame dimensions.
	 */
	private Camera.Size size;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_qr_activity);
		((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
		findViewById(R.id.iv_lefticon1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.qr_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// This rotates only what is shown on screen; the byte arrays passed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters p = camera.getParameters();
			// The focus mode is applied only when the device lists it, because setting an
			// unsupported mode through setParameters fails.
			if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			size = p.getPreviewSize();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before the camera stops, so no frame reaches decode after
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is the crop area. The frame is read as planar YUV, and only its first
		// width*height luminance bytes matter to the source.
		decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
	}

	/** Decodes a picture of a QR code; on success the screen finishes with its text. */
	public boolean decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Pixels are copied into one ARGB int per pixel, which is the layout RGBLuminanceSource
		// expects.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new RGBLuminanceSource(w, h, pixels));
	}

	private boolean decode(LuminanceSource source) {
		String text;
		try {
			// A failed decode throws, so returning false just means "try the next frame".
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// no code in this frame
			return false;
		} finally {
			// reset runs after both success and failure, so the shared reader starts clean for the
			// next frame.
			reader.reset();
		}
		// The camera is closed before finishing, so no later frame decodes again and sets a second
		// result.
		closeCamera();
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
		return true;
	}
}
