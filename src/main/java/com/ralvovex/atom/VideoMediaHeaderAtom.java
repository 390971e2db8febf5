package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The video media header atom (vmhd) is a child of the media information atom
 * and contains the graphics mode and three color values for the media.
 */
public final class VideoMediaHeaderAtom extends BaseAtomData
{

    /**
     *  Prepares a video media header atom for writing.
     */
    public VideoMediaHeaderAtom(RandomAccessFile file)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "vmhd".getBytes();
    }

    /**
     * Writes the video media header atom. The graphics mode is 64 and the three
     * color values are 32768.
     */
    @Override
    public final void writeData()
    {
        // The size is the 8-byte header, version and flags, the graphics mode and three 2-byte
        // color values, 20 bytes in all.
        try
        {
            /* Store the begining of this atom so we can come back and write the size */
            this.atomStart = (int) this.file.getFilePointer();
            
            /* Seek forward to start writing ahead of the header */
            this.file.seek(this.atomStart + 8);
            
            /* Count the header */
            this.atomSize += 8;
            
            /* Version is the first byte, followed by 3 flags */
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            // The flags end in 1. The other atoms written here use all-zero flags.
            this.writeByte(1);
  
            /* Graphics mode and the first color value */
            this.writeValue(64, 2);
            // 32768 fits in 2 bytes as 80 00.
            this.writeValue(32768, 2);
            
            /* The other two color values */
            this.writeValue(32768, 2);
            this.writeValue(32768, 2);

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "vmhdAtomData exception");
        }
    }
    
}
