/*
 * Opens the cached response body for a URL from a directory where each entry is a pair of files
 * named after the URL's hash, a header file and a body file. The body is gunzipped on the fly when
 * the header file declares gzip encoding.
 */
package com.zenrovik.ads.internal;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

import okio.BufferedSource;
import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class DiskCache {
    public static final int HEADER_INDEX = 0;
    public static final int BODY_INDEX = 1;

    public static InputStream openCacheStream(File cacheDir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The key is the lowercase hex MD5 of the URL's UTF-8 bytes, so the body file is "<key>.1"
        // and the header file is "<key>.0".
        String disDiskCacheKey = ByteString.encodeUtf8(url).md5().hex();
        File cacheBody = new File(cacheDir.getAbsolutePath(), disDiskCacheKey + "." + BODY_INDEX);
        File cacheHeader = new File(cacheDir.getAbsolutePath(), disDiskCacheKey + "." + HEADER_INDEX);

        // Both files must exist; if only one is present the call returns null rather than a
        // partial entry.
        if (!cacheHeader.exists() || !cacheBody.exists()) {
            return null;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(cacheHeader), 1024);
            boolean isGzip = false;
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // This is a plain, case-sensitive substring test, and any single line holding
                    // both words counts as gzip.
                    if (line.contains("Content-Encoding") && line.contains("gzip")) {
                        isGzip = true;
                        break;
                    }
                }
            } finally {
                reader.close();
            }

            // The caller owns the returned stream and must close it.
            InputStream inputStream = new FileInputStream(cacheBody);
            if (isGzip) {
                // The gzip stream wraps the file stream, so closing it closes the file.
                Source source = Okio.source(inputStream);
                GzipSource gzipSource = new GzipSource(source);
                BufferedSource bufferedSource = Okio.buffer(gzipSource);
                inputStream = bufferedSource.inputStream();
            }

            return inputStream;
        } catch (Throwable ignore) {
        }

        // Any I/O or decoding failure ends here, giving the same null as a cache miss.
        return null;
    }
}
