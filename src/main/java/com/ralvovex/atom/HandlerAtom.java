package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The handler atom (hdlr) of a media atom. It writes the component type
 * 'mhlr' and the subtype 'vide' or 'soun'.
 */
public final class HandlerAtom extends BaseAtomData
{

    /**
     * This is an audio or video handler?
     */
    private boolean isVideo;
    
    /**
     *  Prepares a handler atom for writing.
     */
    public HandlerAtom(RandomAccessFile file, boolean isVideo)
    {
        this.file = file;
        this.atomSize = 0;
        this.typeBytes = "hdlr".getBytes();
        this.isVideo = isVideo;
    }

    /**
     * Writes the media handler atom.
     */
    @Override
    public final void writeData()
    {
        
        /*
          <hdlr>
          0-3	Version, flags
          4-7	Component type: 'mhlr'
          8-11	Component subtype: 'vide' or 'soun'
          12-23	Manufacturer, flags, flags mask
          24	Empty name
         */
        try
        {
            /* Store the begining of this atom so we can come back and write the size */
            this.atomStart = (int) this.file.getFilePointer();
            
            /* Go ahead and write ahead of the header */
            this.file.seek(this.atomStart + 8);
            
            /* Count the header */
            this.atomSize += 8;
            
            /* Version is the first byte, followed by 3 flags */
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            this.writeByte(0);
            
            // The component type is the same for both tracks. Only the subtype and the last
            // skipper byte differ.
            this.writeFourCC("mhlr");
            
            /* Stream type for the track */
            if ( this.isVideo )
            {
                this.writeFourCC("vide");
                
                /* Quicktime specifics */
                this.writeValue(0, 4);
                // These two zero words and the four skipper bytes fill offsets 12-23 of the layout
                // above. The zero byte after them is the empty name at 24, giving 25 payload bytes
                // and an atom size of 33.
                this.writeValue(0, 4);
                byte[] skipper = new byte[] { 0, 1, 0, 35 };
                this.writeBytes(skipper, 4);
                this.writeByte(0);
            }
            else
            {
                this.writeFourCC("soun");
                
                /* Quicktime specifics */
                this.writeValue(0, 4);
                this.writeValue(0, 4);
                byte[] skipper = new byte[] { 0, 1, 0, 33 };
                this.writeBytes(skipper, 4);
                this.writeByte(0);
            }

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "Hdlr1AtomData exception");
        }
    }
    
}
