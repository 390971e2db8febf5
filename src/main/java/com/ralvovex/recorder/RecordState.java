package com.ralvovex.recorder;

/**
 * Lifecycle: STOPPED, STARTING, SAVING_FIRST_FRAME, SAVING_FRAMES, ENDING, then STOPPED again;
 * abortRecording finishes only SAVING_FIRST_FRAME or SAVING_FRAMES.
 */
public enum RecordState {
	STOPPED,
	STARTING,
	SAVING_FIRST_FRAME,
	SAVING_FRAMES,
	ENDING
}
