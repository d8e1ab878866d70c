/*
 * A TypedInput over a supplied stream, reporting a caller-given length and a fixed JSON UTF-8 MIME
 * type. in() returns that same stream every time, so it can be consumed once.
 */
package com.uservoice.uservoicesdk.cache;

import java.io.IOException;
import java.io.InputStream;

import retrofit.mime.TypedInput;

final class SizedTypedInput implements TypedInput {

	final int length;
	final InputStream inputStream;

	SizedTypedInput(int length, InputStream inputStream) {
		this.length = length;
		this.inputStream = inputStream;
	}

	@Override
	public InputStream in() throws IOException {
		return inputStream;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public String mimeType() {
		return "application/json; charset=utf-8";
	}
}
