package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The edit list atom (elst) is a child of the edit atom. This one writes
 * an edit list with a single entry.
 */
public final class EditListAtom extends BaseAtomData
{
    /**
     * Value written into the single entry after the entry count
     */
    private int mediaTime;

    /**
     * Prepares an edit list atom for writing.
     */
    @SuppressWarnings("hiding")
    public EditListAtom(RandomAccessFile file, int mediaTime)
    {
        this.file = file;
        // The size starts at zero. writeData counts the 8-byte header and every field into it.
        this.atomSize = 0;
        this.mediaTime = mediaTime;
        this.typeBytes = "elst".getBytes();
    }
    
    /**
     * Writes the edit list atom. This includes the header which is the size and
     * type. Then version with flags, the entry count and the single entry.
     */
    @Override
    public final void writeData()
    {
        // The layout is an 8-byte header, 4 bytes of version and flags, the entry count, then one
        // 12-byte entry. That makes 28 bytes in all.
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
            
            /* Value given to the constructor */
            this.writeValue(this.mediaTime, 4);
            
            /* Zero, then a rate of 1 padded to 32 bits */
            this.writeValue(0, 4);
            // This is a 16.16 fixed-point rate of 1.0, written as 00 01 00 00.
            this.writePadded(1, 4);

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "ElstAtomData exception");
        }
    }

}
