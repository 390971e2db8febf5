package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The data handler atom (hdlr) with the component type 'dhlr' and the
 * subtype 'alis'.
 */
public final class DataHandlerAtom extends BaseAtomData
{

    /**
     * This is an audio or video handler?
     */
    private boolean isVideo;
    
    /**
     * Prepares a data handler atom for writing.
     */
    public DataHandlerAtom(RandomAccessFile file, boolean isVideo)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "hdlr".getBytes();
        // writeData never reads isVideo, so both tracks get the same bytes.
        this.isVideo = isVideo;
    }

    /**
     * Writes the data handler atom. The content is the same for audio and video.
     */
    @Override
    public final void writeData()
    {
        /*
          <hdlr>
          0-3	Version, flags
          4-7	Component Type: 'dhlr'
          8-11	Component subtype: 'alis'
          12-23	Manufacturer, flags, flags mask
          24	Empty name
         */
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
            
            this.writeFourCC("dhlr");
            
            /* Component subtype */
            this.writeFourCC("alis");
                
            /* Quicktime specifics */
            this.writeValue(0, 4);
            // These three words fill offsets 12-23 of the layout above, and the zero byte after
            // them is the empty name. That gives 25 payload bytes and an atom size of 33.
            this.writeValue(268435457, 4);
            this.writeValue(65582, 4);
            this.writeByte(0);

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "Hdlr2AtomData exception");
        }
    }
    
}
