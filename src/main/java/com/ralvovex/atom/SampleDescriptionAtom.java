package com.ralvovex.atom;

import android.util.Log;

import com.ralvovex.recorder.MovieRecorder;

import java.io.RandomAccessFile;

/**
 * The sample description atom (stsd) is a child of the sample table (stbl)
 * atom and describes the sample format. A single entry is written: JPEG
 * for the video track or 'sowt' for the sound track. For reading, the
 * width and height of the first entry are taken.
 */
public final class SampleDescriptionAtom extends BaseAtomData
{

    /** Payload width */
    public int width;
    
    /** Payload height */
    public int height;

    /** Is this an audio or video sample descriptor? */
    private boolean isVideo;
    
    /**
     *  Prepares a sample description atom that is read from the file.
     */
    public SampleDescriptionAtom(RandomAccessFile raf, int atomStart, int atomSize)
    {
        this.file = raf;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        // In read mode only readDimensions is used, and it seeks from atomStart.
        this.forWriting = false;
    }
    
    /**
     *  Prepares a sample description "stsd" atom for writing. The image width
     *  and height are set in the constructor.
     */
    @SuppressWarnings("hiding")
    public SampleDescriptionAtom(RandomAccessFile file, int width, int height, boolean isVideo)
    {
        this.file = file;
        this.width = width;
        this.height = height;
        this.atomSize = 0;
        this.isVideo = isVideo;
        this.typeBytes = "stsd".getBytes();
        this.forWriting = true;
    }

    /**
     * Writes the sample description atom with a JPEG entry for video or
     * a 'sowt' entry for sound.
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

            // Entry sizes count from the entry's own size field. Video is
            // 4+4+6+6+12+4+12+2+32+4+16 = 102 bytes and sound is 4+4+6+6+4+8+4 = 36. A field added
            // to either branch must be added to its number.
            if (this.isVideo)
            {
                /* Version and flags are zero */
                this.writeByte(0);
                this.writeByte(0);
                this.writeByte(0);
                this.writeByte(0);
                
                /* Entry count */
                this.writeValue(1, 4);
                
                /* Entry size, 102 for video */
                this.writeValue(102, 4);

                /* Data format */
                this.writeFourCC("jpeg");
                
                /* Reserved bytes */
                byte[] zeroBytes = new byte[6];
                this.writeBytes(zeroBytes, zeroBytes.length);
                
                /* Data reference index, version and revision */
                this.writeValue(1, 2);
                this.writeValue(1, 2);
                this.writeValue(1, 2);

                /* Vendor and quality values */
                this.writeFourCC("mobi");
                this.writeValue(0, 4);
                this.writeValue(512, 4);
                
                /* Width and height */
                this.writeValue(this.width, 2);
                // Only the low 16 bits of width and height are written. They land 48 bytes past
                // the atom start, which is where readDimensions looks.
                this.writeValue(this.height, 2);
                
                /* Resolution of 72 dpi, then data size */
                this.writePadded(72, 4);
                // writePadded puts 72 in the high half, a 16.16 fixed-point 72.0.
                this.writePadded(72, 4);
                this.writeValue(0, 4);
                
                /* Frame count */
                this.writeValue(1, 2);

                /* Compressor name */
                this.writePascalString("Photo - JPEG");

                /* Color depth of 24 */
                this.writeValue(24, 2);
                
                /* Color table id of -1 */
                this.writeValue(-1, 2);

                /* Trailing 'gama' atom and padding */
                byte[] atomVendor = new byte[] { 
                        0, 0, 0, 12, 0x67, 0x61, 0x6D, 0x61, 0, 0, 2, (byte)128, 0, 0, 0, 0
                };
                // These 16 bytes are part of the entry size of 102.
                this.writeBytes(atomVendor, atomVendor.length);
            }
            /* Write the sound entry */
            else
            {
                /* Version and flags are zero */
                this.writeByte(0);
                this.writeByte(0);
                this.writeByte(0);
                this.writeByte(0);
                
                /* Entry count */
                this.writeValue(1, 4);
                
                /* 36 for sound */
                this.writeValue(36, 4);

                /* Data format */
                this.writeFourCC("sowt");
                
                /* Reserved bytes */
                byte[] zeroBytes = new byte[6];
                this.writeBytes(zeroBytes, zeroBytes.length);
                
                /* Data reference index, version, revision and vendor */
                this.writeValue(1, 2);
                this.writeValue(0, 2);
                this.writeValue(0, 2);
                this.writeValue(0, 4);
                
                /* Channel count, sample size, compression id, packet size */
                this.writeValue(1, 2);
                // This gives one channel of 16-bit samples with no compression id.
                this.writeValue(16, 2);
                this.writeValue(0, 2);
                this.writeValue(0, 2);
                
                /* Sound sample rate matches mdhd */
                this.writePadded(MovieRecorder.getInstance().sampleRate, 4);
            }

            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "StsdAtomData exception");
        }
    }

    /**
     * Reads the width and height from the first sample description.
     */
    public final void readDimensions()
    {
        int offset = this.atomStart;
        byte[] buffer = new byte[2];
        
        try
        {
            /* Width is 48 bytes in */
            this.file.seek(offset + 48);
            
            /* Read the int of 2 bytes for both */
            this.file.read(buffer, 0, 2);
            // The offset is 48 = 8 header + 4 version and flags + 4 entry count + 4 entry size + 4
            // format + 6 reserved + 6 index, version and revision + 12 vendor and quality values.
            this.width = (int) ByteUtil.readShort(buffer);
            
            this.file.read(buffer, 0, 2);
            // The height follows the width directly, since the first read moved the file pointer 2
            // bytes on.
            this.height = (int) ByteUtil.readShort(buffer);
        }
        catch (Exception e)
        {
            // On failure width and height keep their earlier values, 0 for a new object, and
            // parseFile then treats the movie as invalid.
            Log.i("vid", "Exception: " + e);
        }
    }
    
}
