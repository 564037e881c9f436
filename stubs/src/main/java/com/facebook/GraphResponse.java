// Stand-in for the Facebook SDK's com.facebook.GraphResponse: no error and a connection whose
// response code is 200 (nothing is connected).
package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GraphResponse {
    private final HttpURLConnection connection;

    GraphResponse() {
        try {
            connection = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
                { responseCode = 200; }

                @Override
                public void connect() {}

                @Override
                public void disconnect() {}

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public FacebookRequestError getError() {
        // Always null in this stub. The SDK gives the request's error when the request failed.
        return null;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
