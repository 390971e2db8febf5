package com.ralvovex.video.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralvovex.atom.ByteUtil;
import com.ralvovex.atom.ChunkOffsetAtom;
import com.ralvovex.atom.MaudAtomData;
import com.ralvovex.atom.MediaDataAtom;
import com.ralvovex.atom.MediaHeaderAtom;
import com.ralvovex.atom.SampleDescriptionAtom;
import com.ralvovex.atom.SampleSizeAtom;
import com.ralvovex.atom.TimeToSampleAtom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Single shared reader. parseFile finds the atoms of one movie file and keeps that file open.
 * getFrame and getFrameTime depend on the tables it finds, so use them only after status is 1.
 */
public final class VideoReader {
    
    
    public String filePath = "";
    private ChunkOffsetAtom chunkOffsets;
    private TimeToSampleAtom timeToSample;
    private SampleSizeAtom sampleSizes;
    private MediaDataAtom mediaData;
    /* Data of the maud atom */
    public MaudAtomData audioTrack;
    private NumberFormat timeFormat = new DecimalFormat();
    
    /* Size of the frame buffer */
    private int bufferSize = 0;

    /* Offsets and times cached for every 100th frame */
    private long[] offsetCache;
    private int[] timeCache;

    /* File offset of each frame that starts a chunk, 0 for a frame right after the one before */
    private long[] chunkStarts;

    /* Reusable buffer for the frame data */
    private byte[] frameBuffer;

    /* Video dimensions */
    private int width;
    private int height;
    
    /* Currently opened file */
    private RandomAccessFile file = null;
    
    /* Number of samples in the video */
    public int frameCount;
    
    /* Timescale from the mdhd atom of the second track */
    public int timescale;

    /* Timescale from the mdhd atom of the first track, the unit of its stts durations */
    private int frameTimescale;

    /* 0 idle, 1 parsed, 2 error */
    public int status = 0;

    /* Does this movie have a second track? */
    public boolean hasAudio = false;

    /* Single shared instance */
    private static VideoReader instance;
    
    private VideoReader()
    {
        // Minutes and seconds are padded to two digits, so 5 formats as "05" and a time reads like
        // 03:05.
        timeFormat.setMinimumIntegerDigits(2);
    }
    
    public static VideoReader getInstance()
    {
        if (instance == null)
        {
            instance = new VideoReader();
        }
        return instance;
    }

