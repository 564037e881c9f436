/*
 * Polling base for an ad loader. load enqueues the subclass's call with this object as its
 * callback, and each response decides when the next load happens, via a delayed message on a
 * main-looper Handler. The same Handler takes download requests, which go to FileDownloader, and
 * cache-ready results, which reach onTaskReady. A click either opens the signed app-store jump
 * page in WebViewActivity or opens the installed app and reports the click.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.WebViewActivity;
import com.zenrovik.ads.sdk.ApkDownloader;
import com.zenrovik.ads.model.ApkEntry;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.Campaign;
import com.zenrovik.ads.model.MediaInfo;
import com.zenrovik.ads.model.RetryCacheItem;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseAdvertising<T> implements Advertising, Handler.Callback, Callback<T> {
    public static final String TAG = "BaseAdvertising";
    /**
     * Delays in milliseconds: 10,000, 60,000 (used after any failure) and 120,000.
     */
    public static final long INITIAL_DELAY = 1000 * 10;
    public static final long RETRY_DELAY = 1000 * 60;//失败重试
    public static final long MAX_DELAY = 1000 * 60 * 2;
    public final VideoReportListener listener;
    /**
     * Bound to the main looper, so every message, scheduled reloads included, is handled on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public boolean loading;

    public abstract Call<T> createCall();

    /**
     * A positive result is the wait before the next load; zero or less ends polling after this
     * response.
     */
    public abstract long getDelay(T response);

    public abstract void onTaskReady(CacheItem task);

    public BaseAdvertising(VideoReportListener listener) {
        this.listener = listener;
    }

    /**
     * Any MSG_RELOAD already pending is not removed first, so scheduling twice leads to two
     * reloads.
     */
    private void scheduleLoad(long delay) {
        handler.sendMessageDelayed(Message.obtain(handler, MessageCodes.MSG_RELOAD), delay);
    }

    public void scheduleTask(CacheItem task) {
        FileDownloader.download(task, handler);
    }

    /**
     * If FileDownloader already lists the entry as downloading, only a toast is shown; otherwise
     * the entry goes to ResourceManager.installIfApk and the click is reported.
     */
    private void startDownload(Campaign campaign, Activity activity) {
        //开始下载文件
        ApkEntry item = new ApkEntry(campaign.getDownloadUrl());
        if (FileDownloader.isDownloading(item)) {
            Views.toast("应用已经在下载了");
        } else {
            ResourceManager.getInstance().installIfApk(item);
            listener.reportClick(campaign);
        }
    }

    /**
     * 打开落地页
     */
    private void openWebView(Campaign campaign, Activity activity) {
        // A null Uri, from a BASE_URL parse failure or a signing error, leaves the page unopened
        // and nothing is logged here.
        Uri uri = ApiClient.getInstance().buildAppStoreJumpUri(String.valueOf(campaign.getSubTaskId()), ResourceManager.getInstance().getCountryCode());
        if (uri != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            try {
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    private void handleTaskResult(CacheItem task) {
        // A RetryCacheItem is unwrapped to its origin and checked again; only a MediaInfo reaches
        // onTaskReady.
        if (task instanceof MediaInfo) {
            onTaskReady(task);
        } else if (task instanceof RetryCacheItem) {
            RetryCacheItem item = (RetryCacheItem) task;
            handleTaskResult(item.getOrigin());
        }
    }

    private void openDownloadedApp(Campaign campaign, Activity activity) {
        ApkDownloader.openApp(activity, campaign.getBundleId());
        listener.reportClick(campaign);
    }

    public void onAdClick(Campaign campaign, Activity activity) {
        //使用落地页的方式打开
        if ("1".equalsIgnoreCase(campaign.getIsRedirect())) {
            openWebView(campaign, activity);
        } else {
            openDownloadedApp(campaign, activity);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void restart() {
        // Cleared only so that load can set it again; after restart, loading is true.
        loading = false;
        load();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MessageCodes.MSG_RELOAD:
                restart();
                return true;
            // This case returns false even after scheduling, so the message also falls through to
            // the Handler's own handleMessage.
            case MessageCodes.MSG_START_DOWNLOAD:
                if (msg.obj instanceof CacheItem) {
                    scheduleTask((CacheItem) msg.obj);
                }
                break;
            case MessageCodes.MSG_CACHE_READY:
                if (msg.obj instanceof CacheItem) {
                    handleTaskResult((CacheItem) msg.obj);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void load() {
        loading = true;
        Call<T> call = createCall();
        // A null, already executed or cancelled call is dropped without scheduling a retry, and
        // loading stays true.
        if (call != null && !call.isExecuted() && !call.isCanceled()) {
            call.enqueue(this);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.printStackTrace(t);
        scheduleLoad(RETRY_DELAY);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T data = response.body();
        // A successful, non-empty body leaves the next delay to getDelay; an HTTP error or empty
        // body logs the error text and retries after RETRY_DELAY, the same as a network failure.
        if (response.isSuccessful() && data != null) {
            long delay = getDelay(data);
            if (delay > 0) {
                scheduleLoad(delay);
            }
        } else {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    Log.d(TAG, String.format("ErrorBody is:%s", errorBody.string()));
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
            scheduleLoad(RETRY_DELAY);
        }
    }
}
