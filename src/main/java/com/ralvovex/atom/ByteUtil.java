package com.ralvovex.atom;

/**
 * Reads the big-endian, unsigned numbers that the atom writers store.
 */
public final class ByteUtil
{
    /**
     * Four bytes, most significant first, as an unsigned value.
     */
    public static long readInt(byte[] buffer)
    {
        return ((long) (buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16)
                | ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
    }

    /**
     * Two bytes, most significant first, as an unsigned value.
     */
    public static long readShort(byte[] buffer)
    {
        return ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF);
    }
}
