/*
 * Builds the Retrofit services the SDK talks through and signs its backend requests. getService
 * gives a client whose CommonInterceptor adds shared parameters and a sign value to GET queries
 * and form POSTs. getClickedUri and getInterClickedUri run the same signing to produce jump links
 * that are opened outside Retrofit. getDownloadService gives a per-file client that writes the
 * expected total length and the bytes read so far into the CacheItem it was built for.
 */
package com.zenrovik.ads.internal.core;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiAdConfigs;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.RandomString;
import com.zenrovik.ads.data.converter.ApiConverterFactory;
import com.zenrovik.ads.loader.FileDownloader;
import com.zenrovik.ads.loader.IdProvider;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.sdk.HashUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;

class ApiManager {
	private static final String BASE_URL = "https://sdk-backend.example/api/";
	/**
	 * The key is sent as a query or form field, while the secret name and value only go into the
	 * string that is hashed and are never added to a request.
	 */
	private static final String APP_KEY_NAME = "AccessKey";
	private static final String APP_SECRET_NAME = "AccessSecret";

	private ApiManager() {
	}

	/**
	 * The nested holder class is loaded on the first call, so the single instance is created
	 * lazily, and class initialization serializes concurrent first calls.
	 */
	static ApiManager getInstance() {
		return Holder.sInstance;
	}

	private static final class Holder {
		private static final ApiManager sInstance = new ApiManager();
	}

	/**
	 * Builds a new client and service on every call, reading the app key and secret at that
	 * moment, so a service kept by a caller keeps the credentials it was built with.
	 */
	ApiService getService() {
		final String key = WudiAd.getAppKey();
		final String secret = WudiAd.getAppSecret();

		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new CommonInterceptor(key, secret))
				.build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.client(client)
				.addConverterFactory(new ApiConverterFactory())
				.build();

