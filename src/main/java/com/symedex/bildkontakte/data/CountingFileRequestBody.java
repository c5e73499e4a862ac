package com.symedex.bildkontakte.data;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

	private static final int SEGMENT_SIZE = 2048;

	public interface ProgressListener {
		void onProgress(long bytesWritten);
	}

	private final File file;
	private final ProgressListener listener;

	public CountingFileRequestBody(final File file, final ProgressListener listener) {
		this.file = file;
		this.listener = listener;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(file);
			long totalRead = 0;

			long read;
			// Reads at most SEGMENT_SIZE bytes per pass into the sink's buffer and flushes it, so
			// progress tracks actual writes. A 5000-byte file reports totals such as 2048, 4096
			// and 5000.
			while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
				totalRead += read;
				sink.flush();
				this.listener.onProgress(totalRead);
			}
		} finally {
			Util.closeQuietly(source);
		}
	}

	@Override
	public long contentLength() {
		return file.length();
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse("image/*");
	}

}
