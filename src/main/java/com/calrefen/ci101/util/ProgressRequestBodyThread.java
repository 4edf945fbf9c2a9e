/*
 * Wraps a RequestBody, passing on its content type and length. writeTo sends the body through a
 * counting sink that calls report on the writing thread, once for each whole percent. Subclasses
 * override report to change where reports go.
 */
package com.calrefen.ci101.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written, on the writing (background) thread.
 * Subclasses choose where the report is delivered through report().
 */
public class ProgressRequestBodyThread extends RequestBody {
    private final RequestBody body;
    private final HttpClientUtils.ProgressListener listener;

    public ProgressRequestBodyThread(RequestBody body, HttpClientUtils.ProgressListener listener) {
        this.body = body;
        this.listener = listener;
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
        // The length comes from the wrapped body. When it is unknown (-1), the percent stays 0,
        // done is never true, and only the first write is reported.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;
            int lastPercent = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are passed on first, so a report never counts bytes not yet handed to the
                // sink.
                super.write(source, byteCount);
                written += byteCount;
                boolean done = total > 0 && written >= total;
                // One report per percent, plus the final one.
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                if (percent != lastPercent || done) {
                    lastPercent = percent;
                    report(written, total, done);
                }
            }
        });
        body.writeTo(counting);
        // Pushes the last buffered bytes to the real sink; otherwise they could stay in the
        // wrapper's buffer.
        counting.flush();
    }

    protected void report(long written, long total, boolean done) {
        if (listener != null) {
            listener.onProgress(written, total, done);
        }
    }
}
