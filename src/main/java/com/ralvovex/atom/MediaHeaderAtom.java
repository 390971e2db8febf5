package com.ralvovex.atom;

import android.util.Log;

import com.ralvovex.recorder.MovieRecorder;

import java.io.RandomAccessFile;
import java.util.Date;

/**
 * The media header atom (mdhd) is a child of the media atom and contains metadata
 * for the media: creation time, modification time, timescale and duration.
 */
public final class MediaHeaderAtom extends BaseAtomData
{

    /**
     * The timescale read from the file.
     */
    public int timescale;
    
    /**
     * Timescale written when the default timescale is used.
     */
    private int defaultTimescale = 1000;
    
    /**
     * Duration written into the atom.
     */
    private int duration;
    
    /**
     * Write the default timescale instead of the recorder's sample rate
     */
    private boolean useDefaultTimescale;
    
    /**
     *  Prepares a media header atom that is read from the file.
     */
    public MediaHeaderAtom(RandomAccessFile raf, int atomStart, int atomSize)
    {
        this.file = raf;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        // In read mode only readTimescale is used, and atomStart is the offset of the atom header
        // found by the scan.
        this.forWriting = false;
    }
    
    /**
     * Builds a new mdhd atom for writing with the duration of the track.
     */
    @SuppressWarnings("hiding")
    public MediaHeaderAtom(RandomAccessFile file, int duration, boolean useDefaultTimescale)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "mdhd".getBytes();
        this.duration = duration;
        this.useDefaultTimescale = useDefaultTimescale;
    }

    /**
     * Writes the mdhd atom data. The timescale is either the default of 1000
     * or the recorder's sample rate.
     */
    @Override
    public final void writeData()
    {
        try
        {
            // The layout written is the 8-byte header, version and flags, two dates, timescale,
            // duration, language and quality, 32 bytes in all.
            this.atomStart = (int)this.file.getFilePointer();
            this.file.seek(this.atomStart+8);
            this.atomSize += 8;
            
            /* Version is the first byte, followed by three bytes of flags */
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);

            /* Creation date as big endian int */
            Date date = new Date();
            // Seconds since 1904-01-01, as QuickTime counts them; the cast keeps the unsigned 32 bits.
            long value = date.getTime() / 1000 + 2082844800L;
            this.writeValue((int) value, 4);
            
            /* Modification date */
            this.writeValue((int) value, 4);
            
            /* Timescale, duration, language and quality */
            if (this.useDefaultTimescale)
            {
                // With a timescale of 1000 the duration is in milliseconds. For example, 5000 is 5
                // seconds.
                this.writeValue(this.defaultTimescale, 4);
                this.writeValue(this.duration, 4);
                this.writeValue(0, 2);
                this.writeValue(0, 2);
            }
            else
            {
                // With the sample rate as timescale the duration counts audio samples. For
                // example, 88200 at 44100 is 2 seconds.
                this.writeValue(MovieRecorder.getInstance().sampleRate, 4);
                this.writeValue(this.duration, 4);
                this.writeValue(0, 2);
                this.writeValue(0, 2);
            }
            
            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "MdhdAtomData exception");
        }
    }
    
    /**
     * Reads the timescale, 20 bytes after the start of the atom.
     */
    public final void readTimescale()
    {
        int offset = this.atomStart;
        byte[] size = new byte[4];
        
        try
        {
            // The offset is 20 = 8-byte header + 4 bytes of version and flags + 4 for creation + 4
            // for modification. This matches the layout that writeData produces.
            this.file.seek(offset+20);
            
            this.file.read(size, 0, 4);
            
            this.timescale = (int)ByteUtil.readInt(size);
        }
        catch (Exception e)
        {
            Log.i("vid", "Exception: " + e);
        }
    }
    
}
