/*
 * Robolectric tests that drive the app from scan to result against a local QueryServer. start
 * stores the server's URL under the "query_url" preference and grants the camera permission. It
 * then launches the package's launcher activity and fires surfaceCreated so the camera opens. scan
 * hands grayscale pictures straight to the pending preview callback. screen idles the main looper
 * until the next activity, the notice or a toast shows, and returns its text. Each test gets a
 * fresh server from serve, which stop shuts down afterwards.
 */
package com.quavetia.piats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavetia.piats.activity.ResultActivity;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric and the helpers here play the host. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	protected QueryServer server;

	@Before
	public void serve() throws Exception {
		server = new QueryServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	static Activity start(String url) throws Exception {
		var app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the URL is stored before the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("query_url", url).commit();
		// Granted before launch so openCamera's permission check passes.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		var holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
		// Calling every registered callback by hand plays the part of the surface becoming ready,
		// which is when CaptureActivity opens the camera.
		holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
		return activity;
	}

	static Activity open(Intent intent) throws Exception {
		// Loading the class from the intent's component lets open launch whatever activity the
		// intent names, the launcher or the next screen.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** One NV21 frame to the one-shot preview callback, which the camera then drops. */
	static void scan(Activity capture, BufferedImage picture) {
		// Read by reflection because CaptureActivity keeps the camera private.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Scaling the picture to the preview size makes it fill the whole frame that
		// onPreviewFrame reads.
		BufferedImage gray = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(picture, 0, 0, size.width, size.height, null);
		// A TYPE_BYTE_GRAY raster holds one byte per pixel, the same layout as the luminance plane
		// of a frame.
		byte[] y = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
		Camera.PreviewCallback callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
		// Cleared before delivery, as a one-shot callback is. That way, whatever onPreviewFrame
		// sets again, such as through nextFrame, is what the next scan finds.
		camera.setOneShotPreviewCallback(null);
		// Padded to 1.5 bytes per pixel with zero bytes; for example, 640x480 gives 307200
		// luminance bytes and 460800 in all.
		callback.onPreviewFrame(Arrays.copyOf(y, y.length * 3 / 2), camera);
	}

	/** The next screen's texts, the notice or a toast, once one shows. */
	static String screen(Activity capture) throws Exception {
		TextView notice = capture.findViewById(R.id.notice);
		// Up to 100 rounds of 100 ms, about ten seconds, stopping early once the notice or a toast
		// shows.
		for (int i = 0; i < 100 && !notice.isShown() && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			// Running the queued main-looper tasks delivers the handler's pending messages.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(capture).getNextStartedActivity();
			if (next != null) {
				// The started activity is built, and the children of its content view's first
				// child are read, each of which must be a TextView.
				ViewGroup views = (ViewGroup) open(next).<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
				String texts = "";
				for (int v = 0; v < views.getChildCount(); v++) {
					// One line per view, each ending in a newline; two views "a" and "b" give
					// "a\nb\n".
					texts += ((TextView) views.getChildAt(v)).getText() + "\n";
				}
				return texts;
			}
		}
		// If time runs out with neither shown, the latest toast text is returned, which may be
		// null.
		return notice.isShown() ? notice.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A frame without a code, then one of the code's picture. */
	static Activity scan(String url, String code) throws Exception {
		Activity capture = start(url);
		// A blank frame holds no code, so onPreviewFrame requests the next frame at once, and that
		// callback is the one the second scan finds.
		scan(capture, new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY));
		scan(capture, ImageIO.read(new File("stubs/barcodes/" + code + ".png")));
		return capture;
	}

	@Test
	public void scanSendsCodeAfterFrameWithoutOne() throws Exception {
		// With no active network, the scan is expected to end on the network-check message.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("请检查网络连接", screen(scan(server.url(), "6901234567892")));
	}

	@Test
	public void knownCodeShowsProduct() throws Exception {
		String screen = screen(scan(server.url(), "6901234567892"));
		String product = new Scanner(new File("stubs/products.txt")).nextLine();
		// The first line of products.txt, with tabs turned into newlines, must match the result
		// screen once the query-time line is removed.
		assertEquals(product.replace('\t', '\n') + "\n", screen.replaceFirst("\n查询时间：.*", ""));
	}

	@Test
	public void unknownCodeShowsNoticeOnScanScreenElseToast() throws Exception {
		Activity capture = scan(server.url(), "6900000000007");
		screen(capture);
		assertTrue(capture.findViewById(R.id.notice).isShown());

		// A handler built on the application instead of the capture activity is expected to show
		// the code_not_exist message as a toast.
		new QueryHandler(RuntimeEnvironment.getApplication()).sendEmptyMessage(R.id.parse_error);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(capture.getString(R.string.code_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerToastsQueryError() throws Exception {
		// Stopping the server before the scan makes the query fail, which is expected to toast
		// query_error.
		stop();
		Activity capture = scan(server.url(), "6901234567892");
		assertEquals(capture.getString(R.string.query_error), screen(capture));
	}

	@Test
	public void resultWithoutInfoCloses() {
		// Built with no intent data, ResultActivity is expected to finish itself.
		assertTrue(Robolectric.buildActivity(ResultActivity.class).setup().get().isFinishing());
	}

}
