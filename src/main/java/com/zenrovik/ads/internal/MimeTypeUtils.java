/*
 * Looks up a URL's file extension and the matching MIME type through Android's MimeTypeMap.
 */
package com.zenrovik.ads.internal;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {

    public static String getMimeType(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Returns null when the extension is empty or unknown.
        return mime.getMimeTypeFromExtension(extension);
    }

    public static String getFileExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
