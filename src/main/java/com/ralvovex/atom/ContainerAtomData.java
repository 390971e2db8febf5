/*
 * Writes a named atom whose body is its children, written one after another in the order they were
 * added, after an 8-byte gap at the atom's start; each child's atomSize is summed in before
 * finishAtom runs.
 */
package com.ralvovex.atom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

//
// Atom Container
//
public final class ContainerAtomData extends AtomWriter {

	private LinkedList children = new LinkedList();

	public ContainerAtomData(RandomAccessFile f, String name) {
		typeBytes = name.getBytes();
		file = f;
	}

	@Override
	public final void writeData() {
		try {
			atomStart = (int) file.getFilePointer();
			file.seek(atomStart + 8);
			atomSize += 8;
		} catch (Exception ex) {
		}

		for (int i = 0; i < children.size(); i++) {
			((AtomWriter) children.get(i)).writeData();
			// atomSize is only added to, never reset, so each container instance is written once.
			atomSize += ((AtomWriter) children.get(i)).atomSize;
		}

		try {
			finishAtom();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void addChild(AtomWriter aw) {
		children.add(aw);
	}
}
