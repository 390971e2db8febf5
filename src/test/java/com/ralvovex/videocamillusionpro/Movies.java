package com.ralvovex.videocamillusionpro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.recorder.MovieRecorder;
import com.ralvovex.recorder.RecordState;
import com.ralvovex.video.reader.VideoReader;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Test helpers: the app started as StartApp does, movies made by the app's MovieRecorder. */
final class Movies {
	static File dir() {
		return new File(MediaUtils.getExternalStoragePath(), "Videocamillusion");
	}

	static VideoillusionActivity start() {
		Host.setUpDevice();
		return Host.open().get();
	}

	/** A 64x48 movie of n frames step ms apart, frame i coloured (67i mod 256, green, 60), 8 kHz sound. */
	static File movie(String name, int n, int step, int speed, int green) throws Exception {
		Host.setUpDevice();
		MovieRecorder r = MovieRecorder.getInstance();
		r.state = RecordState.STOPPED;
		r.setHandler(new Handler(Looper.getMainLooper()));
		r.configure(true, 8000, 90, false);
		r.audioSpeed = speed;
		r.startRecording(64, 48);
		while (!r.hasAudioBefore(System.currentTimeMillis())) {
			Thread.sleep(10);
		}
		r.setStartTime(System.currentTimeMillis());
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++) {
			b.eraseColor(Color.rgb(i * 67 % 256, green, 60));
			r.addFrame(b, 1000 + i * step);
		}
		r.stopRecording();
		File f = new File(dir(), name);
		new File(dir(), r.fileName).renameTo(f);
		return f;
	}

	static VideoReader read(File f) {
		VideoReader r = VideoReader.getInstance();
		r.setFilePath(f.getPath());
		r.parseFile();
		return r;
	}

	/** The frequency of the sound track's tone, from its zero crossings. */
	static double tone(VideoReader r) throws Exception {
		byte[] d = new byte[r.audioTrack.getDataSize()];
		try (RandomAccessFile f = new RandomAccessFile(r.filePath, "r")) {
			f.seek(r.audioTrack.getDataStart());
			f.readFully(d);
		}
		int crossings = 0;
		for (int i = 3; i < d.length; i += 2) {
			if ((d[i] < 0) != (d[i - 2] < 0)) {
				crossings++;
			}
		}
		return crossings / 2.0 * r.timescale / (d.length / 2);
	}

	/** The offset of the nth atom of a type inside the moov atom of a movie's bytes. */
	static int atom(byte[] movie, String type, int nth) {
		int at = 0;
		while (ByteBuffer.wrap(movie).getInt(at + 4) != 0x6d6f6f76) {
			at += ByteBuffer.wrap(movie).getInt(at);
		}
		String text = new String(movie, StandardCharsets.ISO_8859_1);
		for (int i = 0; i <= nth; i++) {
			at = text.indexOf(type, at + 5) - 4;
		}
		return at;
	}

	/** The movie's bytes with n zero bytes put in at offset at (n < 0: -n bytes taken out), the atoms around them resized. */
	static byte[] resize(byte[] movie, int at, int n) {
		byte[] f = new byte[movie.length + n];
		System.arraycopy(movie, 0, f, 0, at);
		System.arraycopy(movie, at + Math.max(-n, 0), f, at + Math.max(n, 0), movie.length - at - Math.max(-n, 0));
		ByteBuffer b = ByteBuffer.wrap(f);
		for (int o = 0; o < at;) {
			int size = b.getInt(o);
			if (o + size <= at) {
				o += size;
				continue;
			}
			b.putInt(o, size + n);
			if (!List.of("moov", "trak", "mdia", "minf", "stbl").contains(new String(f, o + 4, 4))) {
				break;
			}
			o += 8;
		}
		return f;
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
	}

	/** Shows the camera frames about 40 ms apart until the recorder reaches state (10 s at most). */
	static void framesUntil(VideoillusionActivity a, RecordState state, String counter) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Host.sendFrames(a, 1);
			if (MovieRecorder.getInstance().state == state && a.counterTextView.getText().toString().equals(counter)) {
				return;
			}
			Thread.sleep(40);
		}
		throw new AssertionError("recorder stuck in " + MovieRecorder.getInstance().state);
	}
}
