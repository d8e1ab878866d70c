/*
 * A TypedInput that replays a body already copied into a byte buffer, taking its length and MIME
 * type from the original input. Each in() call returns a new stream from the start, so the body
 * can be read repeatedly.
 */
package com.uservoice.uservoicesdk.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.mime.TypedInput;

final class BackupTypedInput implements TypedInput {

	final TypedInput oldTypedInput;
	final ByteArrayOutputStream backup;

	BackupTypedInput(TypedInput old, ByteArrayOutputStream backup) {
		this.oldTypedInput = old;
		this.backup = backup;
	}

	@Override
	public InputStream in() throws IOException {
		return new ByteArrayInputStream(backup.toByteArray());
	}

	@Override
	public long length() {
		return oldTypedInput.length();
	}

	@Override
	public String mimeType() {
		return oldTypedInput.mimeType();
	}
}
