package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The wide atom holds only its header and is written as padding.
 */
public final class WideAtom extends BaseAtomData
{
    /**
     * Builds a new wide atom for padding the header.
     */
    public WideAtom(RandomAccessFile file)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "wide".getBytes();
    }

    /**
     * Writes the wide atom.
     */
    @Override
    public final void writeData()
    {
        // This is an 8-byte atom with no payload. atomSize is 8 when finishAtom runs, so it
        // records size 8 and leaves the file pointer right after the header.
        try
        {
            /* Store the begining of this atom so we can come back and write the size */
            this.atomStart = (int) this.file.getFilePointer();
            
            /* Seek forward to start writing ahead of the header */
            this.file.seek(this.atomStart + 8);
            
            /* Count the header */
            this.atomSize += 8;
            
            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "WideAtomData exception");
        }
    }
    
}
