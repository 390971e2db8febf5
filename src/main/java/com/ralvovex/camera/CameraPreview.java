/*
 * Shows the camera preview with live filters, distortion effects and masks, and passes the
 * finished frames to the movie recorder. Each NV21 preview buffer goes through one selected filter
 * into an ARGB pixel array, then through one selected effect, an optional front-camera flip and a
 * selected mask. The result lands in an output bitmap that PreviewCanvas draws. surfaceCreated
 * opens the camera, surfaceChanged calls restartPreview to size the buffers, register the buffered
 * callback and start the preview, and surfaceDestroyed releases the camera. The pixel array, the
 * static bitmaps and the Image static buffers are shared by every step and are rebuilt on each
 * restart. The handler gets empty messages on restarts and errors, and messages with what 10
 * carrying the frame rate.
 */
package com.ralvovex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvovex.algorithm.Image;
import com.ralvovex.algorithm.PerlinNoise;
import com.ralvovex.camera2.CameraHelper;
import com.ralvovex.config.Flags;
import com.ralvovex.effects.EffectBase;
import com.ralvovex.effects.MaskEffect;
import com.ralvovex.effects.Renderer;
import com.ralvovex.effects.masks.RainEffect;
import com.ralvovex.effects.masks.ScratchEffect;
import com.ralvovex.effects.masks.TunnelEffect;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;
import com.ralvovex.videocamillusionpro.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

/**
 * Surface that owns the Camera and processes each preview frame on the callback thread; it also
 * keeps the three selectable item lists (filters, effects, masks) and their current indices.
 */
