package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.zenrovik.ads.internal.DiskCache;
import com.zenrovik.ads.internal.MimeTypeUtils;
import com.zenrovik.ads.internal.NetworkUtils;
import com.zenrovik.ads.internal.Preconditions;

import java.io.File;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a WebView's GET requests through OkHttp with a disk cache under the app's cache dir
 * (OkHttp's layout: MD5 hex of the URL, ".0" headers and ".1" body, as DiskCache reads it).
 * When the fetch fails the cached copy is served, if there is one; otherwise the WebView loads
 * the request itself.
 */
public class WebViewCacheInterceptor {
	private final File cacheDir;
	private final OkHttpClient client;

	WebViewCacheInterceptor(Builder builder) {
		cacheDir = builder.cacheDir;
		client = new OkHttpClient.Builder().cache(new Cache(cacheDir, builder.cacheSize)).build();
	}

	WebResourceResponse interceptRequest(WebResourceRequest request) {
		String url = request.getUrl().toString();
		// Anything other than a GET to an HTTP URL returns null, so the WebView handles it itself.
		if (!"GET".equalsIgnoreCase(request.getMethod()) || !Preconditions.isHttpUrl(url)) {
			return null;
		}
		try {
			// OkHttp adds and undoes gzip itself only when the caller sets no Accept-Encoding.
			Headers headers = Headers.of(request.getRequestHeaders()).newBuilder().removeAll("Accept-Encoding").build();
			Response response = client.newCall(new Request.Builder().url(url).headers(headers).build()).execute();
			// A non-2xx response is closed and not served, and the cached copy is not tried; the
			// WebView then loads the URL itself.
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			MediaType type = response.body().contentType();
			// The server's Content-Type wins. The URL extension is only a fallback and may give
			// null.
			String mimeType = type != null ? type.type() + "/" + type.subtype() : MimeTypeUtils.getMimeType(url);
			String encoding = type != null && type.charset() != null ? type.charset().name() : null;
			WebResourceResponse result = new WebResourceResponse(mimeType, encoding, response.body().byteStream());
			result.setResponseHeaders(NetworkUtils.flattenHeaders(response.headers().toMultimap()));
			return result;
		} catch (Throwable e) {
			InputStream cached = DiskCache.openCacheStream(cacheDir, url);
			return cached != null ? new WebResourceResponse(MimeTypeUtils.getMimeType(url), null, cached) : null;
		}
	}

	public static class Builder {
		final File cacheDir;
		/**
		 * 100 MiB: 100 × 1024 × 1024 = 104,857,600 bytes.
		 */
		final long cacheSize = 100L * 1024 * 1024;

		public Builder(Context context) {
			cacheDir = new File(context.getCacheDir(), "wudi_web_cache");
		}
	}
}
