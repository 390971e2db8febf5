/*
 * Writes the sound track's smhd atom: 4 bytes of zero version and flags, then 4 more zero bytes.
 */
package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

//
// SoundMediaHeaderAtomData
//
public final class SmhdAtomData extends BaseAtomData {

	public SmhdAtomData(RandomAccessFile f) {
		file = f;
		atomSize = 0;
		typeBytes = "smhd".getBytes();
	}

	@Override
	public final void writeData() {
		try {
			// The start is the current file position, so the atom lands wherever the previous
			// write ended.
			atomStart = (int) file.getFilePointer();
			file.seek(atomStart + 8);
			atomSize += 8;

			writeByte((byte) 0);	//    00 00 00 00 - version and flags
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);

			writeValue(0, 4);

			finishAtom();
		} catch (Exception e) {
			Log.i("vid", "SmhdAtomData exception");
		}
	}
}
