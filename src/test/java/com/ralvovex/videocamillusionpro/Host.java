package com.ralvovex.videocamillusionpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's part under Robolectric: a back camera, mounted external storage, a microphone that
 * gives a tone at the pace of a real one, camera frames of a generated picture, and screenshots.
 */
final class Host {
	static final int TONE_HZ = 440;

	private Host() {
	}

	static void setUpDevice() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSourceProvider(Host::microphone);
	}

	/** A sine tone of TONE_HZ at the record's rate; each read takes as long as its samples last. */
	private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
		final int rate = record.getSampleRate();
		final long[] sample = new long[1];
		return new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * sample[0]++ / rate));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(size / 2 * 1000L / rate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size - size % 2;
			}
		};
	}

	/**
	 * Opens the camera screen as a user starts the app: the window and its surface, then OK on the
	 * first run's what's-new popup.
	 */
	static ActivityController<VideoillusionActivity> open() {
		ActivityController<VideoillusionActivity> controller = Robolectric.buildActivity(VideoillusionActivity.class).setup().visible();
		createSurface(controller.get());
		if (controller.get().messageDialog.isShowing()) {
			controller.get().messageDialog.findViewById(R.id.okButton).performClick();
		}
		return controller;
	}

	/** Fires the camera view's surfaceCreated and surfaceChanged, as the window would. */
	static void createSurface(VideoillusionActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, activity.screenMax, activity.screenMax * 3 / 5);
		idle();
	}

	/** Delivers count NV21 frames of the generated picture at the camera's preview size. */
	static void sendFrames(VideoillusionActivity activity, int count) {
		Camera camera = activity.cameraView.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = picture(size.width, size.height);
		for (int i = 0; i < count; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			idle();
		}
	}

	/** Colour bars over a vertical brightness ramp, as NV21. */
	static byte[] picture(int w, int h) {
		byte[] nv21 = new byte[w * h * 3 / 2];
		int[][] uv = { { 90, 240 }, { 200, 60 }, { 60, 110 }, { 160, 160 } };
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				nv21[y * w + x] = (byte) (40 + 180 * y / h);
				if (y % 2 == 0 && x % 2 == 0) {
					int[] c = uv[x * 4 / w];
					int i = w * h + (y / 2) * w + x;
					nv21[i] = (byte) c[1];
					nv21[i + 1] = (byte) c[0];
				}
			}
		}
		return nv21;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into a bitmap. */
	static Bitmap draw(Activity activity) {
		idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	static File screenshot(Activity activity, String name) throws Exception {
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
