/*
 * Shared parent for the leaf atom writers; it adds nothing to AtomWriter.
 */
package com.ralvovex.atom;

public abstract class BaseAtomData extends AtomWriter {

}
