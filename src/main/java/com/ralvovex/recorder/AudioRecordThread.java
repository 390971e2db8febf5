/*
 * Captures mono 16-bit microphone PCM into sample.pcm until running is cleared, resampling each
 * read by the recorder's audioSpeed. It shares state with MovieRecorder: startTime, the estimated
 * moment capture began; pauseOffset, refreshed after each read as wall clock minus audio clock;
 * and message 12 to the handler when capture fails. With audio disabled it only stamps startTime.
 */
package com.ralvovex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ralvovex.camera2.MediaUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AudioRecordThread extends Thread {
	
	// Set at construction, so a stop requested before run starts is kept.
	public volatile boolean running = true;
	/**
	 * Stays 0 until the first read, so hasAudioBefore answers false until then.
	 */
	public long startTime;
	private AudioRecord audioRecord;
	private long samplesRecorded;
	private Handler handler;

	public AudioRecordThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		MovieRecorder recorder = MovieRecorder.getInstance();

		startTime = 0;
		samplesRecorded = 0;

		if (recorder.audioEnabled) {
			File file = new File(MediaUtils.getExternalStoragePath() + "/sample.pcm");

			if (file.exists()) { file.delete(); }
			// A failure here throws out of run before the catch below, so no message 12 is sent.
			try { file.createNewFile(); } catch (IOException e) {  throw new IllegalStateException("Failed to create " + file.toString()); }

			DataOutputStream dos = null;
			try {
				OutputStream os = new FileOutputStream(file);
				BufferedOutputStream bs = new BufferedOutputStream(os);
				dos = new DataOutputStream(bs);

				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

				int minBufferSize = AudioRecord.getMinBufferSize(recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
				// getMinBufferSize returns a negative error code for unsupported settings; the
				// fallback is a quarter second of 16-bit samples, e.g. 44100 Hz gives 22050 bytes.
				if (minBufferSize <= 0) minBufferSize = (recorder.sampleRate >> 2) << 1; //pcm 16bit mono ~ 1/4 seg
				audioRecord = new AudioRecord(AudioSource.MIC, recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

				// endbuffer is twice this size because speed 0 doubles every read: a full read of
				// 2×minBufferSize bytes becomes 4×minBufferSize bytes.
				byte[] buffer = new byte[minBufferSize*2];
				//si no cabe todo el endbuffer al multiplicar, pum
				byte[] endbuffer = new byte[minBufferSize*4];

				audioRecord.startRecording();
				int bytesRead = 0;
				boolean firstRead = true;
				int speed = recorder.audioSpeed;

				while (running) {
					bytesRead = audioRecord.read(buffer, 0, buffer.length);
					// bytesRead*500/sampleRate is the read's length in ms: 8820 bytes at 44100 Hz
					// is 4410 samples, 100 ms.
					if (firstRead) {
						firstRead = false;
						// the first read already holds this much audio, so recording began earlier
						startTime = System.currentTimeMillis() - bytesRead * 500 / recorder.sampleRate;
					}

					// Output length per input for speeds 0 to 4 is 2, 1.25, 1, 0.75 and 0.5, the
					// same factors MovieRecorder uses; any other value writes nothing while the
					// clock below still advances.
					if (speed == 2) {//normal
						dos.write(buffer, 0, bytesRead);
					} else if (speed == 4) { //keep every other sample
						for (int i = 0; i < bytesRead / 4; i++) {
							endbuffer[i<<1] = buffer[i<<2];
							endbuffer[(i<<1)+1] = buffer[(i<<2) +1];
						}
						dos.write(endbuffer, 0, (bytesRead / 4) << 1);
					} else if (speed == 3) { //keep 3 of every 4 samples
						for (int i = 0; i < (((bytesRead * 3)>>1) >> 2); i++) {
							// For output samples 0, 1, 2, 3, j is 0, 1, 2, 4, so every fourth
							// input sample is dropped.
							int j = ((i << 2) / 3);
							endbuffer[i<<1] = buffer[j<<1];
							endbuffer[(i<<1)+1] = buffer[(j<<1) +1];
						}
						dos.write(endbuffer, 0, (((bytesRead * 3)>>1) >> 2) << 1);
					} else if (speed == 0) { //duplicate each sample
						for (int i = 0; i < (bytesRead / 2); i++) {
							endbuffer[i<<2] = buffer[i<<1];
							endbuffer[(i<<2)+1] = buffer[(i<<1) + 1];
							endbuffer[(i<<2)+2] = buffer[i<<1];
							endbuffer[(i<<2)+3] = buffer[(i<<1) + 1];
						}
						dos.write(endbuffer, 0, (bytesRead / 2) << 2);
					} else if (speed == 1) {	//stretch by 1.25
						for (int i = 0; i < (int)(bytesRead*1.25f) / 2; i++) {
							// For i from 0 to 4, j is 0, 0, 1, 2, 3, so four input samples become
							// five with the first repeated.
							int j = (int)(i / 1.25f);
							endbuffer[i<<1] = buffer[j<<1];
							endbuffer[(i<<1)+1] = buffer[(j<<1)+1];
						}
						dos.write(endbuffer, 0, ((int)(bytesRead*1.25f) / 2) << 1);
					}

					// The clock counts input bytes, so it follows capture time whatever the speed:
					// 88200 bytes at 44100 Hz puts it 1000 ms after startTime.
					samplesRecorded += bytesRead;
					long currentSimulatedAudioTimestamp = (samplesRecorded * 1000 / 2 / recorder.sampleRate) + startTime;
					long currentTimestamp = System.currentTimeMillis();
					recorder.pauseOffset = currentTimestamp - currentSimulatedAudioTimestamp;
				}
				// Closing flushes the buffered stream, so sample.pcm is complete when
				// finishRecording, which joins this thread first, reads it.
				audioRecord.stop();
				audioRecord.release();
				dos.close();
			} catch (Exception ex) {
				Log.i("vid", "Recording Failed " + ex);
				// Frees the microphone and the file, which the loop's end did not reach.
				if (audioRecord != null) { audioRecord.release(); }
				try { if (dos != null) { dos.close(); } } catch (IOException e) { }
				Message msg = new Message();
				msg.setTarget(handler);
				msg.what = 12;
				msg.sendToTarget();
			}
		} else {
			startTime = System.currentTimeMillis();
		}
	}
}
