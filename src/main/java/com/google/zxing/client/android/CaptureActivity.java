/*
 * Shows a camera preview, decodes barcodes from its frames and hands each decoded text to a
 * QueryHandler. The camera opens only once both the preview surface exists and camera permission
 * is granted. So openCamera is called from both surfaceCreated and the permission result, and
 * returns early until both hold. Frames are taken one at a time through a one-shot preview
 * callback. A frame without a code asks for the next at once, while a decoded one sends its text
 * and waits 2000 ms before asking again.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quavetia.piats.QueryHandler;
import com.quavetia.piats.R;

/**
 * <pre>
 *      扫描条形码的Activity，解码后交给QueryHandler查询
 * </pre>
 *
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Built in onCreate, so it exists before any frame arrives; it takes both the query messages
	 * and the delayed nextFrame.
	 */
	private QueryHandler handler;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; openCamera treats it as the sign
	 * that the preview surface is ready.
	 */
	private SurfaceHolder holder;
	/**
	 * Null whenever no camera is open; openCamera and nextFrame test it so a released camera is
	 * not used again.
	 */
	private Camera camera;
	/**
	 * One reader reused for every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	// 请求下一帧预览
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// Needed when the 2-second delayed run fires after surfaceDestroyed has already
			// released the camera.
			if(camera != null){
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		handler = new QueryHandler(this);
		((SurfaceView)findViewById(R.id.preview)).getHolder().addCallback(this);
		// Without permission the camera cannot open yet: surfaceCreated's openCamera returns
		// early, and onRequestPermissionsResult retries.
		if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Runs whatever the result is; openCamera checks the permission again itself, so a denial
		// leaves the camera closed.
		openCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before release, so a later permission result cannot open the camera without a
		// surface.
		this.holder = null;
		if(camera != null){
			camera.release();
			camera = null;
		}
	}

	/**
	 * 打开相机：需要预览界面和相机权限
	 */
	private void openCamera() {
		// Makes repeated calls harmless: an open camera is not reopened, and a missing surface or
		// permission waits for the other callback.
		if(camera != null || holder == null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Any failure while opening releases a half-opened camera; it also clears holder, so
			// no retry happens until a new surface is created.
			surfaceDestroyed(holder);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Only the first width*height bytes (the luminance plane) are read, with the whole
			// frame as the crop and no flip; a 640x480 preview, for example, uses the first 307200
			// bytes.
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			// The text travels as the message's obj, with R.id.query as its what.
			Message.obtain(handler, R.id.query, code).sendToTarget();
			handler.postDelayed(nextFrame, 2000);		//稍后再扫描
		} catch (NotFoundException e) {
			// No code in this frame, so the next one is requested right away, keeping a single
			// one-shot callback pending.
			nextFrame.run();
		}
	}

	/**
	 * 显示条形码不存在的提示
	 */
	public void setNotice() {
		// Nothing in this class hides the notice again.
		findViewById(R.id.notice).setVisibility(View.VISIBLE);
	}

}
