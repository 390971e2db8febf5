package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * The file type atom (ftyp) describes the file's major brand, its version
 * and the compatible brands. Here the only brand is 'qt  '.
 */
public final class FileTypeAtom extends BaseAtomData
{
    
    /**
     * Prepares an ftyp atom for writing.
     * 
     * @param file is the file pointer for the movie file
     */
    public FileTypeAtom(RandomAccessFile file)
    {
        this.file = file;
        this.atomSize = 0;
        // "qt  " ends in two spaces, so it fills all four bytes and writeFourCC adds no zero
        // padding.
        this.typeBytes = "ftyp".getBytes();
    }

    /**
     * Writes the ftyp atom: major brand, minor version, the compatible brand
     * and zero padding.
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

            /* Major brand */
            this.writeFourCC("qt  ");
            
            /* Minor version */
            byte[] versionData = new byte[] {32, 5, 3, 0};
            this.writeBytes(versionData, 4);
            
            /* Compatible brand and padding */
            this.writeFourCC("qt  ");
            // Three zero words bring the payload to 24 bytes, so finishAtom records an atom size
            // of 32.
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            this.writeValue(0, 4);
            
            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "FTYP exception");
        }
    }
    
}
