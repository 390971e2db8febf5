/*
 * Mutable record of one video file's name, size label, byte size and modification time.
 */
package com.ralvovex.camera2;

public final class VideoFile {
	
	public String name, sizeText;
	public long lastModified, size;
	
	public VideoFile(String name, String sizeText, long size, long lastModified) {
		this.name = name;
		this.sizeText = sizeText;
		this.lastModified = lastModified;
		this.size = size;
	}
	
}
