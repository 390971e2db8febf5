/*
 * Records movies through the camera screen and through MovieRecorder directly, then checks the
 * written files, their timing and sound, and the error paths. Tests either press the activity's
 * save button and drive camera frames with Movies.framesUntil, or call configure, startRecording,
 * setStartTime, addFrame and stopRecording in that order. Files are read back with VideoReader and
 * with raw atom offsets from Movies.atom, and the sound is measured with Movies.tone against
 * Host.TONE_HZ. Robolectric shadows set the storage state, feed or fail the microphone and capture
 * toasts.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.provider.CustomContentProvider;
import com.ralvovex.recorder.AudioRecordThread;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;
import com.ralvovex.video.reader.VideoReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private static int background(View v) {
		// The resource id the background was made from tells the save and stop icons apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void recordButtonWritesAMovieWithThumbnailAndProviderEntry() throws Exception {
		VideoillusionActivity a = Movies.start();
		MovieRecorder recorder = MovieRecorder.getInstance();
		// Rounded down to the whole second because the file name only holds seconds: a press at
		// 12:00:05.700 gives a name at 12:00:05, which still compares as at least start.
		long start = System.currentTimeMillis() / 1000 * 1000;
		a.saveButton.performClick();
		Host.idle();
		assertEquals(R.drawable.stop_unpressed, background(a.saveButton));
		assertEquals(View.VISIBLE, a.counterTextView.getVisibility());
		assertEquals("00:00", a.counterTextView.getText().toString());
		// Keeps sending frames until the recorder is saving frames and the counter reads 00:01.
		Movies.framesUntil(a, RecordState.SAVING_FRAMES, "00:01");
		long stop = System.currentTimeMillis();
		a.saveButton.performClick();
		Host.idle();
		assertEquals(RecordState.STOPPED, recorder.state);
		assertEquals(R.drawable.save_unpressed, background(a.saveButton));
		assertEquals(View.INVISIBLE, a.counterTextView.getVisibility());

		// Videocamillusion/<date time>.mov, named when the button was pressed
		File movie = new File(Movies.dir(), recorder.fileName);
		// The name is parsed back into a time to show it was stamped between the press and the
		// stop.
		long named = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss'.mov'").parse(recorder.fileName).getTime();
		assertTrue(named >= start && named <= stop);
		VideoReader reader = Movies.read(movie);
		assertEquals(1, reader.status);
		// Recorded frames keep the camera's preview size.
		Camera.Size preview = a.cameraView.camera.getParameters().getPreviewSize();
		assertEquals(preview.width, reader.getFrame(0).getWidth());
		assertEquals(preview.height, reader.getFrame(0).getHeight());
		assertTrue(reader.frameCount > 5);
		for (int i = 1; i < reader.frameCount; i++) {
			assertTrue(reader.getFrameTime(i) > reader.getFrameTime(i - 1));
		}
		int last = reader.getFrameTime(reader.frameCount - 1);
		// Frame times never fall, the last is at least 1000 ms because the counter reached 00:01,
		// and it fits inside the time that passed.
		assertTrue(last >= 1000 && last <= stop - start);
		assertTrue(reader.hasAudio);
		// Sound from the activity is at 48 kHz, against the 8000 that Movies.movie configures.
		assertEquals(48000, reader.timescale);
		assertEquals(Host.TONE_HZ, Movies.tone(reader), 10);

		// the thumbnail button shows frame 0, saved under md5(name + size), and opens the player
		int side = a.screenMax / 6;
		assertEquals(View.VISIBLE, a.thumbButton.getVisibility());
		assertTrue(((BitmapDrawable) a.thumbButton.getDrawable()).getBitmap()
				.sameAs(MediaUtils.scaleAndOverlay(reader.getFrame(0), a, side, side)));
		assertTrue(new File(Movies.dir(), ".thumb/" + MediaUtils.md5(recorder.fileName + movie.length())).exists());
		// The provider holds exactly one row, whose _data column is the movie's path.
		try (Cursor c = a.getContentResolver().query(CustomContentProvider.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(movie.getPath(), c.getString(c.getColumnIndexOrThrow("_data")));
			assertEquals(1, c.getCount());
		}
		a.thumbButton.performClick();
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(movie.getPath(), player.getStringExtra("uri"));
	}

	@Test
	public void withoutStorageOrMicrophoneNothingIsRecorded() throws Exception {
		VideoillusionActivity a = Movies.start();
		// Without storage, the save press only shows the no-storage toast and writes no .mov file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.saveButton.performClick();
		Host.idle();
		assertEquals(a.getString(R.string.camera_no_sd), Movies.toast());
		assertEquals(RecordState.STOPPED, MovieRecorder.getInstance().state);
		assertEquals(0, Movies.dir().list((d, n) -> n.endsWith(".mov")).length);

		// storage that cannot take the file: the same message, and the recorder stays stopped
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Movies.dir();
		new File(dir, ".thumb").delete();
		// A plain file with the folder's name stops the movie being created; .thumb is deleted
		// first because File.delete fails on a directory that is not empty.
		dir.delete();
		dir.createNewFile();
		a.saveButton.performClick();
		Host.idle();
		// A second toast with the same message as before, and the save icon is back.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(RecordState.STOPPED, MovieRecorder.getInstance().state);
		assertEquals(R.drawable.save_unpressed, background(a.saveButton));
		dir.delete();
		new File(dir, ".thumb").mkdirs();

		// a microphone that fails aborts the recording and is released; the app then records again
		AudioRecord[] mic = new AudioRecord[1];
		// Every read throws and records its AudioRecord, so the test can check afterwards that the
		// microphone was released.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				mic[0] = r;
				throw new IllegalStateException("no microphone");
			}
		});
		a.saveButton.performClick();
		// Waits up to 100 * 20 ms = 2 s for the recorder to stop, idling so its handler work runs.
		for (int i = 0; i < 100 && MovieRecorder.getInstance().state != RecordState.STOPPED; i++) {
			Thread.sleep(20);
			Host.idle();
		}
		assertEquals(a.getString(R.string.camera_no_audio), Movies.toast());
		assertEquals(RecordState.STOPPED, MovieRecorder.getInstance().state);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, mic[0].getState());
		assertEquals(R.drawable.save_unpressed, background(a.saveButton));
		assertEquals(View.INVISIBLE, a.counterTextView.getVisibility());
		assertEquals(View.INVISIBLE, a.thumbButton.getVisibility());
		// After setting up the device again, the next recording must parse with status 1 and bring
		// back the thumbnail.
		Host.setUpDevice();
		a.saveButton.performClick();
		Movies.framesUntil(a, RecordState.SAVING_FRAMES, "00:00");
		a.saveButton.performClick();
		Host.idle();
		assertEquals(1, Movies.read(new File(Movies.dir(), MovieRecorder.getInstance().fileName)).status);
		assertEquals(View.VISIBLE, a.thumbButton.getVisibility());
	}

	@Test
	public void speedScalesFrameDurationsAndSound() throws Exception {
		// 0.5x: frames last twice as long and the tone is an octave down; 2x: half and up
		int[][] cases = { { 0, 80, 2 }, { 4, 20, 8 } };
		for (int[] c : cases) {
			File movie = Movies.movie("s" + c[0] + ".mov", 10, 40, c[0], 0);
			VideoReader r = Movies.read(movie);
			assertEquals(c[1], r.getFrameTime(1));
			byte[] f = Files.readAllBytes(movie.toPath());
			// Nine gaps between ten frames, e.g. 80 * 9 = 720 ms at half speed.
			assertEquals(c[1] * 9, ByteBuffer.wrap(f).getInt(Movies.atom(f, "mdhd", 0) + 24));
			assertEquals(Host.TONE_HZ * c[2] / 4.0, Movies.tone(r), 10);
		}

		// with sound off the frames still take the speed, here 2x
		MovieRecorder r = MovieRecorder.getInstance();
		// With sound off, speed 4 still turns the 40 ms gap between the two frames into 20.
		r.configure(false, 8000, 90, false);
		r.audioSpeed = 4;
		r.startRecording(64, 48);
		r.setStartTime(System.currentTimeMillis());
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		r.addFrame(b, 1000);
		r.addFrame(b, 1040);
		r.stopRecording();
		assertEquals(20, Movies.read(new File(Movies.dir(), r.fileName)).getFrameTime(1));
	}

	@Test
	public void abortAfterAFrameFinishesTheMovieAndAnEarlyStopEndsTheSound() throws Exception {
		// as the handler of a microphone failing mid-recording does, with the sound file gone
		Host.setUpDevice();
		MovieRecorder r = MovieRecorder.getInstance();
		r.state = RecordState.STOPPED;
		r.setHandler(new Handler(Looper.getMainLooper()));
		r.configure(true, 8000, 90, false);
		r.startRecording(64, 48);
		while (!r.hasAudioBefore(System.currentTimeMillis())) {
			Thread.sleep(10);
		}
		r.addFrame(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 1000);
		// Deleting the raw sound file before abortRecording mimics a microphone failing part way
		// through a recording.
		new File(MediaUtils.getExternalStoragePath(), "sample.pcm").delete();
		Thread abort = new Thread(r::abortRecording);
		abort.start();
		abort.join(10000);
		assertEquals(RecordState.STOPPED, r.state);
		File movie = new File(Movies.dir(), r.fileName);
		byte[] f = Files.readAllBytes(movie.toPath());
		// The finished movie keeps its one frame and has a sound duration of 0.
		assertEquals(0, ByteBuffer.wrap(f).getInt(Movies.atom(f, "mdhd", 1) + 24));
		assertEquals(1, Movies.read(movie).frameCount);

		// a stop asked before the sound thread runs is kept
		AudioRecordThread sound = new AudioRecordThread(null);
		// running is cleared before start, and the thread must still end.
		sound.running = false;
		sound.start();
		sound.join(10000);
		assertFalse(sound.isAlive());
	}

	@Test
	public void soundOfOver45SecondsKeepsItsTrackDuration() throws Exception {
		VideoillusionActivity a = Movies.start();
		// a microphone with 52 s of sound at 48 kHz ready at once, then at a real one's pace
		long[] given = new long[1];
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// The first 5,000,000 bytes come at once, then each read waits size / 96 ms,
					// since 48 kHz of 16-bit mono is 96 bytes a millisecond; 5,000,000 bytes last
					// about 52 s.
					Thread.sleep((given[0] += size) > 5000000 ? size / 96 : 0);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		a.saveButton.performClick();
		// Waits until the raw sound file holds those 5,000,000 bytes before stopping.
		for (File pcm = new File(MediaUtils.getExternalStoragePath(), "sample.pcm"); pcm.length() < 5000000;) {
			Thread.sleep(10);
		}
		Host.sendFrames(a, 3);
		a.saveButton.performClick();
		Host.idle();
		byte[] f = Files.readAllBytes(new File(Movies.dir(), MovieRecorder.getInstance().fileName).toPath());
		ByteBuffer b = ByteBuffer.wrap(f);
		long samples = b.getInt(Movies.atom(f, "mdhd", 1) + 24);
		// The product overflows an int: 2,500,000 samples give 2,500,000,000, above 2,147,483,647;
		// even so, the tkhd duration at +28 and the first elst segment at +16 must equal samples *
		// 1000 / 48000, about 52083 ms.
		assertTrue(samples * 1000 > Integer.MAX_VALUE);
		assertEquals(samples * 1000 / 48000, b.getInt(Movies.atom(f, "tkhd", 1) + 28));
		assertEquals(samples * 1000 / 48000, b.getInt(Movies.atom(f, "elst", 1) + 16));
	}
}
