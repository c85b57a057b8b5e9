/*
 * Pairs a response body stream with its charset. It never closes the stream, so whoever reads it
 * must.
 */
package unnamed;

import java.io.InputStream;

/**
 * HTTP应答：body stream and the charset named by Content-Type.
 */
public final class HttpResponse {
	private InputStream inputStream;
	private String charset;

	HttpResponse(InputStream inputStream, String charset) {
		this.inputStream = inputStream;
		// Null when Content-Type named no charset, leaving the choice of default to the reader.
		this.charset = charset;
	}

	public final InputStream getInputStream() {
		return inputStream;
	}

	public final String getCharset() {
		return charset;
	}
}
