package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

/** 
 * The chunk offset atom (stco) is a child of the sample table (stbl) and
 * contains the offsets of the chunks of data. A single chunk is written
 * and read here.
 */
public final class ChunkOffsetAtom extends BaseAtomData
{

    /**
     * Offset of the single chunk.
     */
    private int chunkOffset;
    
    /**
     * Prepares a chunk offset atom for writing with the offset of its chunk.
     */
    public ChunkOffsetAtom(RandomAccessFile file, int chunkOffset)
    {
        this.file = file;
        this.atomSize = 0;
        this.chunkOffset = chunkOffset;
        this.typeBytes = "stco".getBytes();
    }

    /**
     * Prepares an stco atom that is read from the file.
     * 
     * @param file is the file pointer for the movie file
     * @param atomStart is the offset of the atom's header
     * @param atomSize is the atom size
     */
    public ChunkOffsetAtom(RandomAccessFile file, int atomStart, int atomSize)
    {
        this.file = file;
        this.atomStart = atomStart;
        this.atomSize = atomSize;
        this.forWriting = false;
    }

    /**
     * Writes the stco atom. This includes the header which is the size and
     * type. Then version with flags. Then the count of chunks and the
     * chunk offset.
     */
    @Override
    public final void writeData()
    {
        // The size is the 8-byte header, version and flags, an entry count of 1 and one offset, 20
        // bytes in all.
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

            /* One chunk and its offset */
            this.writeValue(1, 4);
            // Only a 4-byte offset fits here, so the chunk has to start within the first 4 GB of
            // the file.
            this.writeValue(this.chunkOffset, 4);
            
            /* Back out the size value for this atom */
            this.finishAtom();
        } 
        catch (Exception e) 
        {
            Log.i("vid", "StcoAtomData exception");
        }
    }

    /**
     * Reads the offset of the first chunk.
     */
    public final void readChunkOffset()
    {
        int offset = this.atomStart;
        byte[] buffer = new byte[4];
        
        try
        {
            /* First offset is 16 bytes in */
            this.file.seek(offset+16);
            
            /* Read the offset as an int of four bytes */
            this.file.read(buffer, 0, 4);
            // Only the first entry is read, and any later chunk offsets are ignored. The cast to
            // int keeps the low 32 bits.
            this.chunkOffset = (int) ByteUtil.readInt(buffer);
        }
        catch (Exception e)
        {
            // On failure chunkOffset keeps its earlier value.
            Log.i("vid", "Exception: " + e);
        }
    }
    
}