		return retrofit.create(ApiService.class);
	}

	/**
	 * The base URL is the identifier cut just after its last slash, which keeps the trailing slash
	 * Retrofit requires; the download call then supplies the file name as the relative path. For
	 * example, an identifier ending in /media/clip.mp4 gets a base ending in /media/. An
	 * identifier with no slash gives an empty base URL, which Retrofit rejects. No converter
	 * factory is set, so only raw ResponseBody results work here, and callbacks run on
	 * FileDownloader.EXECUTOR.
	 */
	ApiService getDownloadService(CacheItem item) {
		String url = item.getIdentifier();
		String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);

		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new DownloadInterceptor(item))
				.addNetworkInterceptor(new RecordLengthInterceptor(item))
				.build();

		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.callbackExecutor(FileDownloader.EXECUTOR)
				.build()
				.create(ApiService.class);
	}

	/**
	 * Returns a signed link to the app store jump endpoint, built by the same getSignUrl as signed
	 * GET calls. A null id becomes the text null, and null is returned when signing throws.
	 */
	Uri getClickedUri(String sub_task_id, String country) {
		final String key = WudiAd.getAppKey();
		final String secret = WudiAd.getAppSecret();
		HttpUrl httpUrl = HttpUrl.parse(BASE_URL);
		if (httpUrl != null) {
			httpUrl = httpUrl.newBuilder()
					.addPathSegments(ApiService.CLICKED_URL)
					.addQueryParameter("country", country)
					.addQueryParameter("sub_task_id", String.valueOf(sub_task_id))
					.build();
			try {
				return Uri.parse(new CommonInterceptor(key, secret).getSignUrl(httpUrl).uri().toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same as getClickedUri for the interstitial jump endpoint, but signed with the key and secret
	 * passed in rather than those read from WudiAd.
	 */
	Uri getInterClickedUri(String appKey, String appSecret, String sub_task_id, String country) {
		HttpUrl httpUrl = HttpUrl.parse(BASE_URL);
		if (httpUrl != null) {
			httpUrl = httpUrl.newBuilder()
					.addPathSegments(ApiService.INTERSTITIAL_CLICKED_URL)
					.addQueryParameter("country", country)
					.addQueryParameter("sub_task_id", String.valueOf(sub_task_id))
					.build();
			try {
				return Uri.parse(new CommonInterceptor(appKey, appSecret).getSignUrl(httpUrl).uri().toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Registered as a network interceptor, so it sets the item's length from each network response
	 * before the wrapped body is read.
	 */
	static class RecordLengthInterceptor implements Interceptor {
		private final CacheItem mItem;

		RecordLengthInterceptor(CacheItem item) {
			mItem = item;
		}

		@Override
		public Response intercept(@NotNull Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);
			ResponseBody body = response.body();
			if (body != null) {
				// This network interceptor sees the raw body for the current request only. The
				// total length is the remaining bytes plus what was already saved, so a resumed
				// download records the full size. An unknown length (-1) stays -1.
				long length = body.contentLength();
				mItem.setContentLength(length == -1 ? -1 : length + mItem.getProgress());
				mItem.reset();
			}
			return response;
		}
	}

	/**
	 * Replaces the response body with a DownloadResponseBody, so every byte the caller reads is
	 * added to the item's progress; status and headers are kept.
	 */
	static class DownloadInterceptor implements Interceptor {
		private final CacheItem mItem;

		DownloadInterceptor(CacheItem item) {
			mItem = item;
		}

		@Override
		public Response intercept(@NotNull Chain chain) throws IOException {
			Request request = chain.request();
			Response originalResponse = chain.proceed(request);
			return originalResponse.newBuilder()
					.body(new DownloadResponseBody(originalResponse.body(), mItem))
					.build();
		}
	}

	static class DownloadResponseBody extends ResponseBody {
		private final ResponseBody mResponseBody;
		private final CacheItem mItem;
		private BufferedSource mBufferedSource;

		DownloadResponseBody(ResponseBody responseBody, CacheItem item) {
			mResponseBody = responseBody;
			mItem = item;
		}

		@Override
		public long contentLength() {
			return mResponseBody.contentLength();
		}

		@Nullable
		@Override
		public MediaType contentType() {
			return mResponseBody.contentType();
		}

		@NotNull
		@Override
		public BufferedSource source() {
			// Created once and cached, so repeated source() calls share one buffer and each byte
			// passes through the counting read only once.
			if (mBufferedSource == null) {
				mBufferedSource = Okio.buffer(source(mResponseBody.source()));
			}
			return mBufferedSource;
		}

		Source source(Source source) {
			return new ForwardingSource(source) {
				@Override
				public long read(@NotNull Buffer sink, long byteCount) throws IOException {
					// Adds each read to the stored progress, and end of stream (-1) adds nothing.
					// For example, progress 4096 plus a read of 8192 bytes leaves 12288.
					long bytesReaded = super.read(sink, byteCount);
					if (bytesReaded != -1) {
						long current = mItem.getProgress();
						mItem.setProgress(current + bytesReaded);
						mItem.reset();
					}
					return bytesReaded;
				}
			};
		}
	}

	private static class CommonInterceptor implements Interceptor, Comparator<String> {
		private final String appKey;
		private final String appSecret;

		CommonInterceptor(String appKey, String appSecret) {
			this.appKey = appKey;
			this.appSecret = appSecret;
		}

		/**
		 * Adds the common parameters, then collects the names, sorts them, joins the pairs,
		 * URL-encodes the result as UTF-8 and hashes it with HashUtils. The upper-cased hash is
		 * appended as sign.
		 */
		private HttpUrl getSignUrl(HttpUrl httpUrl) throws Throwable {
			/* public params */
			final String platform = "android";
			final String idfa = IdProvider.IdProviderHolder.getId();
			final String bundle_id = WudiAd.getPackageName();
			final int app_version = AdUtils.getAppVersion();
			final int sdk_version = WudiAdConfigs.SDK_VERSION_CODE;

			final String nonce = RandomString.randomString();

			// add common parameters
			httpUrl = httpUrl.newBuilder()
					.addQueryParameter("platform", platform)
					.addQueryParameter("idfa", idfa)
					.addQueryParameter("bundle_id", bundle_id)
					.addQueryParameter("app_version", String.valueOf(app_version))
					.addQueryParameter("sdk_version", String.valueOf(sdk_version))
					.addQueryParameter(APP_KEY_NAME, appKey)
					.addQueryParameter("nonce", nonce)
					.build();

			// queryParameterNames is a set, so a name repeated in the URL is listed once, and
			// queryParameter later returns its first value.
			ArrayList<String> parameters = new ArrayList<>(httpUrl.queryParameterNames());
			// add appSecret
			parameters.add(APP_SECRET_NAME);
			// do not do md5 task of device_info
			parameters.remove("device_info");
			// ua is kept out of the hashed string in the same way, but it stays in the request.
			parameters.remove("ua");

			// sort all
			Collections.sort(parameters, this);

			StringBuilder builder = new StringBuilder();
			// The & separator is chosen by position in the sorted list, giving for example
			// AccessKey=k&app_version=3&bundle_id=... A query name that has no value is skipped.
			for (int i = 0, length = parameters.size(); i < length; i++) {
				String key = parameters.get(i);
				String value;
				if (TextUtils.equals(key, APP_SECRET_NAME)) {
					builder.append(key).append("=").append(appSecret);
				} else {
					value = httpUrl.queryParameter(key);
					if (value == null) {
						continue;
					}
					builder.append(key).append("=").append(value);
				}
				if (i != (length - 1)) {
					builder.append("&");
				}
			}

			// Because the whole joined string is encoded, the hash covers %3D and %26 rather than
			// = and &; any change to encoding or order changes every sign.
			String encoded = URLEncoder.encode(builder.toString(), "UTF-8");
			String sign = HashUtils.hash(encoded).toUpperCase();
			return httpUrl.newBuilder()
					.addQueryParameter("sign", sign)
					.build();
		}

		/**
		 * Form version of getSignUrl. It copies the original fields in encoded form and appends
		 * the same common parameters. It then hashes the decoded names and values by the same
		 * rules and returns everything plus sign in a new body.
		 */
		private FormBody postSignBody(FormBody formBody) throws Throwable {
			FormBody.Builder builder = new FormBody.Builder();
			// copy the original fields
			for (int i = 0; i < formBody.size(); i++) {
				builder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
			}
			/* public params */
			final String platform = "android";
			final String idfa = IdProvider.IdProviderHolder.getId();
			final String bundle_id = WudiAd.getPackageName();
			final int app_version = AdUtils.getAppVersion();
			final int sdk_version = WudiAdConfigs.SDK_VERSION_CODE;

			final String nonce = RandomString.randomString();

			// add common parameters

			builder.add("platform", platform);
			builder.add("idfa", idfa);
			builder.add("bundle_id", bundle_id);
			builder.add("app_version", String.valueOf(app_version));
			builder.add("sdk_version", String.valueOf(sdk_version));
			builder.add(APP_KEY_NAME, appKey);
			builder.add("nonce", nonce);

			formBody = builder.build();
			ArrayList<String> names = new ArrayList<>();
			Map<String, String> values = new HashMap<>();
			// A field name that appears twice is listed twice, but both entries hash the later
			// value stored in the map.
			for (int i = 0; i < formBody.size(); i++) {
				String key = formBody.name(i);
				values.put(key, formBody.value(i));
				names.add(key);
			}

			// add appSecret
			names.add(APP_SECRET_NAME);
			// do not do md5 task of device_info
			names.remove("device_info");
			names.remove("ua");

			// sort all
			Collections.sort(names, this);

			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0, length = names.size(); i < length; i++) {
				String key = names.get(i);
				String value;
				if (TextUtils.equals(key, APP_SECRET_NAME)) {
					stringBuilder.append(key).append("=").append(appSecret);
				} else {
					value = values.get(key);
					if (value == null) {
						continue;
					}
					stringBuilder.append(key).append("=").append(value);
				}
				if (i != (length - 1)) {
					stringBuilder.append("&");
				}
			}

			String encoded = URLEncoder.encode(stringBuilder.toString(), "UTF-8");
			String sign = HashUtils.hash(encoded).toUpperCase();
			return builder.add("sign", sign).build();
		}

		/**
		 * Only GET queries and FormBody POSTs are signed; other methods and other POST bodies go
		 * out unchanged. If signing throws, the error is logged and the unsigned request is sent.
		 */
		@Override
		public Response intercept(@NotNull Chain chain) throws IOException {
			Request request = chain.request();
			String method = request.method();
			if ("GET".equalsIgnoreCase(method)) {
				try {
					HttpUrl httpUrl = getSignUrl(request.url());
					request = request.newBuilder()
							.url(httpUrl)
							.build();
				} catch (Throwable e) {
					Log.printStackTrace(e);
				}
			} else if ("POST".equalsIgnoreCase(method)) {
				RequestBody body = request.body();
				if (body instanceof FormBody) {
					try {
						FormBody formBody = postSignBody((FormBody) body);
						request = request.newBuilder()
								.post(formBody)
								.build();
					} catch (Throwable e) {
						Log.printStackTrace(e);
					}
				}
			}
			return chain.proceed(request);
		}

		/**
		 * Orders names by UTF-16 char values, putting a name that is a prefix of another first.
		 * For example, AccessKey sorts before app_version because 'A' (65) is below 'a' (97), and
		 * nonce sorts before nonce_x. If comparing throws, as with a null name, it logs and treats
		 * the two as equal.
		 */
		@Override
		public int compare(String s1, String s2) {
			int r = 1;
			try {
				int length = Math.min(s1.length(), s2.length());
				for (int i = 0; i < length; i++) {
					char a = s1.charAt(i);
					char b = s2.charAt(i);
					if (a < b) {
						return -1;
					} else if (a > b) {
						return 1;
					}
				}
				if (s1.length() > length) {
					return 1;
				} else if (s2.length() > length) {
					return -1;
				}
				return 0;
			} catch (Throwable e) {
				Log.printStackTrace(e);
				r = 0;
			}
			return r;
		}
	}
}
