package com.ralvovex.atom;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

/**
 * The Sample Size atom (stsz) is a child of the Sample Table atom (stbl)
 * and contains an array of integers representing the size of each sample.
 */
public final class SampleSizeAtom extends BaseAtomData
{
    
    /**
     * Sample sizes of the frames in the media.
     */
    public LinkedList sampleSizes = new LinkedList();
    
    /**
     * Sample count written when no size list is used
     */
    private int sampleSize;

    /**
     * Write the listed sample sizes instead of a single size
     */
    private boolean useSampleList;
    
    /**
     *  Prepares a sample size atom that is read from the file.
     */
    public SampleSizeAtom(RandomAccessFile raf, int atomStart, int atomSize)
    {
        this.file = raf;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        this.forWriting = false;
    }
    
    /**
     * Builds a new stsz atom for writing.
     */
    @SuppressWarnings("hiding")
    public SampleSizeAtom(RandomAccessFile file, int maxSize, boolean useSampleList)
    {
        this.file = file;
        
        // When no list is used, writeData writes this value as the sample count.
        this.sampleSize = maxSize;
        
        this.useSampleList = useSampleList;
        
        this.atomSize = 0;
        
        this.typeBytes = "stsz".getBytes();

        this.forWriting = true;
    }

    /**
     * Writes the stsz atom within the sample table atom in the moov atom.
     */
    @Override
    public final void writeData()
    {
        try
        {
            /* Store the beginning of this atom so we can come back and write the size */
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
            
            /* Common sample size, followed by count */
            if (this.useSampleList)
            {
                // A common size of 0 tells readers that a per-sample table follows. The size is 20
                // + 4 per sample, so 3 samples give 32 bytes.
                this.writeValue(0, 4);
                this.writeValue(this.sampleSizes.size(), 4);
                for (int i = 0; i < this.sampleSizes.size(); i++)
                {
                    this.writeValue((Integer)this.sampleSizes.get(i), 4);
                }
            }
            else
            {
                // Without the list this writes a common size of 1, then sampleSize as the count,
                // and no table, 20 bytes in all.
                this.writeValue(1, 4);
                this.writeValue(this.sampleSize, 4);
            }

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "StszAtomData exception");
        }
    }

    /**
     * Reads the table of samples from the file. This uses one initial seek to
     * the common size and the number of samples. Then, it reads one size per
     * sample, or repeats the common size when it is not 0.
     */
    public final void readSampleSizes()
    {
        int offset = this.atomStart;
        byte[] buffer = new byte[4];
        
        try
        {
            /* Common size field is 12 bytes in, the count follows it */
            this.file.seek(offset+12);
            this.file.read(buffer, 0, 4);
            long commonSize = ByteUtil.readInt(buffer);
            
            /* Read the count as an int of four bytes */
            this.file.read(buffer, 0, 4);
            // The count field is at 16 = 8 header + 4 version and flags + 4 common size. The table
            // starts at offset + 20, and only when the common size is 0.
            long sizeLong = ByteUtil.readInt(buffer);

            /* Each size takes four bytes, so the table cannot extend past the end of the file;
               without a table, the samples of the common size cannot outgrow the file */
            long available = commonSize == 0 ? (this.file.length() - (offset + 20L)) / 4 : this.file.length() / commonSize;
            // For example, offset 100 in a 1000-byte file allows at most (1000 - 120) / 4 = 220
            // sizes. A negative or larger count is rejected before anything is added.
            if (sizeLong < 0 || sizeLong > available)
            {
                throw new IOException("Sample count " + sizeLong + " exceeds the file");
            }
            int count = (int) sizeLong;
            
            for (int i = 0; i < count; i++)
            {
                if (commonSize == 0) this.file.read(buffer, 0, 4);
                long nextLong = commonSize == 0 ? ByteUtil.readInt(buffer) : commonSize;
                int sampleSize = (int) nextLong;
                this.sampleSizes.add(sampleSize);
            }
        }
        catch (Exception e)
        {
            // Sizes read before a failure stay in the list, and parseFile takes the frame count
            // from the list's length.
            Log.i("vid", "Exception: " + e);
        }
    }
    
    /**
     * Adds the sample size to the list
     * 
     * @param sampleSize Size of the sample to add
     */
    public final void addSampleSize(int sampleSize)
    {
        // When the list is used, writeData writes these sizes in the order they were added.
        this.sampleSizes.add(sampleSize);
    }

    
}