    /**
     * Loads a frame from the file into a bitmap. The chunk offsets and sample sizes
     * are used to find the frame's offset and the buffer size it needs.
     * 
     * @param frame The 0-based index of the frame to load
     * @return Bitmap object containing the decoded frame
     */
    public final Bitmap getFrame(int frame)
    {
        /* The sample size list gives the size of the frame */
        int frameSize = (Integer) this.sampleSizes.sampleSizes.get(frame);

        /* A frame cannot be negative or larger than the file that holds it */
        try
        {
            // This check runs before the buffer is sized, so a corrupt sample size cannot force an
            // allocation larger than the whole file.
            if (frameSize < 0 || frameSize > this.file.length())
            {
                return null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        
        /* If this is larger than the current buffer size, create a new buffer */
        if (frameSize > this.bufferSize)
        {
            // The buffer gets 20% headroom so that slightly larger later frames can reuse it. For
            // example, a 10000-byte frame gives a 12000-byte buffer. The long product keeps the
            // multiply from overflowing int before the clamp.
            this.bufferSize = (int) Math.min((long) frameSize * 120 / 100, Integer.MAX_VALUE);
            this.frameBuffer = new byte[this.bufferSize];
        }
        
        /* If the cache isn't there yet, build it - Just like the time build method */
        if (this.offsetCache == null)
        {
            /* Initialize the offset to the first byte of the first frame in the file */
            long offset = this.mediaData.getDataOffset();

            /* Length is frame count divided by cache frequency */
            this.offsetCache = new long[this.frameCount / 100 + 1];

            // This builds the cache in one pass over all sample sizes. Entry k holds the file
            // offset of frame k*100. For example, 250 frames give 3 entries, for frames 0, 100 and
            // 200.
            for (int i = 0; i < this.frameCount; i++)
            {
                /* A frame that starts a chunk is at the chunk's offset */
                if (this.chunkStarts[i] != 0)
                {
                    offset = this.chunkStarts[i];
                }

                /* Store an offset for every 100th frame */
                if (i % 100 == 0)
                {
                    this.offsetCache[i / 100] = offset;
                }
                offset += (Integer) this.sampleSizes.sampleSizes.get(i);
            }
        }

        /* Initialize the offset to the largest cached value below or equal to the frame */
        long offset = this.offsetCache[frame / 100];

        /* If the frame number is out of range, the cached offset is used as is */
        if (frame < this.frameCount)
        {
            /* Count up from the most recently cached frame to the frame we are looking for */
            for (int i = (frame / 100) * 100, cnt = i + (frame % 100);i < cnt; i++)
            {
                // At most 99 sizes are added here. For example, frame 250 starts from the cached
                // offset of frame 200 and adds the sizes of frames 200 to 249.
                offset += (Integer) this.sampleSizes.sampleSizes.get(i);
                if (this.chunkStarts[i + 1] != 0)
                {
                    offset = this.chunkStarts[i + 1];
                }
            }
        }
        
        /* Do the seek */
        try
        {
            // If the seek fails, the read below still runs from the current file position.
            this.file.seek(offset);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        /* Load the frame into the buffer */
        try
        {
            // The frame is read into the start of the shared buffer. Bytes past frameSize are left
            // over from earlier frames and are never passed to the decoder.
            this.file.readFully(this.frameBuffer, 0, frameSize);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.i("vid", "Exception loading frame");
            return null;
        }

        /* Decode the bitmap and return it */
        Bitmap bmap = BitmapFactory.decodeByteArray(this.frameBuffer, 0, frameSize);
        // The result is null when the bytes cannot be decoded as an image.
        return bmap;
    }
    
    /**
     * Sets the path that this video reader will refer to
     * 
     * @param path Absolute path to the video to read
     */
    public final void setFilePath(String path)
    {
        this.filePath = path;
        // Status 0 marks the new path as unparsed, so parseFile must run before frames or times
        // are read.
        this.status = 0;
    }

    /**
     * Returns a formatted string containing the time of a given frame. Formats
     * to minutes and seconds with leading zeroes.
     * 
     * @param frame 0-based index of the frame within the video to display
     * @return The time of the given frame as mm:ss
     */
    public final String formatFrameTime(int frame)
    {
        // ms
        int time = this.getFrameTime(frame);

        // The time is in milliseconds. For example, 125000 gives 2 minutes and 5 seconds, shown as
        // 02:05.
        int sec = (time / 1000) % 60;
        int min = (time / 1000) / 60;

        return this.timeFormat.format(min) + ":" + this.timeFormat.format(sec);
    }

    /**
     * Reads a file to locate its metadata atoms which will be used in playback views. 
     * The leaf atoms stts, stco, mdat, stsz, etc. of the first track contain the
     * information used in decoding the video, its mdhd the unit of its durations;
     * the mdhd of the second track gives the timescale.
     */
    public final void parseFile()
    {
        /* Make sure that we reset the audio flag */
        this.hasAudio = false;
        
        /* Reset the caches so that they are rebuilt for each open file */
        this.timeCache = null;
        // Both caches are built lazily only while null, so clearing them makes the next lookup
        // rebuild them from this file's tables.
        this.offsetCache = null;
        // The frame count stays 0 unless an stsz atom is found, and the final check then sets the
        // error status.
        this.frameCount = 0;
        // A file without these atoms must not keep the previous file's values.
        this.width = 0;
        this.height = 0;
        this.timeToSample = null;
        this.audioTrack = null;
        /* Entries of the first track's stco and stsc atoms, null without them */
        long[] chunkTable = null;
        long[] chunkRuns = null;
        // Durations are taken as milliseconds when the first track has no mdhd.
        this.frameTimescale = 1000;
        
        /* Any exception leaves the error status */
        try
        {
            /* The previous file is closed before the next one is opened */
            if (this.file != null)
            {
                this.file.close();
            }

            /* Open the file in read-only mode so that we can parse the metadata */
            this.file = new RandomAccessFile(this.filePath, "r");
            
            /* Scanning stops at the end of the file */
            int len = (int) this.file.length();
            /* Offset of the atom being read */
            int off = 0;
            
            /* Arrays that contain atom type information for the atom being read */
            byte[] atomSize = new byte[4];
            byte[] typeName = new byte[4];

            /* Number of trak atoms seen */
            int trackNum = 0;
            
            /* Loop through the file scanning atom identifiers */
            while (len > off)
            {
                /* Read the first four bytes as an int, this is the atom size */
                this.file.read(atomSize, 0, 4);
                long atomLong = ByteUtil.readInt(atomSize);
                int size = (int) atomLong;

                /* If zero or negative, probably not properly formed movie */
                if (size <= 0)
                {
                    // A size of zero or less would never move off forward, so the scan stops here
                    // with the error status instead of looping forever.
                    this.status = 2;
                    return;
                }

                /* Read the second four bytes as the atom type name */
                this.file.read(typeName, 0, 4);
                String typeStr = new String(typeName);
                
                /* Leaf atoms are read until the second track starts */
                if (trackNum < 2)
                {
                    /*
                     * The atom type decides which metadata to read. Container
                     * atoms are entered by advancing only past their 8-byte
                     * header (size and type) instead of the whole atom.
                     */
                    if (typeStr.equalsIgnoreCase("stts"))
                    {
                        // Each leaf reader seeks inside the file on its own. The seek to off at
                        // the bottom of the loop puts the scan back at the next atom afterwards.
                        this.timeToSample = new TimeToSampleAtom(this.file, off, size);
                        this.timeToSample.readEntries();
                    }
                    else if (typeStr.equalsIgnoreCase("stsz"))
                    {
                        this.sampleSizes = new SampleSizeAtom(this.file, off, size);
                        this.sampleSizes.readSampleSizes();
                        // The frame count comes from the stsz table. A later stsz inside the first
                        // track would replace it.
                        this.frameCount = this.sampleSizes.sampleSizes.size();
                    }
                    else if (typeStr.equalsIgnoreCase("mdat"))
                    {
                        this.mediaData = new MediaDataAtom(this.file, off, size);
                    }
                    else if (typeStr.equalsIgnoreCase("maud"))
                    {
                        this.audioTrack = new MaudAtomData(this.file, off, size);
                    }
                    else if (typeStr.equalsIgnoreCase("stco"))
                    {
                        this.chunkOffsets = new ChunkOffsetAtom(this.file, off, size);
                        this.chunkOffsets.readChunkOffset();
                        // ChunkOffsetAtom keeps the first offset only, and a track whose frames lie
                        // between other data has one chunk for each run of frames.
                        chunkTable = this.readTable(off, 1);
                    }
                    else if (typeStr.equalsIgnoreCase("stsc"))
                    {
                        chunkRuns = this.readTable(off, 3);
                    }
                    else if (typeStr.equalsIgnoreCase("mdhd"))
                    {
                        MediaHeaderAtom mdhd = new MediaHeaderAtom(this.file, off, size);
                        mdhd.readTimescale();
                        this.frameTimescale = mdhd.timescale;
                    }
                    else if (typeStr.equalsIgnoreCase("stsd"))
                    {
                        SampleDescriptionAtom sdesc = new SampleDescriptionAtom(this.file, off, size);
                        sdesc.readDimensions();
                        this.width = sdesc.width;
                        this.height = sdesc.height;
                    }
                    /* Container boxes that also need to be read through */
                    else if (typeStr.equalsIgnoreCase("moov")
                            || typeStr.equalsIgnoreCase("trak")
                            || typeStr.equalsIgnoreCase("mdia")
                            || typeStr.equalsIgnoreCase("edts")
                            || typeStr.equalsIgnoreCase("minf")
                            || typeStr.equalsIgnoreCase("stbl")
                            || typeStr.equalsIgnoreCase("dinf"))
                    {
                        size = 8;
                        if (typeStr.equalsIgnoreCase("trak"))
                        {
                            // The second trak header raises trackNum to 2. From then on only the
                            // branch below runs, and no atom is read into the first-track tables
                            // again.
                            trackNum++;
                        }
                    }
                }
                /* Read the second track for its timescale */
                else
                {
                    if (typeStr.equalsIgnoreCase("moov")
                            || typeStr.equalsIgnoreCase("trak")
                            || typeStr.equalsIgnoreCase("mdia"))
                    {
                        // Only the path down to mdhd is entered here. Other containers, such as
                        // minf, are skipped whole by their full size.
                        size = 8;
                    }
                    else if (typeStr.equalsIgnoreCase("mdhd"))
                    {
                        MediaHeaderAtom mdhd = new MediaHeaderAtom(this.file, off, size);
                        mdhd.readTimescale();
                        this.timescale = mdhd.timescale;
                    }
                }

                /* Increment the offset by the size, only 8 for a container box */
                off += size;

                /* Go to the new offset and read the next atom identifier */
                this.file.seek(off);
            }
            
            /* A second track means the movie has audio, played from the maud atom */
            if (trackNum == 2 && this.audioTrack != null)
            {
                // trackNum never rises above 2, because the branch above does not count trak
                // atoms. Two or more tracks therefore all count as having audio.
                this.hasAudio = true;
            }

            /*
             * Each stsc run (first chunk counted from 1, samples per chunk, description) holds
             * until the next run's first chunk. The first frame of each chunk gets its offset.
             */
            this.chunkStarts = new long[this.frameCount];
            for (int c = 0, run = 0, i = 0; chunkTable != null && chunkRuns != null && c < chunkTable.length && i < this.frameCount; c++)
            {
                if (run + 3 < chunkRuns.length && chunkRuns[run + 3] <= c + 1)
                {
                    run += 3;
                }
                this.chunkStarts[i] = chunkTable[c];
                i += (int) chunkRuns[run + 1];
            }

            /*
             * Without dimensions, frames or a timescale the file is considered an invalid
             * format. Otherwise the file is parsed and the frame buffer is reset.
             */
            if (this.width <= 0 || this.height <= 0 || this.frameCount == 0 || this.frameTimescale <= 0)
            {
                // The dimensions come from the first track's stsd. Without them, without
                // frames or without a timescale, the movie cannot be shown.
                this.status = 2;
            }
            else
            {
                this.status = 1;
                // Dropping the buffer makes the first getFrame on this file allocate a buffer
                // sized to its own frames.
                this.bufferSize = 0;
                this.frameBuffer = null;
            }
        }
        catch (Exception e)
        {
            // A missing file also lands here, since the RandomAccessFile constructor throws.
            this.status = 2;
        }
    }

    /**
     * Reads the entries of a table atom such as stco or stsc, width numbers to an entry.
     */
    private long[] readTable(int atomStart, int width) throws IOException
    {
        byte[] buffer = new byte[4];

        /* Count field is 12 bytes in */
        this.file.seek(atomStart + 12);
        this.file.read(buffer, 0, 4);
        long count = ByteUtil.readInt(buffer);

        /* The table cannot extend past the end of the file */
        if (count > (this.file.length() - (atomStart + 16L)) / (4 * width))
        {
            throw new IOException("Entry count " + count + " exceeds the file");
        }
        long[] table = new long[(int) count * width];
        for (int i = 0; i < table.length; i++)
        {
            this.file.read(buffer, 0, 4);
            table[i] = ByteUtil.readInt(buffer);
        }
        return table;
    }

    /**
     * Sums the sample durations before a given frame to figure out the time
     * at which it appears.
     * 
     * @param frame the 0-based index of the frame
     * @return time in milliseconds at which the frame should display
     */
    public final int getFrameTime(int frame)
    {
        /* If the cache isn't there yet, build it */
        if (this.timeCache == null)
        {
            /* One entry for every 100 frames */
            this.timeCache = new int[this.frameCount / 100 + 1]; 

            int total = 0;

            // Entry k holds the summed durations of the frames before frame k*100. For example,
            // entry 1 is the sum for frames 0 to 99.
            for (int i = 0; i < this.frameCount; i++)
            {
                /* Cache the time of every 100th frame */
                if (i % 100 == 0)
                {
                    this.timeCache[i / 100] = total;
                }

                // The durations are indexed by frame; readEntries keeps one duration per frame.
                total += (Integer) this.timeToSample.sampleDurations.get(i);
            }
        }

        /* Use the largest cached value less than or equal to the index */
        int total = this.timeCache[frame / 100];

        /* Count up from the most recently cached frame to the frame we are looking for */
        if (frame < this.frameCount)
        {
            /* This rounds back the frame number to the most recently cached frame */
            int start = (frame / 100) * 100;

            /* This is the ending location, the last frame to be counted before returning */
            int end = start + frame % 100;
            
            for (int i = start; i < end; i++)
            {
                // For example, frame 250 adds the durations of frames 200 to 249 to cached entry
                // 2.
                total += (Integer) this.timeToSample.sampleDurations.get(i);
            }
        }

        // The stts durations are in units of the track's timescale, turned here into milliseconds.
        return (int) (total * 1000L / this.frameTimescale);
    }
    
    /**
     * Sums the sample durations to figure out the video's duration.
     * 
     * @return human-readable time string with minutes and seconds padded by zeroes
     */
    public final String getDuration()
    {
        /* Total of the sample durations, in milliseconds */
        long duration = this.timeToSample.getTotalDuration() * 1000L / this.frameTimescale;

        /* Split into seconds and minutes */
        int sec = (int) ((duration / 1000) % 60);
        // Minutes are never split into hours. For example, 3723456 gives 62 minutes and 3 seconds,
        // shown as 62:03.
        int min = (int) ((duration / 1000) / 60);

        return this.timeFormat.format(min) + ":" + this.timeFormat.format(sec);
    }

}
