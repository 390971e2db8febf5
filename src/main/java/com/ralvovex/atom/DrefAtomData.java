/*
 * Writes a dref atom at the current file position: zero version and flags, an entry count of 1,
 * then a single 12-byte entry of type alis.
 */
package com.ralvovex.atom;

import android.util.Log;

import java.io.RandomAccessFile;

public final class DrefAtomData extends BaseAtomData {
	
	public DrefAtomData(RandomAccessFile f) {
		file = f;
		atomSize = 0;
		typeBytes = "dref".getBytes();
	}

	@Override
	public final void writeData() {
		try {
			atomStart = (int) file.getFilePointer();
			file.seek(atomStart + 8);
			atomSize += 8;

			writeByte((byte) 0);	//    00 00 00 00 - version and flags
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);

			writeValue(1,4);
			// 12 counts this 4-byte size field, the 4-byte alis type and the four flag bytes after
			// it.
			writeValue(0x0c, 4);

			writeFourCC("alis");
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 1);

			finishAtom();
		} catch (Exception e) {
			Log.i("vid", "DrefAtomData exception");
		}
	}
}
