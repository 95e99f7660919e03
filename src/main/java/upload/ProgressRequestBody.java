/*
 * Takes the content type and length from the wrapped body, and counts bytes only as they pass
 * through a sink wrapped around the one OkHttp hands to writeTo.
 */
package upload;

import android.os.Message;

import java.io.IOException;

import app.handler.MessageHandler;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and, while it is written, posts a ProgressEvent (message 1) for every block
 * to a MessageHandler on the main looper, which passes it on to the callback's screen.
 */
public final class ProgressRequestBody extends RequestBody {
	public final RequestBody body;
	public final UploadCallback callback;
	public final MessageHandler handler;

	public ProgressRequestBody(RequestBody body, UploadCallback callback) {
		this.body = body;
		this.callback = callback;
		this.handler = new MessageHandler(this);
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Read once, before writing. A wrapped body that reports -1 for an unknown length makes
		// every event carry -1 as its total.
		final long total = contentLength();
		ForwardingSink counting = new ForwardingSink(sink) {
			// Each writeTo call gets its own counter, so a repeated write starts again from zero.
			long done = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// Counted only after the delegate write succeeds, so a failing write posts no
				// event. A 10000-byte body written as 6000 and then 4000 bytes posts (6000, 10000)
				// and then (10000, 10000).
				done += byteCount;
				// obtain reuses a pooled Message. Each message gets a fresh ProgressEvent because
				// the handler reads it later, on another thread.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = new ProgressEvent(done, total);
				handler.sendMessage(msg);
			}
		};
		BufferedSink buffered = Okio.buffer(counting);
		body.writeTo(buffered);
		// Without this flush, bytes still held in the buffer would never reach the counting sink
		// or the network, and the last event would not be posted.
		buffered.flush();
	}
}