public final class CameraPreview extends SurfaceView implements
		android.hardware.Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Receives empty messages after restarts, after failures and from resetSentFrames, and what 10
	 * messages with the formatted frame rate.
	 */
	Handler handler;

	/**
	 * Null until surfaceCreated or switchCamera opens a camera, and set back to null by
	 * releaseCamera or by a failed setPreviewDisplay.
	 */
	public Camera camera;
	/**
	 * Gets every finished frame bitmap plus a placement matrix, which is computed while its ready
	 * flag is false.
	 */
	public PreviewCanvas renderView;

	private android.view.SurfaceHolder surfaceHolder;
	/**
	 * Reused for mask drawing; each frame points it at the current output bitmap with setBitmap
	 * before drawing.
	 */
	private android.graphics.Canvas canvas = new android.graphics.Canvas();
	/**
	 * The mask image is already scaled to the preview size, so it is drawn with no transform.
	 */
	private Matrix identityMatrix = new Matrix();

	/**
	 * Category 0 list; filterIndex is a list position, and getSelectedItem resets it to 0 when it
	 * is past the end.
	 */
	public Vector filters;
	public int filterIndex;
	/**
	 * Category 1 list, selected by effectIndex with the same reset rule.
	 */
	public Vector effects;
	public int effectIndex;
	/**
	 * Category 2 list, holding MaskEffect and its subclasses and selected by maskIndex;
	 * recycleMasks casts each entry to MaskEffect.
	 */
	public Vector masks;
	public int maskIndex;
	private Context appContext;

	/**
	 * Holds the unmasked frame when a static mask warps it onto maskCorners; it is static and is
	 * recycled and recreated by restartPreview.
	 */
	private static Bitmap sourceBitmap;
	private Bitmap maskImage;
	/**
	 * Mask corner points already scaled into preview coordinates, stored as four x,y pairs.
	 */
	private float maskCorners[];
	/**
	 * False forces the next frame to reload or set up the selected mask; restartPreview clears it.
	 */
	public boolean maskReady;
	/**
	 * One bitmap, or two when the recorder encodes asynchronously; frames alternate between the
	 * two by frameCount parity.
	 */
	private static Bitmap outputBitmaps[];
	private char asciiArt[][];

	private int previewWidth;
	private int previewHeight;
	/**
	 * ARGB frame of previewWidth*previewHeight ints, written by the filter step and then changed
	 * in place by the effect and mirror steps.
	 */
	private int[] pixels;

	private Camera.AutoFocusCallback autoFocusCallback;
	private Camera.PictureCallback pictureCallback;
	/**
	 * Counts processed frames; it drives the noise input, the output bitmap index and the 30-frame
	 * fps window.
	 */
	private int frameCount = 0;
	/**
	 * Start of the current 30-frame fps window.
	 */
	private long lastFpsTime;
	private float fps;
	public boolean autoFocusEnabled = true;
	private boolean restarting = false;
	public boolean focusing = false;
	/**
	 * When true, incoming buffers are only handed back to the camera and no frame is produced.
	 */
	public boolean paused = false;
	private boolean running = false;
	/**
	 * Selects urgent-audio thread priority for the callback thread, applied in restartPreview and
	 * on every frame.
	 */
	public boolean highPriority;
	private int colorU;
	private int colorV;
	int sentFrames;
	/**
	 * Zero means no recording start time has been fixed yet.
	 */
	private long recordStart;
	/**
	 * Only 0 and 180 are told apart by getOrientationFlag; every other value maps the same way.
	 */
	private int displayRotation;

	/**
	 * The addCallbackBuffer method is found by reflection; its one-slot argument array is reused
	 * for each call.
	 */
	private Method addBufferMethod;
	private Object addBufferArgs[];

	public IllusionList cameraConfig;

	/**
	 * Loads the camera config, registers this as the surface callback and builds the three lists.
	 * The order in which items are added decides their list positions, and the second number of
	 * each item matches the group cases in onPreviewFrame. For example, mono is added with 2, and
	 * case 2 runs the mono filter.
	 */
	public CameraPreview(Context context, Handler handler, int width,
			int height) {
		super(context);
		cameraConfig = CameraHelper.loadCameraConfig(context, width, height);
		this.handler = handler;
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(CameraPreview.this);
		// Push buffers let the camera write preview frames straight to this surface on older
		// Android versions.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.autoFocusCallback = new AutoFocusListener(this);
		this.pictureCallback = new PictureTakenListener(this);
		this.appContext = context;

		this.renderView = new PreviewCanvas(context, width, height);

		// Starts the first fps window at construction time.
		this.lastFpsTime = System.currentTimeMillis();
		this.fps = 0;

		// Vector of filter items
		this.filters = new Vector();
		// The no-op entry is added first, so index 0 (the reset target of getSelectedItem) always
		// means no filter.
		this.filters.add(new EffectBase(0, 0, context.getString(R.string.filter_none),
				R.drawable.thumb_filter_none, null));
		// Entries inside Flags.enabled blocks exist only when the flag is set. Turning it off
		// shifts the positions of every later entry.
		if (Flags.enabled)
			this.filters.add(new EffectBase(0,
					1, context.getString(R.string.filter_customized),
					R.drawable.thumb_filter_custom, new String[] {
							context.getString(R.string.filter_config_contrast), context.getString(R.string.filter_config_saturation),
							context.getString(R.string.filter_config_brightness) }));
		this.filters.add(new EffectBase(0, 2, context.getString(R.string.filter_mono),
				R.drawable.thumb_filter_mono, null));
		this.filters.add(new EffectBase(0,
				20, context.getString(R.string.filter_color),
				R.drawable.thumb_filter_color, new String[] { context.getString(R.string.filter_config_hue),
						context.getString(R.string.filter_config_saturation) }));
		this.filters.add(new EffectBase(0,
				21, context.getString(R.string.filter_chicago),
				R.drawable.thumb_filter_chicago, new String[] { context.getString(R.string.filter_config_noise), context.getString(R.string.filter_config_blink) }));
		if (Flags.enabled) {
			this.filters.add(new EffectBase(0,
					22, context.getString(R.string.filter_los_angeles),
					R.drawable.thumb_filter_los_angeles, new String[] { context.getString(R.string.filter_config_noise), context.getString(R.string.filter_config_blink) }));
			this.filters.add(new EffectBase(0,
					23, context.getString(R.string.filter_san_francisco),
					R.drawable.thumb_filter_san_francisco, new String[] { context.getString(R.string.filter_config_amount) }));
			this.filters.add(new EffectBase(0,
					24, context.getString(R.string.filter_arizona),
					R.drawable.thumb_filter_arizona, new String[] { context.getString(R.string.filter_config_noise), context.getString(R.string.filter_config_blink) }));
			this.filters.add(new EffectBase(0, 3, context.getString(R.string.filter_negative),
					R.drawable.thumb_filter_negative, null));
			this.filters.add(new EffectBase(0, 4, context.getString(R.string.filter_sepia),
					R.drawable.thumb_filter_sepia, null));
			this.filters.add(new EffectBase(0, 5, context.getString(R.string.filter_aqua),
					R.drawable.thumb_filter_aqua, null));
			this.filters.add(new EffectBase(0,
					6, context.getString(R.string.filter_old_photo),
					R.drawable.thumb_filter_old_photo, null));
		}
		this.filters.add(new EffectBase(0, 7, context.getString(R.string.filter_pencil),
				R.drawable.thumb_filter_pencil, null));
		if (Flags.enabled) {
			this.filters.add(new EffectBase(0, 8, context.getString(R.string.filter_chalk),
					R.drawable.thumb_filter_chalk, null));
			this.filters.add(new EffectBase(0, 9, context.getString(R.string.filter_emboss),
					R.drawable.thumb_filter_emboss, null));
			this.filters.add(new EffectBase(0, 10, context.getString(R.string.filter_lomo),
					R.drawable.thumb_filter_lomo, null));
		}
		this.filters.add(new EffectBase(0,
				11, context.getString(R.string.filter_thermal),
				R.drawable.thumb_filter_thermal, null));
		if (Flags.enabled) {
			this.filters.add(new EffectBase(0,
					12, context.getString(R.string.filter_ascii_art),
					R.drawable.thumb_filter_ascii, null));
			this.filters.add(new EffectBase(0,
					13, context.getString(R.string.filter_comic),
					R.drawable.thumb_filter_comic, null));
		}
		this.filters.add(new EffectBase(0, 14, context.getString(R.string.filter_xray),
				R.drawable.thumb_filter_xray, null));
		if (Flags.enabled) {
			this.filters.add(new EffectBase(0, 15, context.getString(R.string.filter_oil),
					R.drawable.thumb_filter_oil, null));
			this.filters.add(new EffectBase(0,
					16, context.getString(R.string.filter_bw),
					R.drawable.thumb_filter_bw, new String[] { context.getString(R.string.filter_config_threshold) }));
			this.filters.add(new EffectBase(0,
					17, context.getString(R.string.filter_red_channel),
					R.drawable.thumb_filter_red_channel, null));
			this.filters.add(new EffectBase(0,
					18, context.getString(R.string.filter_green_channel),
					R.drawable.thumb_filter_green_channel, null));
			this.filters.add(new EffectBase(0,
					19, context.getString(R.string.filter_blue_channel),
					R.drawable.thumb_filter_blue_channel, null));
		}

		// Vector of effect items
		this.effects = new Vector();
		// Position 0 again holds the no-op entry, whose group 0 matches no effect case, so the
		// pixels pass through unchanged.
		this.effects.add(new EffectBase(1, 0, context
				.getString(R.string.effect_none),
				R.drawable.thumb_filter_none, null));
		this.effects.add(new EffectBase(1, 15, context.getString(R.string.effect_blur),
				R.drawable.thumb_effect_blur, new String[] { context.getString(R.string.effect_config_amount) }));
		if (Flags.enabled) {
			this.effects.add(new EffectBase(1, 16, context
					.getString(R.string.effect_sharp),
					R.drawable.thumb_effect_sharp, new String[] { context.getString(R.string.effect_config_amount) }));
			this.effects.add(new EffectBase(1,
					17, context.getString(R.string.effect_glow),
					R.drawable.thumb_effect_glow, new String[] { context.getString(R.string.effect_config_amount) }));
			this.effects.add(new EffectBase(1, 1, context
					.getString(R.string.effect_thin),
					R.drawable.thumb_effect_thin, new String[] { context.getString(R.string.effect_config_amount) }));
		}

		this.effects.add(new EffectBase(1, 2, context.getString(R.string.effect_fat),
				R.drawable.thumb_effect_fat, new String[] { context.getString(R.string.effect_config_amount) }));

		if (Flags.enabled) {
			this.effects.add(new EffectBase(1, 3, context
					.getString(R.string.effect_tall),
					R.drawable.thumb_effect_tall, new String[] { context.getString(R.string.effect_config_amount) }));
			this.effects.add(new EffectBase(1, 4, context
					.getString(R.string.effect_short),
					R.drawable.thumb_effect_short, new String[] { context.getString(R.string.effect_config_amount) }));
			this.effects.add(new EffectBase(1, 5, context
					.getString(R.string.effect_hor_mirror),
					R.drawable.thumb_effect_hor_mirror, null));
			this.effects.add(new EffectBase(1, 6, context
					.getString(R.string.effect_ver_mirror),
					R.drawable.thumb_effect_ver_mirror, null));
			this.effects
					.add(new EffectBase(1, 7, context
							.getString(R.string.effect_pixelation),
							R.drawable.thumb_effect_pixelation, null));
		}
		this.effects.add(new EffectBase(1, 9, context.getString(R.string.effect_mosaic),
				R.drawable.thumb_effect_mosaic, null));

		if (Flags.enabled) {
			this.effects.add(new EffectBase(1,
					8, context.getString(R.string.effect_fisheye),
					R.drawable.thumb_effect_fisheye, new String[] { context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount) }));
		}
		this.effects.add(new EffectBase(1,
				10, context.getString(R.string.effect_light_tunnel),
				R.drawable.thumb_effect_lighttunnel, new String[] { context.getString(R.string.effect_config_radius) }));
		this.effects.add(new EffectBase(1, 11, context.getString(R.string.effect_pinch),
				R.drawable.thumb_effect_pinch, new String[] { context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount) }));
		if (Flags.enabled) {
			this.effects.add(new EffectBase(1, 12, context.getString(R.string.effect_twirl),
					R.drawable.thumb_effect_twirl, new String[] { context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount) }));
			this.effects.add(new EffectBase(1,
					13, context.getString(R.string.effect_rough_glass),
					R.drawable.thumb_effect_roughglass, null));
			this.effects.add(new EffectBase(1,
					14, context.getString(R.string.effect_waves),
					R.drawable.thumb_effect_waves, null));

		}

		// Vector of mask items
		this.masks = new Vector();

		// Group 0 is the no-mask path in onPreviewFrame.
		this.masks.add(new MaskEffect(0, context.getString(R.string.mask_none), 0, R.drawable.thumb_mask_none, null, 0));
		// Each corner array is four x,y points in the mask image's own pixel space. They are
		// scaled later by the preview size divided by the decoded image size; for a 640x480 image
		// and a 1280x720 preview, the point 110,83 becomes 220,124.5.
		this.masks.add(new ScratchEffect(context.getString(R.string.mask_8mm),
				new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }));
		if (Flags.enabled) {
			this.masks
					.add(new RainEffect(context.getString(R.string.mask_rain), new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, new String[] { context.getString(R.string.mask_config_amount),
							context.getString(R.string.mask_config_speed) }));
			this.masks
					.add(new TunnelEffect(context.getString(R.string.mask_tunnel), new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }));
			// The last argument is the variant. With 0 the mask is drawn first and the warped
			// frame on top; with 1 the frame is drawn first and the mask over it.
			this.masks.add(new MaskEffect(1, context.getString(R.string.mask_frame), R.drawable.mask_frame, R.drawable.thumb_mask_frame, new float[] { 110, 83, 530,
					83, 530, 398, 110, 398 }, 0));
			this.masks.add(new MaskEffect(8, context.getString(R.string.mask_blackboard),
					R.drawable.mask_blackboard, R.drawable.thumb_mask_blackboard, new float[] { 124, 170, 426,
							69, 514, 265, 177, 384 }, 1));
		}
		this.masks.add(new MaskEffect(2, context.getString(R.string.mask_cork_board),
				R.drawable.mask_cork, R.drawable.thumb_mask_corkboard, new float[] { 83, 170, 454,
						30, 559, 309, 187, 449 }, 0));
		if (Flags.enabled) {
			this.masks.add(new MaskEffect(3, context.getString(R.string.mask_monitor),
					R.drawable.mask_monitor, R.drawable.thumb_mask_monitor, new float[] { 125, 36, 515,
							36, 515, 331, 125, 331 }, 0));
		}
		this.masks.add(new MaskEffect(4, context.getString(R.string.mask_bricks),
				R.drawable.mask_bricks_png, R.drawable.thumb_mask_bricks, new float[] { 0, 0, 640, 0, 640,
						480, 0, 480 }, 1));
		if (Flags.enabled) {
			this.masks.add(new MaskEffect(9, context.getString(R.string.mask_card),
					R.drawable.mask_card, R.drawable.thumb_mask_card, new float[] { 123, 80, 545, 80, 545,
							395, 123, 395 }, 1));
			this.masks.add(new MaskEffect(5, context.getString(R.string.mask_negative_film),
					R.drawable.mask_negative, R.drawable.thumb_mask_negative, new float[] { 0, 0, 640, 0, 640,
							480, 0, 480 }, 1));
			this.masks.add(new MaskEffect(11, context.getString(R.string.mask_black_border),
					R.drawable.mask_black_border, R.drawable.thumb_mask_black_border,
					new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));
		}
		this.masks.add(new MaskEffect(10, context.getString(R.string.mask_white_border), R.drawable.mask_white_border,
				R.drawable.thumb_mask_white_border, new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));
		if (Flags.enabled) {
			this.masks.add(new MaskEffect(6, context.getString(R.string.mask_landscape),
					R.drawable.mask_landscape, R.drawable.thumb_mask_landscape, new float[] { 102, 78, 525,
							78, 525, 404, 102, 404 }, 1));
		}
	}

	/**
	 * Resets the sent frame counter and notifies the handler
	 */
	static void resetSentFrames(CameraPreview preview) {
		preview.sentFrames = 0;
		Message message = new Message();
		message.setTarget(preview.handler);
		message.sendToTarget();
	}

	/**
	 * Hands a byte buffer back to the camera for the next preview frame, finding the reflective
	 * method on first use. Invoke failures are logged and do not propagate.
	 */
	private void queueBuffer(byte[] buffer) {
		if (this.addBufferArgs == null)
			initCallbackBuffer();
		this.addBufferArgs[0] = buffer;
		try {
			addBufferMethod.invoke(camera, addBufferArgs);
		} catch (Exception e) {
			Log.e("vid", "error addCallbackBuffer: " + e.toString());
		}
	}

	/**
	 * Restart camera with last changes
	 */
	private void restartPreview() {
		try {
			this.restarting = false;
			this.focusing = false;
			// Clearing the Image buffers makes blur, sharp and glow reallocate them at the new
			// frame size, and needsRebuild makes the first of them zero its buffer.
			Image.effectBuffer = null;
			Image.needsRebuild = true;
			Image.outputBuffer = null;
			this.maskReady = false;
			this.maskImage = null;

			// A new frame size needs a new placement matrix in the view.
			this.renderView.ready = false;

			// Get original selected preview dimensions
			IllusionOption selectedCamera = this.cameraConfig.getSelectedCamera();
			Point previewResolution = selectedCamera.getPreviewSize();
			this.previewWidth = previewResolution.x;
			this.previewHeight = previewResolution.y;
			Log.i("vid", "camera preview selected: " + previewWidth + "x"
					+ previewHeight);

			// Set desired camera preview configuration
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
			parameters.setPreviewSize(this.previewWidth, this.previewHeight);
			this.camera.setParameters(parameters);
			PixelFormat pf = new PixelFormat();
			PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pf);
			// NV21 has 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes.
			// Multiplying before dividing keeps the result exact.
			int bufferSize = previewWidth * previewHeight * pf.bitsPerPixel
					/ 8;

			// Creates buffers for callback preview in direct mode
			// Buffers are recycled at the end of each onPreviewFrame cycle
			initCallbackBuffer();

			// Allocate memory
			if (outputBitmaps != null) {
				for(int i = 0; i < outputBitmaps.length; i++) {
					outputBitmaps[i].recycle();
					outputBitmaps[i] = null;
				}
				outputBitmaps = null;
			}

			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}

			this.pixels = null;
			System.gc();
			int len = 1;
			// Two output bitmaps are needed when asyncEncoding is on, matching the parity index in
			// onPreviewFrame.
			if (MovieRecorder.getInstance().asyncEncoding)
				len = 2;
			CameraPreview.outputBitmaps = new Bitmap[len];
			for(int i = 0; i < len; i++) {
				CameraPreview.outputBitmaps[i] = Bitmap.createBitmap(
						previewWidth, previewHeight, Bitmap.Config.RGB_565);
			}
			CameraPreview.sourceBitmap = Bitmap.createBitmap(previewWidth,
					previewHeight, Bitmap.Config.RGB_565);
			this.pixels = new int[this.previewWidth * this.previewHeight];
			// Starts the pixel array as opaque black.
			Arrays.fill(pixels, 0xFF000000);

			// Re-start callback buffering
			byte[] buffer = new byte[bufferSize];
			queueBuffer(buffer);
			// Registered after the buffer is queued and before startPreview, so the first frame
			// already has a buffer to fill.
			setPreviewCallback();

			// Start preview and clear canvas
			this.renderView.ready = false;

			// The view gets the mirror setting for the selected camera before the preview starts.
			this.renderView.mirror = selectedCamera.mirror;
			this.camera.startPreview();

			// Notify handler
			Message message = new Message();
			message.setTarget(handler);
			message.sendToTarget();

			// Set zoom
			IllusionOption option = this.cameraConfig.getSelectedCamera();
			// Zoom and flash are applied after startPreview, from the same selected camera option.
			CameraHelper.setZoom(this.camera, option.zoomIndex);
			applyFlash();

		} catch (Exception e) {
			Log.i("vid", "Memory exception 1 -> exit " + e);
			Message message = new Message();
			message.setTarget(handler);
			message.sendToTarget();
		} catch (Error e) {
			Log.i("vid", "Memory error 1 -> exit " + e);
			Message message = new Message();
			message.setTarget(handler);
			message.sendToTarget();
		}

		// Sets the priority of the thread that called restartPreview, which for surfaceChanged is
		// the thread delivering surface callbacks.
		if (this.highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		else
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
	}

	/**
	 * Looks up Camera.addCallbackBuffer(byte[]) by reflection and makes the one-slot argument
	 * array; on failure it only logs, leaving both fields as they were.
	 */
	private void initCallbackBuffer() {
		try {
			Class<?> classType = Class.forName("android.hardware.Camera");
			this.addBufferMethod = classType.getMethod(
					"addCallbackBuffer", new byte[0].getClass());
			this.addBufferArgs = new Object[1];
		} catch (Exception e) {
			Log.e("vid", "Error addCallbackBuffer: " + e.toString());
		}
	}

	/**
	 * Scans Camera's public methods for setPreviewCallbackWithBuffer and calls the first match
	 * with this as the callback. If none is found it only logs, and no frames arrive.
	 */
	private void setPreviewCallback() {
		try {
			Class<?> classType = Class.forName("android.hardware.Camera");
			Method methodSet = null;
			// Look up the buffered preview callback through reflection
			Method methods[] = classType.getMethods();
			int i = 0;
			for (; i < methods.length; i++) {
				if (methods[i].getName().compareTo(
						"setPreviewCallbackWithBuffer") == 0) {
					methodSet = methods[i];
					break;
				}
			}
			if (methodSet != null) {
				Object argsSet[] = new Object[1];
				argsSet[0] = this;
				methodSet.invoke(camera, this);
			} else
				Log.i("vid", "setPreviewCallbackWithBuffer: not found");
		} catch (Exception e) {
			Log.i("vid", e.toString());
		}
	}

	// Method to free animated layers
	private void recycleMasks() {
		try {
			MaskEffect mask;
			for (int i = 0; i < this.masks.size(); i++) {
				mask = (MaskEffect) this.masks.elementAt(i);
				if (mask.renderMode != MaskEffect.MODE_DEFAULT
						&& i != this.maskIndex) {
					Log.i("vid", "recicle mask " + i);
					((Renderer) this.masks.elementAt(i)).release();
				}
			}
		} catch (Exception e) {
		}
	}

	// Orientation flag passed to the stretch and mirror effects
	private int getOrientationFlag() {

		if (displayRotation == 0 || displayRotation == 180)
			return 2;

		return 1;
	}

	/**
	 * Returns the current item for category 0 (filters), 1 (effects) or 2 (masks), first resetting
	 * an index that is past the end of its list to 0. Any other category returns null.
	 */
	public final EffectBase getSelectedItem(int categoryIndex) {
		EffectBase item = null;
		switch (categoryIndex) {
		case 0:
			if (this.filterIndex >= this.filters.size())
				this.filterIndex = 0;
			item = (EffectBase) this.filters.elementAt(this.filterIndex);
			break;
		case 1:
			if (this.effectIndex >= this.effects.size())
				this.effectIndex = 0;
			item = (EffectBase) this.effects.elementAt(this.effectIndex);
			break;
		case 2:
			if (this.maskIndex >= this.masks.size())
				this.maskIndex = 0;
			item = (EffectBase) this.masks.elementAt(this.maskIndex);
			break;
		}
		return item;
	}

	/**
	 * Ends the capture state after a still picture
	 */
	final void finishCapture() {
		this.running = false;
	}

	/**
	 * Stops the preview and releases the camera
	 */
	synchronized final public void releaseCamera() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	/**
	 * Selects next camera and restarts camera.
	 */
	final public void switchCamera() {
		releaseCamera();
		this.cameraConfig.selectedIndex = (this.cameraConfig.selectedIndex + 1) % this.cameraConfig.count;

		this.camera = CameraHelper.openCamera(this.camera, this.cameraConfig);
		try {
			this.camera.setPreviewDisplay(this.surfaceHolder);
		} catch (IOException e) {
			this.camera.release();
			this.camera = null;
		}
		restartPreview();
	}

	/**
	 * Selects camera flash mode
	 */
	public final void applyFlash() {
		IllusionOption option = this.cameraConfig.getSelectedCamera();
		// Encender o no flash
		if (option.hasFlash) {
			if (option.flashMode == 1)
				CameraHelper.setFlashMode(option, this.camera, true);
			else {
				CameraHelper.setFlashMode(option, this.camera, false);
				Camera.Parameters c = this.camera.getParameters();
				switch (option.flashMode) {
				case 0:
					c.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				case 1:
				case 2:
					c.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				case 3:
					c.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;
				default:
					c.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				this.camera.setParameters(c);
			}
		}
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {

		// Frame timestamp relative to the recorder's offset
		long timeStamp = System.currentTimeMillis()
				- MovieRecorder.getInstance().pauseOffset;
		int index = 0;
		// With two bitmaps, frame 7 writes bitmap 1 and frame 8 writes bitmap 0.
		if (MovieRecorder.getInstance().asyncEncoding)
			index = this.frameCount % 2;

		// Check buffer before processing
		if (data == null)
			return;

		if (this.highPriority)
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		if (!this.paused) {

			// The noise input moves one unit every 2.8 frames, so the blink factor changes
			// smoothly from frame to frame.
			float noise = PerlinNoise.noise1D(this.frameCount / 2.8f + 0.5f);

			// Process selected filters
			EffectBase filter = getSelectedItem(0);
			try {
				switch (filter.group) {
				case 19: // blue channel
					Image.NDKFilterColorcropYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							0x000000ff);
					break;
				case 18: // green channel
					Image.NDKFilterColorcropYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							0x0000FF00);
					break;
				case 17: // red channel
					Image.NDKFilterColorcropYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							0x00ff0000);
					break;
				case 16: // BW threshold
					Image.NDKFilterBWYUV(this.pixels, data, this.previewWidth,
							this.previewHeight, filter.levels[0]);
					break;
				case 15: // Oil
					Image.NDKFilterOilYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 14: // X-Ray
					Image.NDKFilterXrayYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 13: // comic book
					Image.NDKFilterPencilYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, 4);
					break;
				case 12: // ascii art
					Image.NDKFilterMonoYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 11: // Thermal
					Image.NDKFilterThermalYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 10: // Lomo
					Image.NDKFilterLomoYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 9: // Emboss
					Image.NDKFilterPencilYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, 3);
					break;
				case 8: // Chalk
					Image.NDKFilterPencilYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, 2);
					break;
				case 7: // Pencil
					Image.NDKFilterPencilYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, 1);
					break;
				case 6: // Old photo
					Image.NDKFilterOldPhotoYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 5: // Aqua
					this.colorU = 19;
					this.colorV = -73;
					Image.NDKFilterColorUVYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, colorU,
							colorV, false);
					break;
				case 4: // Sepia
					this.colorU = -8;
					this.colorV = 21;
					Image.NDKFilterColorUVYUV(this.pixels, data,
							this.previewWidth, this.previewHeight, colorU,
							colorV, false);
					break;
				case 3: // negative
					Image.NDKFilterNegativeYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 2: // mono
					Image.NDKFilterMonoYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
					break;
				case 1: // custom color
					Image.NDKFilterCustomYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0], filter.levels[1],
							filter.levels[2]);
					break;
				case 20: // colouring
					Image.NDKFilterColorUVYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0], filter.levels[1],
							true);
					break;
				case 21: // Chicago
					// For example, a blink level of 25 and noise 0.4 give 1000 + (250*25/50)*0.4 =
					// 1000 + 125*0.4 = 1050.
					int blink = (int) (1000 + 250 * filter.levels[1] / 50
							* noise);
					Image.NDKFilterChicagoYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0], blink);
					break;
				case 22: // Los angeles
					// Los Angeles and Arizona use 125 in place of 250, which halves the blink
					// swing around 1000.
					blink = (int) (1000 + 125 * filter.levels[1] / 50 * noise);
					Image.NDKFilterLosAngelesYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0], blink);
					break;
				case 23: // San Francisco
					Image.NDKFilterWoodstockYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0]);
					break;
				case 24: // Arizona
					blink = (int) (1000 + 125 * filter.levels[1] / 50 * noise);
					Image.NDKFilterArizonaYUV(this.pixels, data,
							this.previewWidth, this.previewHeight,
							filter.levels[0], blink);
					break;
				default:
					Image.NDKFilterNoneYUV(this.pixels, data,
							this.previewWidth, this.previewHeight);
				}

				// Process selected effects
				EffectBase effect = getSelectedItem(1);
				// Effects change the pixels in place. Unknown groups, including the no-op group 0,
				// leave the frame as it is.
				switch (effect.group) {
				case 13:
					Image.applyNoiseRipple(this.pixels, this.previewWidth,
							this.previewHeight);
					break;
				case 14:
					Image.applyNoiseWarp(this.pixels, this.previewWidth,
							this.previewHeight);
					break;
				case 16:
					// Sharp, glow and blur share one lazily allocated buffer at the frame size,
					// which is zeroed only on the first use after a restart.
					if (Image.outputBuffer == null)
						Image.outputBuffer = new int[this.previewWidth
								* this.previewHeight];
					if (Image.needsRebuild) {
						Arrays.fill(Image.outputBuffer, 0);
						Image.needsRebuild = false;
					}
					Image.NDKEffectSharpRGB(this.pixels, Image.outputBuffer,
							this.previewWidth, this.previewHeight, effect.levels[0]);
					break;
				case 1: // make thin
					Image.applyStretch(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 1,
							effect.levels[0]);
					break;
				case 17:
					if (Image.outputBuffer == null)
						Image.outputBuffer = new int[this.previewWidth
								* this.previewHeight];
					if (Image.needsRebuild) {
						Arrays.fill(Image.outputBuffer, 0);
						Image.needsRebuild = false;
					}
					Image.NDKEffectGlowRGB(this.pixels, Image.outputBuffer,
							this.previewWidth, this.previewHeight,
							effect.levels[0]);
					break;
				case 15:
					if (Image.outputBuffer == null)
						Image.outputBuffer = new int[this.previewWidth
								* this.previewHeight];
					if (Image.needsRebuild) {
						Arrays.fill(Image.outputBuffer, 0);
						Image.needsRebuild = false;
					}
					Image.NDKEffectBoxblurRGB(this.pixels,
							Image.outputBuffer, this.previewWidth,
							this.previewHeight, effect.levels[0]);
					break;
				case 2: // make fat
					Image.applyStretch(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 2,
							effect.levels[0]);
					break;
				case 3: // make tall
					Image.applyStretch(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 3,
							effect.levels[0]);
					break;
				case 4: // make short
					Image.applyStretch(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 4,
							effect.levels[0]);
					break;
				case 5:
					Image.NDKEffectMirrorRGB(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 1);
					break;
				case 6:
					Image.NDKEffectMirrorRGB(this.pixels, this.previewWidth,
							this.previewHeight, getOrientationFlag(), 2);
					break;
				case 7: // pixelation
					Image.NDKEffectPixelationRGB(this.pixels,
							this.previewWidth, this.previewHeight);
					break;
				case 9: // mosaic
					Image.applyMosaic(this.pixels, this.previewWidth,
							this.previewHeight);
					break;
				case 10: // tunnel
					Image.applyTunnel(this.pixels, this.previewWidth,
							this.previewHeight, effect.levels[0]);
					break;
				case 8: // fisheye
					Image.applyFisheye(this.pixels, this.previewWidth,
							this.previewHeight, effect.levels[0],
							effect.levels[1]);
					break;
				case 11: // pinch
					Image.applyPinch(this.pixels, this.previewWidth,
							this.previewHeight, effect.levels[0],
							effect.levels[1]);
					break;
				case 12: // twirl
					Image.applyTwirl(this.pixels, this.previewWidth,
							this.previewHeight, effect.levels[0],
							effect.levels[1]);
					break;
				}

				// Flip horizontally selected if use front camera
				if (this.cameraConfig.getSelectedCamera().mirror)
					Image.NDKFrontCameraMirrorRGB(this.pixels,
							this.previewWidth, this.previewHeight);

				// Keep ascii art characters for the ascii filter
				if (getSelectedItem(0).group == 12)
					this.asciiArt = Image.renderAscii(this.appContext,
							this.pixels, this.previewWidth, this.previewHeight);

				// Draw into final bitmap
				MaskEffect mask = (MaskEffect) getSelectedItem(2);

				// No mask case
				if (mask.group == 0) {
					CameraPreview.outputBitmaps[index].setPixels(this.pixels, 0,
							this.previewWidth, 0, 0, this.previewWidth,
							this.previewHeight);
				}

				// Masks
				else {
					// Re-calculate transformation when needed
					if (!this.maskReady && mask.renderMode == MaskEffect.MODE_DEFAULT) {
						recycleMasks();
						Log.i("vid", "RECALCULATE MASK");
						float deltaX = 0;
						float deltaY = 0;
						float maskX = 0, maskY = 0;
						float[] tempMaskCorners = new float[8];
						// Works on a copy so the mask's stored corners stay in image coordinates
						// across repeated setups.
						System.arraycopy(mask.corners, 0, tempMaskCorners, 0, 8);

						// Load and adjust mask image
						Bitmap img = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = false;
						try {
							if (mask.maskRes != 0) {
								img = BitmapFactory.decodeResource(getResources(), mask.maskRes, options);
							} else {
								// Image from a file
								img = BitmapFactory.decodeFile(mask.imagePath, options);
							}

							deltaX = img.getWidth();
							deltaY = img.getHeight();
							maskX = (this.previewWidth) / deltaX;
							maskY = (this.previewHeight) / deltaY;

							for (int i = 0; i < 8; i++) {
								if (i % 2 == 0)
									tempMaskCorners[i] *= maskX;
								else
									tempMaskCorners[i] *= maskY;
							}
							maskImage = Bitmap.createScaledBitmap(img,
									this.previewWidth, this.previewHeight, true);
							img.recycle();
							maskCorners = tempMaskCorners;
							maskReady = true;
						} catch (Exception e) {
						}
					}
					// Re-calculate initial animated transform
					else if (!this.maskReady
							&& mask.renderMode != MaskEffect.MODE_DEFAULT) {
						Log.i("vid", "INIT ANIMATED,DO BETTER");
						recycleMasks();
						Point previewResolution = this.cameraConfig.getSelectedCamera().getPreviewSize();
						((Renderer) mask).setup(this,
								previewResolution.x, previewResolution.y);
						this.maskReady = true;
						Log.i("vid", "INIT ANIMATED OK");
					}

					// Apply mask to bitmap and final image
					if (mask.group == 0) { // Only underlying image
						CameraPreview.outputBitmaps[index].setPixels(this.pixels, 0,
								this.previewWidth, 0, 0, this.previewWidth,
								this.previewHeight);
					} else {
						// Non-animated
						if (mask.renderMode == MaskEffect.MODE_DEFAULT) {
							// Maps the full frame rectangle onto the four mask corners with a
							// four-point perspective transform.
							float[] maskTransform = new float[] { 0, 0,
									this.previewWidth, 0, this.previewWidth,
									this.previewHeight, 0, this.previewHeight };
							CameraPreview.sourceBitmap.setPixels(this.pixels, 0,
									this.previewWidth, 0, 0, this.previewWidth,
									this.previewHeight);
							this.canvas.setBitmap(CameraPreview.outputBitmaps[index]);
							Matrix m = new Matrix();
							m.setPolyToPoly(maskTransform, 0, maskCorners, 0, 4);

							// Mask over normal image combination
							if (mask.variant == 0) {
								canvas.drawBitmap(this.maskImage,
										this.identityMatrix, null);
								canvas.drawBitmap(CameraPreview.sourceBitmap, m, null);
								// Normal image over mask combination
							} else if (mask.variant == 1) {
								canvas.drawBitmap(CameraPreview.sourceBitmap, m, null);
								canvas.drawBitmap(this.maskImage,
										this.identityMatrix, null);
							}

							// Animated (not default mode)
						} else if (mask.renderMode != MaskEffect.MODE_DEFAULT) {

							// Levels default to 0 when the mask has fewer options
							int levelX = mask.levelCount > 0 ? mask.levels[0] : 0;
							int levelY = mask.levelCount > 1 ? mask.levels[1] : 0;

							// Draw masks using renderer adapters
							if (mask.renderMode == MaskEffect.MODE_TUNNEL) {
								((Renderer) mask).draw(canvas, this.maskImage,
										this.pixels, noise, index, index);
							}
							CameraPreview.outputBitmaps[index].setPixels(this.pixels, 0,
									this.previewWidth, 0, 0, this.previewWidth,
									this.previewHeight);
							if (mask.renderMode == MaskEffect.MODE_OVERLAY) {
								((Renderer) mask).draw(canvas,
										CameraPreview.outputBitmaps[index], null, noise, levelX, levelY);
							}
						}

					}
				}

				// Hand the frame to the preview view and compute its placement once
				PreviewCanvas view = this.renderView;
				Bitmap frame = CameraPreview.outputBitmaps[index];
				view.frameBitmap = frame;
				if (!view.ready) {
					int areaWidth = view.width * 5 / 6;
					view.scaleMode = 1;
					switch (view.scaleMode) {
					// With an area of 1600x1080 and a 1280x720 frame, ratioX 0.8 beats ratioY
					// 0.667. The frame therefore scales to 1600x900 and shifts down by 90.
					case 0: { // fit keeping aspect ratio
						view.matrix = new Matrix();
						float ratioX = (float) frame.getWidth() / areaWidth;
						float ratioY = (float) frame.getHeight() / view.height;
						float scaledWidth;
						float scaledHeight;
						if (ratioX > ratioY) {
							scaledWidth = areaWidth;
							scaledHeight = frame.getHeight() / ratioX;
						} else {
							scaledWidth = frame.getWidth() / ratioY;
							scaledHeight = view.height;
						}
						float scaleX = scaledWidth / frame.getWidth();
						float scaleY = scaledHeight / frame.getHeight();
						view.matrix.preScale(scaleX, scaleY);
						view.matrix.postTranslate((areaWidth - scaledWidth) / 2.0f,
								(view.height - scaledHeight) / 2.0f);
						break;
					}
					case 1: { // centered without scaling
						view.matrix = new Matrix();
						view.matrix.postTranslate((areaWidth - frame.getWidth()) / 2,
								(view.height - frame.getHeight()) / 2);
						break;
					}
					case 2: { // stretched to the area
						view.matrix = new Matrix();
						float scaleX = (float) areaWidth / frame.getWidth();
						float scaleY = (float) view.height / frame.getHeight();
						view.matrix.preScale(scaleX, scaleY);
						break;
					}
					default:
						break;
					}
					// The placement is computed only once, until restartPreview clears ready.
					view.ready = true;
				}
				// postInvalidate is used because this runs on the camera callback thread, not the
				// UI thread.
				view.postInvalidate();
			} catch (Exception e) {
				Log.i("vid", "Memory exception 2-> exit " + e);
				Message message = new Message();
				message.setTarget(this.handler);
				message.sendToTarget();
			} catch (Error err) {
				Log.i("vid", "Memory error -> exit");
				Message message = new Message();
				message.setTarget(this.handler);
				message.sendToTarget();
			}

			// Check if everything is ready to start recording movie
			if (MovieRecorder.getInstance().state == RecordState.STOPPED) {
				this.recordStart = 0;
			} else if (MovieRecorder.getInstance().state == RecordState.SAVING_FIRST_FRAME
					|| MovieRecorder.getInstance().state == RecordState.SAVING_FRAMES) {
				if (MovieRecorder.getInstance().hasAudioBefore(timeStamp)) {
					if (this.recordStart == 0) {
						this.recordStart = System.currentTimeMillis();
						MovieRecorder.getInstance().setStartTime(this.recordStart);
					}

					// Adds frame to queue for saving
					try {
						MovieRecorder.getInstance().addFrame(
								CameraPreview.outputBitmaps[index],
								timeStamp);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}

			// Every 30 frames the rate is 30000 divided by the elapsed ms; 30 frames in 1400 ms
			// give 21.428…, sent as "21.43".
			this.frameCount++;
			if (this.frameCount % 30 == 0) {
				long deltaTime = System.currentTimeMillis() - this.lastFpsTime;
				this.lastFpsTime = System.currentTimeMillis();
				this.fps = (1000 * 30) / (float) deltaTime;
				DecimalFormat precision = new DecimalFormat("###.##");
				Message message = new Message();
				message.setTarget(this.handler);

				message.what = 10;
				message.obj = precision.format(this.fps);
				message.sendToTarget();
			}
		}
		// Hands the same buffer back for the next frame; after releaseCamera no buffer is queued.
		if (this.camera != null) {
			queueBuffer(data);
		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		Log.i("vid", "touch " + this.autoFocusEnabled);
		if (this.autoFocusEnabled && !this.focusing && this.camera != null) {
			this.focusing = true;
			Log.i("vid", "touch focusing");
			this.camera.autoFocus(this.autoFocusCallback);

		}
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		restartPreview();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

		// The Surface has been created, acquire the camera and tell it where
		// to draw.
		try {
			this.camera = CameraHelper.openCamera(this.camera, this.cameraConfig);
			try {
				this.camera.setPreviewDisplay(this.surfaceHolder);
			} catch (IOException e) {
				this.camera.release();
				this.camera = null;
			}
		} catch (Exception e) {
			Log.i("vid", "Camera exception -> exit");
			// Notify handler
			Message message = new Message();
			message.setTarget(this.handler);
			message.sendToTarget();
		}

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Release the camera when the surface goes away
		releaseCamera();
	}

}
