/*
 * Shared base for an ad type: it fetches the ad list with a Retrofit call, schedules retries on a
 * main-thread Handler, passes downloads to FileDownloader and routes clicks. load enqueues the
 * call from newCall, and the subclass's onResponse returns the delay before MSG_RELOAD loads
 * again. Errors retry after REQUEST_INTERVAL. The Handler is also given to FileDownloader, and
 * MSG_CACHE_READY messages on it lead to onDownloadSuccess with the underlying MediaInfo.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.loader.FileDownloader;
import com.zenrovik.ads.loader.MessageCodes;
import com.zenrovik.ads.loader.ResourceManager;
import com.zenrovik.ads.model.ApkEntry;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.MediaInfo;
import com.zenrovik.ads.model.RetryCacheItem;
import com.zenrovik.ads.sdk.ApkDownloader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseAdvertising<T> implements Advertising, Handler.Callback, Callback<T> {
	private static final String TAG = "BaseAdvertising";
	private boolean loading;
	protected final Handler mHandler;
	protected final AdReportApi mAdReportApi;
	static final long REQUEST_INTERVAL = 60_000;
	static final long NO_DATA_REQUEST_INTERVAL = 120_000;
	static final long MAX_RESPONSE_CODE = 10000L;

	public BaseAdvertising(AdReportApi adReportApi) {
		mHandler = new Handler(Looper.getMainLooper(), this);
		mAdReportApi = adReportApi;
	}

	@Override
	public void load() {
		loading = true;
		Call<T> call = newCall();
		// A null call from newCall skips the request and schedules no retry; a call that already
		// ran or was canceled is not reused.
		if (call != null && !call.isExecuted() && !call.isCanceled()) {
			call.enqueue(this);
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	/**
	 * This is the path MSG_RELOAD takes; it clears loading, and load then sets it again.
	 */
	public void loadInternal() {
		loading = false;
		load();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MessageCodes.MSG_RELOAD:
				loadInternal();
				return true;
			case MessageCodes.MSG_START_DOWNLOAD:
				if (msg.obj instanceof CacheItem) {
					download((CacheItem) msg.obj);
				}
				break;
			case MessageCodes.MSG_CACHE_READY:
				if (msg.obj instanceof CacheItem) {
					dealDownloadSuccess((CacheItem) msg.obj);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		T body = response.body();
		if (response.isSuccessful() && body != null) {
			// A positive delay schedules the next load, while zero or a negative value stops
			// polling until load is called again.
			long delay = onResponse(body);
			if (delay > 0) {
				delayRetry(delay);
			}
		} else {
			ResponseBody errorBody = response.errorBody();
			if (errorBody != null) {
				try {
					// string() reads and closes the error body, so it can be logged only once.
					Log.d(TAG, String.format("ErrorBody is:%s", errorBody.string()));
				} catch (Throwable e) {
					Log.printStackTrace(e);
				}
			}
			// HTTP errors and transport failures both retry after 60,000 ms.
			delayRetry(REQUEST_INTERVAL);
		}
	}

	private void delayRetry(long time) {
		mHandler.sendMessageDelayed(Message.obtain(mHandler, MessageCodes.MSG_RELOAD), time);
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		Log.printStackTrace(t);
		delayRetry(REQUEST_INTERVAL);
	}

	/**
	 * Unwraps RetryCacheItem layers through getOrigin until a MediaInfo is reached; a retry item
	 * wrapping another retry item around a MediaInfo takes two unwraps. Any other item type is
	 * dropped.
	 */
	private void dealDownloadSuccess(CacheItem item) {
		if (item instanceof MediaInfo) {
			onDownloadSuccess(item);
		} else if (item instanceof RetryCacheItem) {
			dealDownloadSuccess(((RetryCacheItem) item).getOrigin());
		}
	}

	protected void download(CacheItem item) {
		FileDownloader.download(item, mHandler);
	}

	protected abstract Call<T> newCall();
	protected abstract long onResponse(T body);
	protected abstract void onDownloadSuccess(CacheItem item);

	/**
	 * A track_type of 1 opens the landing page; otherwise an is_redirect of 1 opens the signed
	 * jump link in WebViewActivity. Anything else, null values included, opens the installed app
	 * by bundle id.
	 */
	public void onClickMedia(Campaign campaign, Activity activity) {
		if ("1".equalsIgnoreCase(campaign.getTrack_type())){
			openLandingPage(campaign,activity);
		}else{
			if ("1".equalsIgnoreCase(campaign.getIs_redirect())) {
				openWebView(campaign,activity);
			} else {
				openDownloadedApp(campaign,activity);
			}
		}
	}

	private void openLandingPage(Campaign campaign, Activity activity){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(campaign.getLand_page()));
			activity.startActivity(intent);
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
		// The click is reported even when no activity could be started.
		mAdReportApi.reportClick(campaign);
	}

	private void openWebView(Campaign campaign, Activity activity) {
		// This path makes no reportClick call because the page it loads is the jump endpoint
		// itself; a null uri means signing failed, and then nothing opens.
		final Uri uri = ApiManager.getInstance().getClickedUri(String.valueOf(campaign.getSub_task_id()), ResourceManager.getInstance().getCountryCode());
		if (uri != null) {
			final Intent intent = new Intent(activity, WebViewActivity.class);
			try {
				intent.setData(uri);
				activity.startActivity(intent);
			} catch (Throwable e) {
				Log.printStackTrace(e);
			}
		}
	}

	private void startDownload(Campaign campaign, Activity activity) {
		ApkEntry apk = new ApkEntry(campaign.getDownload_url());
		if (FileDownloader.isDownloading(apk)) {
			Views.toast("应用已经在下载了");
		} else {
			ResourceManager.getInstance().enqueueRequest(apk);
			mAdReportApi.reportClick(campaign);
		}
	}

	private void openDownloadedApp(Campaign campaign, Activity activity) {
		ApkDownloader.openApp(activity, campaign.getBundle_id());
		mAdReportApi.reportClick(campaign);
	}

}
