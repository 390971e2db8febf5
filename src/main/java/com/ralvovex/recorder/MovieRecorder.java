/*
 * Drives one .mov recording at a time through a shared instance. startRecording writes the ftyp
 * and wide atoms and sets up the media data; addFrame appends each JPEG frame and tracks frame
 * durations while AudioRecordThread captures PCM to sample.pcm. stopRecording or abortRecording
 * then runs finishRecording, which waits for both threads, copies the PCM into a maud atom, builds
 * the moov tree with a video track and, with audio on, a sound track, and closes the file. The
 * handler gets messages 5 (file set up), 6 (stopped), 7 (timer text) and 11 (storage or file
 * error).
 */
package com.ralvovex.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvovex.atom.ChunkOffsetAtom;
import com.ralvovex.atom.ContainerAtomData;
import com.ralvovex.atom.DataHandlerAtom;
import com.ralvovex.atom.DrefAtomData;
import com.ralvovex.atom.EditListAtom;
import com.ralvovex.atom.FileTypeAtom;
import com.ralvovex.atom.HandlerAtom;
import com.ralvovex.atom.MaudAtomData;
import com.ralvovex.atom.MediaDataAtom;
import com.ralvovex.atom.MediaHeaderAtom;
import com.ralvovex.atom.MovieHeaderAtom;
import com.ralvovex.atom.SampleDescriptionAtom;
import com.ralvovex.atom.SampleSizeAtom;
import com.ralvovex.atom.SampleToChunkAtom;
import com.ralvovex.atom.SmhdAtomData;
import com.ralvovex.atom.TimeToSampleAtom;
import com.ralvovex.atom.TkhdAtomData;
import com.ralvovex.atom.VideoMediaHeaderAtom;
import com.ralvovex.atom.WideAtom;
import com.ralvovex.camera2.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public final class MovieRecorder {
	
	private static MovieRecorder instance;

	private EncodeThread encodeThread;
	private AudioRecordThread audioThread;

	private int mediaDataOffset = 0;
	/**
	 * Time given to the first addFrame; every frame duration is measured from it.
	 */
	private long firstFrameTime;
	/**
	 * Set through setStartTime and compared with the audio thread's startTime to find how much
	 * leading sound to skip.
	 */
	private long startTime;

	//video
	private TimeToSampleAtom timeToSample;
	public MediaDataAtom mediaData;
	public SampleSizeAtom sampleSizeAtom;
	private int videoWidth;
	private int videoHeight;

	//audio
	private MaudAtomData audioAtom;
	
	private Context context;
	private Handler handler;
	private byte[] frameBuffer;
	
	private RandomAccessFile file = null;

	//config
	public boolean audioEnabled;
	public boolean asyncEncoding;
	public int sampleRate;
	/**
	 * Must be 0 to 4, as it indexes the factor table in finishRecording; 2 is normal speed, and
	 * configure does not set it.
	 */
	public int audioSpeed;
	int jpegQuality;

	//status
	public RecordState state = RecordState.STOPPED;
	/**
	 * Written by the audio thread after each read; addFrame subtracts it from the displayed timer.
	 */
	public long pauseOffset = 0;
	public String fileName  = "";

	private MovieRecorder() {}	

	/**
	 * Created on first call; both worker threads reach the shared settings and atoms through it.
	 */
	public static MovieRecorder getInstance() {
		if(instance == null) {
			instance = new MovieRecorder();
		}
		return instance;
	}

	// scales the frame durations to match the audio speed
	private void scaleFrameDurations(double scale) {
		//recorras los timetsamples
		for (int i = 0; i < timeToSample.sampleDurations.size(); i++) {
			int dur = ((Integer) timeToSample.sampleDurations.get(i)).intValue();
			// Truncates: 33 ms at 0.75 becomes 24, and 40 ms at 1.25 becomes 50.
			dur = (int)(dur * scale);
			timeToSample.sampleDurations.set(i, dur);
		}
		timeToSample.totalDuration = 0;
	}

	private void finishRecording() {

 		//espera a q se termine la grabacion de cada frame
		if (encodeThread != null) {
			try {
				// The last asynchronous frame must be in mediaData before mediaData.writeData
				// runs.
				encodeThread.join();
			} catch (InterruptedException e) {	e.printStackTrace(); }
		}

		mediaData.writeData();
		// Clearing running ends the capture loop; the join below then waits until sample.pcm is
		// closed.
		audioThread.running = false;

		Log.i("vid", "antes finish audio");

		try { audioThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
		Log.i("vid", "despues finish audio");

		// Sound captured before the first frame is skipped: lead in ms times sampleRate/1000 times
		// the speed's output factor. E.g. 200 ms at 44100 Hz skips 8820 samples at speed 2 and
		// 17640 at speed 0. A negative lead, when audio began later, becomes 0, and an audioSpeed
		// outside 0 to 4 throws here.
		int leadSamples = (int) ((startTime - audioThread.startTime) * sampleRate / 1000 * new double[] {2, 1.25, 1, .75, .5}[audioSpeed]);
		if (leadSamples < 0) leadSamples = 0;
		int filePointer = 0;
		int endPointer;

		// Speed 2 leaves frame durations as they are. They are scaled before the sound is copied, so
		// the speed holds without sound too.
		if (audioSpeed == 0) scaleFrameDurations(2.0);
		if (audioSpeed == 1) scaleFrameDurations(1.25);
		else if (audioSpeed == 3) scaleFrameDurations(0.75);
		else if (audioSpeed == 4) scaleFrameDurations(.5);

		try {
			// The maud atom starts where the file pointer stands after mediaData.writeData, and
			// its sound data 8 bytes later.
			filePointer = (int) file.getFilePointer();
			audioAtom.setAtomStart(filePointer);
			file.seek(filePointer + 8);
			InputStream is = new FileInputStream(MediaUtils.getExternalStoragePath() + "/sample.pcm");
			// Two bytes per 16-bit sample, so 17640 samples skip 35280 bytes.
			is.skip(leadSamples * 2);

			// Copies in chunks of at most 16384 bytes; once available() reaches 0 the 0-byte read
			// returns 0 and ends the loop, and an empty file never enters it.
			int length = Math.min(is.available(), 16384);
			byte[] buffer = new byte[length];
			int bytesRead = is.read(buffer, 0, length);

			while (bytesRead > 0) {
				audioAtom.writeBytes(buffer, length);
				length = Math.min(is.available(), 16384);
				bytesRead = is.read(buffer, 0, length);
			}
			is.close();

				endPointer = (int) file.getFilePointer();
			} catch (Exception e) {
				Log.i("vid", "Audio exception");
				// The tables then count only the bytes that reached maud.
				endPointer = filePointer + 8 + audioAtom.getDataSize();
			}
			// Two bytes per sample, so 88200 data bytes give 44100 samples; with audio off no
			// sample.pcm is created, so the open normally fails and the count comes from the catch
			// above.
			int audioSamples = (endPointer - filePointer - 8)/2;

			// The sound bytes are already in place; this only finishes the maud atom around them.
			audioAtom.writeData();
			File f = new File(MediaUtils.getExternalStoragePath() + "/sample.pcm");
			if (f.exists()) { f.delete(); }
		
			Log.i("vid", "Audio encoding ok");
		// The ...Video atoms describe the video track; its one chunk starts at mediaDataOffset.
		ContainerAtomData stblVideo = new ContainerAtomData(this.file, "stbl");
		SampleDescriptionAtom stsdVideo = new SampleDescriptionAtom(this.file, videoWidth, videoHeight, true);
		// All frames sit in one chunk, so the sample count is the number of recorded durations.
		SampleToChunkAtom stscVideo = new SampleToChunkAtom(this.file, timeToSample.sampleDurations.size());
		ChunkOffsetAtom stcoVideo = new ChunkOffsetAtom(this.file, mediaDataOffset);
		// addChild order is the order the atoms take in the file, here and in every container
		// below.
		stblVideo.addChild(stsdVideo);
		stblVideo.addChild(timeToSample);
		stblVideo.addChild(stscVideo);
		stblVideo.addChild(sampleSizeAtom);
		stblVideo.addChild(stcoVideo);
		ContainerAtomData minfVideo = new ContainerAtomData(this.file, "minf");
		DataHandlerAtom hdlrminfVideo = new DataHandlerAtom(this.file, true);
		ContainerAtomData dinfVideo = new ContainerAtomData(this.file, "dinf");
		DrefAtomData drefVideo = new DrefAtomData(this.file);
		dinfVideo.addChild(drefVideo);
		VideoMediaHeaderAtom vmhdVideo = new VideoMediaHeaderAtom(this.file);
		minfVideo.addChild(vmhdVideo);
		minfVideo.addChild(hdlrminfVideo);
		minfVideo.addChild(dinfVideo);
		minfVideo.addChild(stblVideo);
		ContainerAtomData mdiaVideo = new ContainerAtomData(this.file, "mdia");
		HandlerAtom hdlrmdiaVideo = new HandlerAtom(this.file, true);
		MediaHeaderAtom mdhdVideo = new MediaHeaderAtom(this.file, timeToSample.getTotalDuration(), true);
		mdiaVideo.addChild(mdhdVideo);
		mdiaVideo.addChild(hdlrmdiaVideo);
		mdiaVideo.addChild(minfVideo);
		ContainerAtomData trakVideo = new ContainerAtomData(this.file, "trak");
		TkhdAtomData tkhdVideo = new TkhdAtomData(this.file, videoWidth, videoHeight, timeToSample.getTotalDuration(), true);
		ContainerAtomData edtsVideo = new ContainerAtomData(this.file, "edts");
		EditListAtom elstVideo = new EditListAtom(this.file, timeToSample.getTotalDuration());
		edtsVideo.addChild(elstVideo);
		trakVideo.addChild(tkhdVideo);
		trakVideo.addChild(edtsVideo);
		trakVideo.addChild(mdiaVideo);

		// The ...Sound atoms describe the sound track, one table entry per 16-bit sample.
		ContainerAtomData stblSound = new ContainerAtomData(this.file, "stbl");
		SampleDescriptionAtom stsdSound = new SampleDescriptionAtom(this.file,  0, 0, false);
		TimeToSampleAtom sttsSound = new TimeToSampleAtom(this.file, audioSamples, false);
		SampleToChunkAtom stscSound = new SampleToChunkAtom(this.file, audioSamples);
		SampleSizeAtom stszSound = new SampleSizeAtom(this.file, audioSamples, false);			
		ChunkOffsetAtom stcoSound = new ChunkOffsetAtom(this.file, filePointer + 8);	//audio data starts after the maud header
		stblSound.addChild(stsdSound);
		stblSound.addChild(sttsSound);
		stblSound.addChild(stscSound);
		stblSound.addChild(stszSound);
		stblSound.addChild(stcoSound);

		ContainerAtomData minfSound = new ContainerAtomData(this.file, "minf");
		DataHandlerAtom hdlrminfSound = new DataHandlerAtom(this.file, false);
		ContainerAtomData dinfSound = new ContainerAtomData(this.file, "dinf");
		DrefAtomData drefSound = new DrefAtomData(this.file);
		dinfSound.addChild(drefSound);
		SmhdAtomData smhdSound = new SmhdAtomData(this.file);
		minfSound.addChild(smhdSound);
		minfSound.addChild(hdlrminfSound);
		minfSound.addChild(dinfSound);
		minfSound.addChild(stblSound);

		ContainerAtomData mdiaSound = new ContainerAtomData(this.file, "mdia");
		HandlerAtom hdlrmdiaSound = new HandlerAtom(this.file, false);
		MediaHeaderAtom mdhdSound = new MediaHeaderAtom(this.file, audioSamples, false);
		mdiaSound.addChild(mdhdSound);
		mdiaSound.addChild(hdlrmdiaSound);
		mdiaSound.addChild(minfSound);

		ContainerAtomData trakSound = new ContainerAtomData(this.file, "trak");
		// 1000L keeps the product in long: 10 minutes at 44100 Hz is 26,460,000 samples, and that
		// times 1000 exceeds the int range.
		TkhdAtomData tkhdSound = new TkhdAtomData(this.file, 0, 0, (int) (audioSamples * 1000L / this.sampleRate), false);
		ContainerAtomData edtsSound = new ContainerAtomData(this.file, "edts");
		EditListAtom elstSound = new EditListAtom(this.file, (int) (audioSamples * 1000L / this.sampleRate));
		edtsSound.addChild(elstSound);
		trakSound.addChild(tkhdSound);
		trakSound.addChild(edtsSound);
		trakSound.addChild(mdiaSound);

		ContainerAtomData moov = new ContainerAtomData(this.file, "moov");
		// The movie header takes the video duration only.
		MovieHeaderAtom mvhd = new MovieHeaderAtom(this.file, timeToSample.getTotalDuration());
		moov.addChild(mvhd);
		moov.addChild(trakVideo);
		// With audio off the sound atoms are built but left out of moov, while the maud atom is
		// still in the file.
		if (audioEnabled) {
			moov.addChild(trakSound);
		}
		moov.writeData();

		try {
			this.file.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		state = RecordState.STOPPED;
	}

	/**
	 * Synchronized with abortRecording. From STOPPED it starts a recording, from SAVING_FRAMES the
	 * same call stops it, and in any other state it does nothing.
	 */
	public final synchronized void startRecording(int width, int height) {
		if (state == RecordState.STOPPED) {

			// Without mounted storage message 11 goes out and the state stays STOPPED.
			if (MediaUtils.isStorageMounted()==false) {
				Message msg2 = new Message();
				msg2.setTarget(handler);
				msg2.what = 11;
				msg2.sendToTarget();
				return;
			}

			Log.i("vid", "START RECORDING\n" + "audio: " + audioEnabled + "\n" +
					"freq: " + sampleRate + "\n" +
					"video_q: " + jpegQuality + "\n" +
					"thread " + asyncEncoding);

			state = RecordState.STARTING;
			videoWidth = width;
			videoHeight = height;
			pauseOffset = 0;

			//detecting movie name from current time
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			NumberFormat numberFormat = new DecimalFormat();
			numberFormat.setMinimumIntegerDigits(2);
			
			// Names the file from local time as year-MM-dd HH_mm_ss.mov with two-digit fields; a
			// file of that name is deleted below, so two starts in the same second keep only the
			// later recording.
			fileName = (date.getYear() + 1900) + "-" + numberFormat.format(date.getMonth() + 1) + "-"
					+ numberFormat.format(date.getDate()) + " " + numberFormat.format(date.getHours()) + "_"
					+ numberFormat.format(date.getMinutes()) + "_" + numberFormat.format(date.getSeconds()) + ".mov";			
			
			//starting audio record
			audioThread = new AudioRecordThread(handler);

			//saving file
			try {
				File videoCamIllusionFile = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/");
	    		if(videoCamIllusionFile.exists() == false) {
	    			videoCamIllusionFile.mkdir();
	    		}
				
				File f = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + fileName);
				if (f.exists()) { f.delete(); }
				file = new RandomAccessFile(MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + fileName, "rw");
				Log.i("vid", "File created");
				
				FileTypeAtom ftyp = new FileTypeAtom(this.file);
				// ftyp and wide are written first, so the media data follows them.
				ftyp.writeData();

				WideAtom wide = new WideAtom(this.file);
				wide.writeData();

				mediaData = new MediaDataAtom(this.file);
				mediaDataOffset = (int) file.getFilePointer();

				//audio mdat
				audioAtom = new MaudAtomData(this.file);
				// Fresh tables, so the first addFrame finds no durations and sets firstFrameTime.
				timeToSample = new TimeToSampleAtom(this.file, 0, true);
				sampleSizeAtom = new SampleSizeAtom(this.file, 0, true);

				// abortRecording finishes a recording only from this state or SAVING_FRAMES.
				state = RecordState.SAVING_FIRST_FRAME;
			} catch (Exception ex) {
				Log.i("vid", "Exception");
				ex.printStackTrace();
				// The file could not be written: send message 11, as without storage, and stay STOPPED.
				state = RecordState.STOPPED;
				Message msg2 = new Message();
				msg2.setTarget(handler);
				msg2.what = 11;
				msg2.sendToTarget();
				return;
			}

			Message msg = new Message();
			msg.setTarget(handler);
			// Message 5 is sent once the file is set up.
			msg.what = 5;
			msg.sendToTarget();
			// Audio starts after message 5, so a failing microphone's message 12 comes after it.
			// It still leads the first frame; finishRecording skips that lead.
			audioThread.start();
		} else if (state == RecordState.SAVING_FRAMES) {
			stopRecording();
		}
	}
	
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Encodes a frame and records its duration.
	 * @param bitmap
	 * @param time
	 */
	public final void addFrame(Bitmap bitmap, long time) throws IOException {
		if (timeToSample.sampleDurations.size() == 0) {
			firstFrameTime = time;
		}

		// Each call first joins the previous encode thread, so at most one encode runs; state
		// becomes SAVING_FRAMES only once an earlier EncodeThread exists, which on the instance's
		// first recording means from the second frame.
		if (asyncEncoding) {
			if (encodeThread != null) {
				state = RecordState.SAVING_FRAMES;
				try {
					encodeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			encodeThread = new EncodeThread(bitmap);
			encodeThread.start();
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
			try {
				frameBuffer = baos.toByteArray();

				int size = frameBuffer.length;
				mediaData.writeBytes(frameBuffer, size);
				sampleSizeAtom.addSampleSize(size);
				
				this.state = RecordState.SAVING_FRAMES;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Duration of the previous frame: time minus the end of all frames so far. Frames at 1000,
		// 1040 and 1090 ms give durations [40, 50, 0]; each new frame gets a 0 placeholder, so the
		// last frame keeps 0. A negative result becomes 20.
		int duration = (int)(time - (firstFrameTime + timeToSample.getTotalDuration()));
		if (duration < 0) {
			Log.i("vid", "TIME ERROR " + duration);
			duration = 20;
		}
		//time to sample tracking
		if (timeToSample.sampleDurations.size() > 0) {
			timeToSample.sampleDurations.set(timeToSample.sampleDurations.size() - 1, duration);
		}
		timeToSample.sampleDurations.add(0);
		timeToSample.totalDuration += duration;

		Message msg = new Message();
		msg.setTarget(handler);
		//time - startTime - sum(duration)
		long timer = (System.currentTimeMillis() - firstFrameTime - pauseOffset);
		if (timeToSample.sampleDurations.size() <= 0) { timer = 0; }
		// E.g. a timer of 75000 ms gives 01:15.
		int sec = (int)(timer / 1000 % 60);
		int min =  (int)((timer / 1000) / 60);
		NumberFormat addFrameNumberFormat = new DecimalFormat();
		addFrameNumberFormat.setMinimumIntegerDigits(2);
		msg.obj = addFrameNumberFormat.format(min) + ":" + addFrameNumberFormat.format(sec);
		msg.what = 7;
		msg.sendToTarget();
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * audioSpeed and the handler are set separately from these.
	 */
	public final void configure(boolean audio, int sampleRate, int quality, boolean encode) {
		this.audioEnabled = audio;
		this.sampleRate = sampleRate;
		this.jpegQuality = quality;
		this.asyncEncoding = encode;
	}

	public final void stopRecording() {
		// Not synchronized; finishRecording has set STOPPED by the time message 6 goes out.
		this.state = RecordState.ENDING;
		finishRecording();
		Log.i("vid", "STOP RECORDING");
		
		Message msg = new Message();
		msg.setTarget(handler);
		msg.what = 6;
		msg.sendToTarget();

	}

	public final boolean hasAudioBefore(long time) {
		// False until the audio thread has made its first read, since its startTime is 0 until
		// then; with audio off, startTime is the moment the thread ran.
		return audioThread.startTime > 0 && audioThread.startTime < time;
	}

	public final synchronized void abortRecording() {
		// The lock waits for a startRecording that is setting up the file; only a recording with
		// its file set up is finished.
		if (state != RecordState.SAVING_FIRST_FRAME && state != RecordState.SAVING_FRAMES) { return; }
		
		state = RecordState.ENDING;
		finishRecording();
		// finishRecording has already set STOPPED; no message 6 is sent on this path.
		state = RecordState.STOPPED;
		
		Log.i("vid", "STOP ERROR RECORDING");
	}
}
