/*
 * Okio source wrapper that, on each read, adds the bytes read to the task held by its
 * ProgressResponseBody.
 */
package com.zenrovik.ads.loader;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the bytes read into the task, using its progress field as the running byte total.
 */
public class ProgressSource extends ForwardingSource {

    private final ApiClient.ProgressResponseBody body;

    public ProgressSource(ApiClient.ProgressResponseBody body, Source source) {
        super(source);
        this.body = body;
    }

    @Override
    public long read(@NotNull Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A result of -1 marks end of stream and leaves progress untouched; a 300-byte read at
        // progress 700 stores 1000, on the same scale as the resumed content length.
        if (bytesRead != -1) {
            long length = ApiClient.ProgressResponseBody.getTask(body).getProgress() + bytesRead;
            ApiClient.ProgressResponseBody.getTask(body).setProgress(length);
            ApiClient.ProgressResponseBody.getTask(body).reset();
        }
        return bytesRead;
    }
}
