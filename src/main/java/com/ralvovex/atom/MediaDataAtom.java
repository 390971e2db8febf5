package com.ralvovex.atom;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The media data atom (mdat) contains the frame data of the movie. When
 * writing, its header is filled in only when the atom is finished.
 */
public final class MediaDataAtom extends BaseAtomData
{

    /**
     *  Prepares a media data atom that is read from the file.
     */
    public MediaDataAtom(RandomAccessFile raf, int atomStart, int atomSize)
    {
        this.file = raf;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        this.forWriting = false;
    }

    /**
     * Builds a mdat atom for writing at the current file position and
     * moves past its header.
     * 
     * @param file the file to write to
     */
    public MediaDataAtom(RandomAccessFile file)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "mdat".getBytes();
        this.forWriting = true;
        
        try
        {
            /* Set the starting offset of the atom and add bytes for the size and name */
            this.atomStart = (int) file.getFilePointer();
            // The file pointer is left just past the header, so frame data can be written straight
            // after it.
            this.file.seek(this.atomStart + 8);
            this.atomSize += 8;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the mdat atom header once the data has been written.
     */
    @Override
    public final void writeData()
    {
        try
        {
            // finishAtom writes atomSize as the size and seeks to the atom's end. So this must
            // come after the last frame, with atomSize counting those frame bytes.
            this.finishAtom();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Gets the offset of the frames inside the MDAT chunk. Just the atom offset
     * + 8 which is the atom metadata (length 4, name 4).
     * 
     * @return the offset in bytes where the data begins.
     */
    public final int getDataOffset()
    {
        // For example, an mdat header at offset 32 puts the first frame at 40. VideoReader starts
        // its frame offset sums here.
        return this.atomStart + 8;
    }
    
}
