package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The sample to chunk atom (stsc) is a child of the sample table (stbl)
 * and contains information about the number of samples in each chunk.
 * A single entry is written.
 */
public final class SampleToChunkAtom extends BaseAtomData
{

    /**
     * Samples per chunk for this movie.
     */
    private int samplesPerChunk;
    
    /**
     * Prepares a sample to chunk atom for writing.
     */
    public SampleToChunkAtom(RandomAccessFile file, int samples)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "stsc".getBytes();
        // This stays fixed after construction and is written as the entry's samples-per-chunk
        // value.
        this.samplesPerChunk = samples;
    }

    /**
     * Writes the stsc atom with one entry: first chunk 1, the samples per
     * chunk and sample description 1.
     */
    @Override
    public final void writeData()
    {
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
            this.writeByte(0);
            
            /* One entry */
            this.writeValue(1, 4);
            // The single entry is first chunk 1, samples per chunk, and description index 1. As
            // the only entry, it applies to chunk 1 and every later chunk. The atom is 28 bytes.
            this.writeValue(1, 4);
            this.writeValue(this.samplesPerChunk, 4);
            this.writeValue(1, 4);
            
            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "StscAtomData exception");
        }
    }
}
