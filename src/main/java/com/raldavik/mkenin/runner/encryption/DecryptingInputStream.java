/*
 * Undoes a position-keyed XOR on each byte as it is read from the wrapped stream, tracking the
 * byte offset so the key slot matches each byte's place in the file. Skip, mark and reset move the
 * offset in step with the source, so bytes read after them still decode with the right slot. Bulk
 * reads inherited from InputStream go through read(), one byte at a time.
 */
package com.raldavik.mkenin.runner.encryption;

import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends InputStream {
	
	/**
	 * Count of bytes consumed from the source, whether read or skipped; XorCipher uses it to pick
	 * the key slot.
	 */
	private long position;
	private long markedPosition;
	private InputStream source;
	
	DecryptingInputStream(InputStream source) {
		this.source = source;
	}

	@Override
	public synchronized void mark(int readLimit) {
		source.mark(readLimit);
		// Saved so reset can restore it; otherwise bytes read again after reset would decode with
		// later key slots.
		markedPosition = position;
	}

	@Override
	public int read() throws IOException {
		int val = source.read();
		// End of stream (-1) is returned as is and does not advance the offset.
		if (val != -1) {
			val = XorCipher.xor(val, position);
			position++;
		}
		return val;
	}

	@Override
	public synchronized void reset() throws IOException {
		source.reset();
		position = markedPosition;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = source.skip(n);
		// Advances by the count the source actually skipped, which can be less than n.
		position += skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public boolean equals(Object obj) {
		return source.equals(obj);
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public String toString() {
		return source.toString();
	}
}
