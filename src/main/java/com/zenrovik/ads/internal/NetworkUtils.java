/*
 * Helpers for URLs, HTTP headers and connectivity: they cut a URL down to its scheme, host and
 * port, merge each multi-valued header into one string, and check for a connected active network.
 */
package com.zenrovik.ads.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    public static String getBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            URL url1 = new URL(url);
            int port = url1.getPort();
            return url1.getProtocol() + "://" + url1.getHost()
                    + (port != -1 ? ":" + port : "");
        } catch (Throwable ignore) {
            // A string that java.net.URL cannot parse, such as one with an unknown scheme, is
            // returned unchanged.
            return url;
        }
    }

    /**
     * Squash multiple values for the same HTTP header into one String split by ;
     * @param multiValueHeaders The more than one values for the same HTTP header
     * @return a map where the key/value pairs for each entry represent an http header and value.
     */
    public static Map<String, String> flattenHeaders(Map<String, List<String>> multiValueHeaders) {
        StringBuilder flattenedHeaderValueBuilder = new StringBuilder();
        Map<String, String> flattenedHeaders = new HashMap<>();

        for (Map.Entry<String, List<String>> entry : multiValueHeaders.entrySet()) {
            List<String> listOfValues = entry.getValue();

            // One builder is reused for every entry, so it is cleared before each header.
            flattenedHeaderValueBuilder.delete(0, flattenedHeaderValueBuilder.length());
            if (listOfValues != null && listOfValues.size() > 0) {
                for (String nextMultiValue : listOfValues) {
                    flattenedHeaderValueBuilder.append(nextMultiValue);
                    flattenedHeaderValueBuilder.append(";");
                }
            }
            // For example, ["a","b"] builds "a;b;" and then loses the trailing ';' to give "a;b".
            // A null or empty list gives "".
            if (flattenedHeaderValueBuilder.length() > 0) {
                flattenedHeaderValueBuilder.deleteCharAt(flattenedHeaderValueBuilder.length() - 1);//remove last ';' character
            }

            // HashMap accepts a null key, so an entry with a null header name is kept as it is.
            flattenedHeaders.put(entry.getKey(), flattenedHeaderValueBuilder.toString());
        }

        return flattenedHeaders;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
