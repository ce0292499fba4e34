package com.raldavik.mkenin.runner.encryption;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class EncryptedFileHandle extends FileHandle {
	private FileHandle delegate;
	
	/**
	 * Wraps another handle; every query goes to it and only the read stream is decoded.
	 */
	public EncryptedFileHandle(FileHandle delegate) {
		this.delegate = delegate;
	}

	@Override
	public FileHandle a(String name) {
		return delegate.child(name);
	}

	@Override
	public boolean c() {
		return delegate.exists();
	}

	@Override
	public String d() {
		return delegate.extension();
	}

	@Override
	public File e() {
		return delegate.file();
	}

	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}

	@Override
	public long f() {
		return delegate.length();
	}

	@Override
	public void g() {
		delegate.mkdirs();
	}

	@Override
	public String h() {
		return delegate.name();
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String i() {
		return delegate.nameWithoutExtension();
	}

	@Override
	public FileHandle j() {
		return delegate.parent();
	}

	@Override
	public String k() {
		return delegate.path();
	}

	@Override
	public InputStream l() {
		// Each byte is decoded as it is read, so callers of the delegate's read path get plaintext
		// without buffering the whole file.
		return new DecryptingInputStream(delegate.read());
	}

	@Override
	public Files.FileType q() {
		return delegate.type();
	}

	@Override
	public OutputStream r(boolean append) {
		// writing is not supported
		return null;
	}

	@Override
	public String toString() {
		return delegate.toString();
	}
}
