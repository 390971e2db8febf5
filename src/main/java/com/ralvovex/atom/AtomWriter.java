package com.ralvovex.atom;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base of the atoms. It holds the file, the atom's start offset and size,
 * and helpers that write big-endian values and count them into the atom size.
 */
public abstract class AtomWriter
{

    /**
     * The file the atom is read from or written to.
     */
    protected RandomAccessFile file;
    
    /**
     * Holds the size of the atom. While writing it counts the header and
     * the payload written so far.
     */
    protected int atomSize;
    
    /**
     * Offset of the atom's header in the file.
     */
    protected int atomStart;

    /**
     * Unused four-byte buffer.
     */
    private byte[] scratch = new byte[4];

    /**
     * Four-character type written into the header by finishAtom.
     */
    byte[] typeBytes = new byte[4];

    /**
     * Set by the constructors: true for atoms built for writing, false for atoms read from a file.
     */
    protected boolean forWriting;

    /**
     * Writes the atom at the current file position.
     */
    protected abstract void writeData();
    
    /**
     * Writes a single byte to the file.
     * 
     * @param value Byte to write to the file
     * @throws IOException if write errors occur
     */
    public final void writeByte(int value) throws IOException
    {
        // Every helper adds its bytes to atomSize, so the size written by finishAtom matches what
        // was actually written.
        this.atomSize++;
        this.file.write((byte) value);
    }
    
    /**
     * Writes a value into the file as a big endian value of the given
     * number of bytes.
     * 
     * @param value Integer to write to the file
     * @param size Number of bytes to write
     * @throws IOException If write errors occur
     */
    public final void writeValue(int value, int size) throws IOException
    {
        byte[] buffer = new byte[size];
        for (int i = 0; i < size; i++)
        {
            // This is big-endian, with the lowest byte last, and only the low size bytes are kept.
            // For example, writeValue(258, 2) writes 01 02, and writeValue(-1, 2) writes FF FF.
            buffer[size - i - 1] = (byte) ((value >> (i * 8)) & 255);
        }
        
        this.atomSize += size;
        this.file.write(buffer);
    }

    /**
     * Writes a four character code, padded with zeros when shorter.
     * 
     * @param fourCC Four character code
     * @throws IOException if write errors occur
     */
    public final void writeFourCC(String fourCC) throws IOException
    {
        byte[] buffer = new byte[4];
        
        // fourCC must have at most four characters, since a longer string runs past the buffer and
        // throws. Each char keeps only its low 8 bits.
        for (int i=0; i<fourCC.length(); i++)
        {
            buffer[i] = (byte)fourCC.charAt(i);
        }
        
        /* If needed, padd the buffer with zeros for shorter names */
        for (int i=fourCC.length(); i<4; i++)
        {
            buffer[i] = 0;
        }

        this.atomSize += 4;
        this.file.write(buffer);
    }

    /**
     * Writes a chunk of bytes to the file and adds the size to the atom.
     * 
     * @param buffer Array of data to write to the disk.
     * @param size Size of the array to write
     * @throws IOException some disk write error
     */
    public final void writeBytes(final byte[] buffer, final int size) throws IOException
    {
        /* Adjust the atom size and write the buffer */
        this.atomSize += size;
        this.file.write(buffer, 0, size);
    }

    /**
     * Sets the offset of the atom's header.
     * 
     * @param offset New offset to set as the atom starting point
     */
    public final void setAtomStart(int offset)
    {
        // This must point at the header's first byte, because finishAtom writes the size and type
        // there.
        this.atomStart = offset;
    }
    
    /** 
     * Writes a fixed point value: the value in the first half of the size
     * and zero in the second half.
     * @param value Value of the first half
     * @param size Total number of bytes
     * @throws IOException disk write error
     */
    public final void writePadded(final int value, final int size) throws IOException
    {
        // For example, writePadded(1, 4) writes 00 01 00 00, fixed-point 1.0 with 16 integer and
        // 16 fraction bits. writePadded(1, 2) writes 01 00, an 8.8 value.
        this.writeValue(value, size / 2);
        this.writeValue(0, size / 2);
    }
    
    /**
     * Writes a Pascal-style string into a 32 byte field: the length byte,
     * the characters and zero padding.
     * 
     * @param metaText String to write
     * @throws IOException disk write error
     */
    public final void writePascalString(String metaText) throws IOException
    {
        // For strings up to 31 characters the field is exactly 32 bytes: one length byte, the
        // characters, then zeros. For example, "Photo - JPEG" gives 1 + 12 + 19.
        int length = 32;
        if (metaText.length() >= length) {throw new IllegalArgumentException("String too long for PString of length " + length);}
        
        if (metaText.length() < 256) 
        {
            this.file.write(metaText.length());
        }
        
        for (int i = 0; i < metaText.length(); i++) 
        {
            this.file.write(metaText.charAt(i));
        }

        /* Pad the string with zeroes to the given length */
        for (int i = metaText.length() + 1; i < length; i++) 
        {
            // These writes go straight to the file and bypass the counting helpers, so the field
            // is added to atomSize once below.
            this.file.write(0);
        }

        /* Add the field length to the atom size */
        this.atomSize += length;
    }

    /**
     * Finishes the atom. This goes back to the atom's start, writes its size
     * and type, and seeks to the end of the atom.
     * 
     * @throws IOException - disk write error
     */
    public final void finishAtom() throws IOException
    {
        /* Finish off the atom by rolling back the output */
        this.file.seek(this.atomStart);
        
        /* Size and type */
        this.writeValue(this.atomSize, 4);
        // Before this call atomSize must already include the 8-byte header and all of the payload.
        // The two writes add 8 more, which is taken back below, so the seek lands at the atom's
        // end. For example, with a 20-byte payload it writes 28 and leaves the file at atomStart +
        // 28.
        this.writeBytes(this.typeBytes, 4);
        this.atomSize -= 8;
        /*Seek ahead so that the next atom can be written */
        this.file.seek(this.atomStart + this.atomSize);
    }
    
}
