package com.ralvovex.atom;

import android.util.Log;

import com.ralvovex.recorder.MovieRecorder;

import java.io.RandomAccessFile;
import java.util.Date;

/**
 * The movie header atom (mvhd) is a child of the movie atom (moov)
 * and contains metadata for the movie: creation time, modification time,
 * timescale, duration, the display matrix and the next track id.
 */
public final class MovieHeaderAtom extends BaseAtomData
{

    /* Timescale, 1000 units per second */
    private int timescale = 1000;
    
    /* Duration in timescale units */
    private int duration = 0;
    
    /**
     * Set by the write constructor
     */
    private boolean writeMode = false;
    
    /**
     * Builds a new mvhd atom for writing with the movie's duration.
     */
    public MovieHeaderAtom(RandomAccessFile file, int duration)
    {
        this.file = file;
        
        this.atomSize = 0;
        
        // The duration is in timescale units, so at 1000 per second a value of 5000 is 5 seconds.
        this.duration = duration;
        
        this.timescale = 1000;
        
        this.writeMode = true;
        
        this.typeBytes = "mvhd".getBytes();

        this.forWriting = true;
    }

    /**
     * Writes the mvhd atom data. The next track id is 3 when the recorder has
     * audio enabled and 2 otherwise.
     */
    @Override
    public final void writeData()
    {
        try
        {
            // The size is the 8-byte header plus 100 bytes of payload, 108 in all.
            this.atomStart = (int)this.file.getFilePointer();
            this.file.seek(this.atomStart+8);
            this.atomSize += 8;
            
            /* version is the first byte, followed by three bytes of flags */
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
        
            /* creation date as big endian int */
            Date date = new Date();
            // Seconds since 1904-01-01, as QuickTime counts them; the cast keeps the unsigned 32 bits.
            long now = date.getTime() / 1000 + 2082844800L;
            this.writeValue((int) now, 4);
            /* modification date */
            this.writeValue((int) now, 4);
        
            /* timescale */
            this.writeValue(timescale, 4);

            /* duration */
            this.writeValue(duration, 4);
            
            /* preferred rate */
            this.writePadded(1, 4);
            
            /* preferred volume */
            this.writePadded(1, 2);
            
            /* reserved */
            this.writeBytes(new byte[10], 10);
            
            /* display matrix */
            this.writePadded(1, 4);
            // There are nine 4-byte matrix values. writePadded puts each value in the high half,
            // so each 1 is 1.0 in 16.16 and the last value holds 16384 in its high half.
            this.writePadded(0, 4);
            this.writePadded(0, 4);
            this.writePadded(0, 4);
            this.writePadded(1, 4);
            this.writePadded(0, 4);
            this.writePadded(0, 4);
            this.writePadded(0, 4);
            this.writePadded(16384, 4);
            
            /* preview, poster, selection and current times */
            this.writeValue(0, 4);
            // Together these are six 4-byte zeros, covering the preview, poster, selection and
            // current times.
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            
            /* next track id */
            if (MovieRecorder.getInstance().audioEnabled)
            { 
                // The next track id must be greater than every track id in the movie. 3 leaves
                // room for two tracks, and 2 for one.
                this.writeValue(3, 4);
            }
            else
            {
                this.writeValue(2, 4);
            }
            
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "MvhdAtomData exception");
        }
    }
    
}
