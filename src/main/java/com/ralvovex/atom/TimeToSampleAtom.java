package com.ralvovex.atom;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

/**
 * Time to Sample (stts) atom is a child of the sample table (stbl) and contains
 * the duration of the samples in the media. The total time of a track is the
 * sum of all the durations.
 */
public final class TimeToSampleAtom extends BaseAtomData
{

    /**
     * Sample durations, one per sample.
     */
    public LinkedList sampleDurations = new LinkedList();
    
    /**
     * Total duration of this track, summed on first use */
    public int totalDuration = 0;

    /**
     * Sample count of the single entry written when no duration list is used
     */
    private int sampleDuration;

    /**
     * Write one entry per listed duration instead of the single entry
     */
    private boolean useSampleList;

    /**
     * Prepares a time to sample atom that is read from the file.
     */
    public TimeToSampleAtom(RandomAccessFile raf, int atomStart, int atomSize)
    {
        this.file = raf;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        // In read mode only readEntries is used, and it seeks from atomStart.
        this.forWriting = false;
    }
    
    /**
     * Builds a new stts atom for writing.
     */
    @SuppressWarnings("hiding")
    public TimeToSampleAtom(RandomAccessFile file, int duration, boolean useDurationList)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "stts".getBytes();
        this.sampleDuration = duration;
        this.forWriting = true;
        this.useSampleList = useDurationList;
    }

    /**
     * Writes the stts atom which is used as part of the sample table atom (stbl).
     */
    @Override
    public final void writeData()
    {
        // The size is 16 bytes of header, version and count, plus 8 per entry. For example, 3
        // listed durations give 40 bytes, and the single-entry form gives 24.
        try
        {
            /* Offset of the header */
            this.atomStart = (int) this.file.getFilePointer();
            
            /* Go ahead and write at an offset to allow for a header */
            this.file.seek(this.atomStart + 8);
            
            /* Count the header */
            this.atomSize += 8;
            
            /* Version is the first byte, followed by 3 flags */
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            
            /* Either one entry of count 1 per duration, or a single entry */
            if (this.useSampleList)
            {
                this.writeValue(this.sampleDurations.size(), 4);
                for (int i = 0; i < this.sampleDurations.size(); i++)
                {
                    // Each listed duration gets its own entry with sample count 1, so the
                    // read-back list can be indexed by frame.
                    this.writeValue(1, 4);
                    
                    this.writeValue((Integer)this.sampleDurations.get(i), 4);
                }
            }
            else
            {
                // This writes a single entry with sampleDuration in the sample count slot and 1 as
                // the duration.
                this.writeValue(1, 4);
                this.writeValue(this.sampleDuration, 4);
                this.writeValue(1, 4);
            }

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "SttsAtomData exception");
        }
    }
    
    /**
     * Reads the table of samples from the file. This uses one initial seek to
     * the number of entries. Then, it reads count repetitions of sample count
     * and sample duration, keeping one duration per sample. 
     */
    public final void readEntries()
    {
        int offset = this.atomStart;
        byte[] buffer = new byte[4];
        
        try
        {
            /* Count field is 12 bytes in */
            this.file.seek(offset+12);
            
            /* Read the count as an int of four bytes */
            this.file.read(buffer, 0, 4);
            long countLong = ByteUtil.readInt(buffer);

            /* Each entry takes eight bytes, so the table cannot extend past the end of the file */
            long available = (this.file.length() - (offset + 16L)) / 8;
            // For example, offset 100 in a 1000-byte file leaves room for at most (1000 - 116) / 8
            // = 110 entries. A negative or larger count is rejected before anything is added.
            if (countLong < 0 || countLong > available)
            {
                throw new IOException("Entry count " + countLong + " exceeds the file");
            }
            int count = (int)countLong;
            
            /* For each entry we have a sample count and duration */
            for (int i = 0; i < count; i++)
            {
                /* The sample count of the entry */
                this.file.read(buffer, 0, 4);
                long samples = ByteUtil.readInt(buffer);
                // An entry covering several samples adds its duration once per sample, so the
                // list stays indexed by frame.
                this.file.read(buffer, 0, 4);
                int blockDuration = (int)ByteUtil.readInt(buffer);
                for (long j = 0; j < samples; j++)
                {
                    this.sampleDurations.add(blockDuration);
                }
            }
        }
        catch (Exception e)
        {
            // Durations read before a failure stay in the list.
            Log.i("vid", "Exception: " + e);
        }
    }
    
    /**
     * Sums the sample durations in the sample list.
     * 
     * @return duration in timescale units
     */
    public final int getTotalDuration()
    {
        /* Only sum the durations if we haven't summed them before */
        if (this.totalDuration == 0)
        {
            // Zero also means not yet summed, so an empty or all-zero list is summed again on
            // every call, with the same result.
            int totalSamples = this.sampleDurations.size();
            for (int i = 0; i < totalSamples; i++)
            {
                this.totalDuration += (Integer)this.sampleDurations.get(i);
            }
        }
        return this.totalDuration;
    }
}
