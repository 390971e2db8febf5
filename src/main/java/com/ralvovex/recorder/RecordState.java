package com.ralvovex.recorder;

/**
 * Lifecycle: STOPPED, STARTING, SAVING_FIRST_FRAME, SAVING_FRAMES, ENDING, then STOPPED again;
 * abortRecording waits on SAVING_FIRST_FRAME.
 */
public enum RecordState {
	STOPPED,
	STARTING,
	SAVING_FIRST_FRAME,
	SAVING_FRAMES,
	ENDING
}
