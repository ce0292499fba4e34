/*
 * A libGDX FileHandle that forwards name, path, type, size and existence queries to a wrapped
 * handle, but returns a decrypting stream from read(), so code that loads through read() gets
 * decoded bytes. child and parent return the wrapped handle's own handles, so files reached
 * through them are not wrapped and read undecoded.
 */
package com.raldavik.mkenin.runner.encryption;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class EncryptedFileHandle extends FileHandle {
	/**
	 * The underlying handle; every overridden query except read and write is answered by it.
	 */
	private FileHandle delegate;
	
	public EncryptedFileHandle(FileHandle delegate) {
		this.delegate = delegate;
	}

	@Override
	public FileHandle child(String name) {
		return delegate.child(name);
	}

	@Override
	public boolean exists() {
		return delegate.exists();
	}

	@Override
	public String extension() {
		return delegate.extension();
	}

	@Override
	public File file() {
		return delegate.file();
	}

	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}

	@Override
	public long length() {
		// The XOR changes no byte counts, so the stored length is also the decoded length.
		return delegate.length();
	}

	@Override
	public void mkdirs() {
		delegate.mkdirs();
	}

	@Override
	public String name() {
		return delegate.name();
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String nameWithoutExtension() {
		return delegate.nameWithoutExtension();
	}

	@Override
	public FileHandle parent() {
		return delegate.parent();
	}

	@Override
	public String path() {
		return delegate.path();
	}

	@Override
	public InputStream read() {
		// Each call opens a new source stream, so its offset starts at zero and the first byte
		// uses key slot 0.
		return new DecryptingInputStream(delegate.read());
	}

	@Override
	public Files.FileType type() {
		return delegate.type();
	}

	@Override
	public OutputStream write(boolean append) {
		// writing is not supported
		return null;
	}

	@Override
	public String toString() {
		return delegate.toString();
	}
}
