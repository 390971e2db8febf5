/*
 * Writes a tkhd track header with the same field layout for both track kinds; isVideo picks track
 * id 1, zero volume and the given width and height, or track id 2, volume 1 and zero width and
 * height. The caller passes the duration in milliseconds.
 */
package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;
import java.util.Date;

public final class TkhdAtomData extends BaseAtomData {

	private int duration;
	private int height;
	private int width;
	private boolean isVideo;
	private int timescale = 1000;

	public TkhdAtomData(RandomAccessFile f, int width, int height, int duration, boolean isVideo) {
		this.duration = 0;
		file = f;
		this.width = width;
		this.height = height;
		this.duration = duration;
		atomSize = 0;
		typeBytes = "tkhd".getBytes();
		forWriting = true;
		this.isVideo = isVideo;
	}

	@Override
	public final void writeData() {
		try {
			atomStart = (int) file.getFilePointer();
			file.seek(atomStart + 8);
			atomSize += 8;

			// Version 0 uses 4-byte creation time, modification time and duration, matching the
			// writeValue widths below.
			writeByte((byte) 0);

			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0xf);

			Date nowDate = new Date();
			// Seconds since 1904-01-01, as QuickTime counts them.
			long now = nowDate.getTime() / 1000 + 2082844800L;

			// The (int) cast keeps the low 32 bits, so a count above Integer.MAX_VALUE wraps
			// negative but keeps its unsigned bit pattern; the same value is written as both
			// creation and modification time.
			writeValue((int) now, 4);
			writeValue((int) now, 4);

			if (isVideo == true)
			{
				// The recorder builds one track of each kind, so the two ids written here never
				// collide in one movie.
				writeValue(1, 4); // should contain 1 for video
				writeValue(0, 4);
				writeValue(duration, 4);
				// 8 zero bytes of reserved space between the duration and the layer field.
				writeValue(0, 8);

				writeValue(0, 2); //layer
				writeValue(0, 2); //alternative group

				writePadded(0, 2); //volume
				writeValue(0, 2); // reserved

				writePadded(1, 4);	//   01 00 00 00 01 00 00 00 01 00 00 00 00 40 00 00 - matrix
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(1, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(	0x4000, 4);

				writePadded(width, 4);	// width, height
				writePadded(height, 4);
			}
			else
			{
				writeValue(2, 4); //track id
				writeValue(0, 4);
				writeValue(duration, 4);
				writeValue(0, 8);

				writeValue(0, 2); //layer
				writeValue(0, 2); //alternative group

				writePadded(1, 2); //volume
				writeValue(0, 2); // reserved

				writePadded(1, 4);	//   01 00 00 00 01 00 00 00 01 00 00 00 00 40 00 00 - matrix
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(1, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(0, 4);
				writePadded(	0x4000, 4);

				writePadded(0, 4);	// no width, no height
				writePadded(0, 4);
			}

			finishAtom();
		} catch (Exception e) {
			Log.i("vid", "MvhdAtomData exception");
		}
	}

}
