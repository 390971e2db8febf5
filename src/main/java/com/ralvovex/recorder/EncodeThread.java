/*
 * Compresses one bitmap to JPEG at the recorder's quality, appends the bytes to the media data and
 * adds their size to the sample size table.
 */
package com.ralvovex.recorder;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class EncodeThread extends Thread {

	private Bitmap bitmap;
	private MovieRecorder recorder;

	public EncodeThread(Bitmap bitmap) {
		this.bitmap = bitmap;
		recorder = MovieRecorder.getInstance();
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, recorder.jpegQuality, baos);

		try {
			byte[] data = baos.toByteArray();

			int size = data.length;
			// addFrame joins the previous encode thread before starting the next, so frames and
			// their size entries stay in the same order.
			recorder.mediaData.writeBytes(data, size);
			recorder.sampleSizeAtom.addSampleSize(size);
		} catch (IOException e) {
			Log.i("vid", "Exception EncodeThread: " + e);
		}
	}
}
