package com.zenrovik.ads.util;

import com.zenrovik.ads.internal.Log;

import java.io.File;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class ResponseWriter {

    /**
     * Streams the body into the file, replacing it; true when every byte was written.
     */
    public static boolean writeBody(ResponseBody body, File file) {
        // Both the body and the file sink are closed on every path. A failure midway can leave a
        // partial file, and the caller only sees false.
        try (ResponseBody source = body; BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source.source());
            return true;
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return false;
        }
    }
}
