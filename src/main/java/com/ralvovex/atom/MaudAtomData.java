/*
 * Holds the maud atom that carries the recording's raw PCM; the recorder writes the sound bytes
 * after the header itself, and writeData only finishes the atom.
 */
package com.ralvovex.atom;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class MaudAtomData extends BaseAtomData {

	public MaudAtomData(RandomAccessFile f) {
		file = f;
		// The header is counted here because writeData adds nothing for it.
		atomSize = 8;
		typeBytes = "maud".getBytes();
		forWriting = true;
	}

	public MaudAtomData(RandomAccessFile f, int start, int size) {
		file = f;
		atomStart = start;
		atomSize = size;
		forWriting = false;
	}

	@Override
	public final void writeData() {
		try {
			finishAtom();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final int getDataStart() {
		return atomStart + 8;
	}

	/**
	 * E.g. an atomSize of 4008 gives 4000 data bytes, starting at atomStart + 8.
	 */
	public final int getDataSize() {
		return atomSize - 8;
	}
}
