/*
 * Central loader singleton. init installs a fallback id provider, may start asynchronous id setup,
 * configures the web-view cache interceptor and starts a sweep of expired cache. Image, media and
 * APK downloads go to FileDownloader together with the main-thread handler. Items that come back
 * to handleMessage as cache-ready messages go to onResourceReady, which fills the waiting
 * ImageViews or broadcasts a finished APK. Player events are routed by campaign UI type to the
 * interstitial or rewarded video manager, and a close also tears down the one shared CacheWebView.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenrovik.attribution.SdkInitializedListener;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptor;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.SdkInitializer;
import com.zenrovik.ads.internal.core.WudiInterstitial;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;
import com.zenrovik.ads.internal.image.Transformation;
import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.sdk.AdValidator;
import com.zenrovik.ads.sdk.ApkDownloader;
import com.zenrovik.ads.model.ApkEntry;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.Campaign;
import com.zenrovik.ads.model.ImageEntry;
import com.zenrovik.ads.model.RetryCacheItem;
import com.zenrovik.ads.prefs.SharedPrefs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

public class ResourceManager implements SdkInitializer, DynamicApi, PlayerEventListener, Handler.Callback {

    /**
     * 72 × 60 × 60 × 1000 = 259,200,000 ms; clearExpiredFiles deletes any cached file whose
     * last-modified time is older than this.
     */
    public static final long MAX_CACHE_AGE_MS = 72 * 60 * 60 * 1000L;

    public static final String TAG = "ResourceManager";

    /**
     * Bound to the main looper with this object as its callback, so handleMessage and the
     * ImageView updates it triggers run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Pending image requests, matched to finished downloads by URL. Weak references let a detached
     * view be collected while its download is still running.
     */
    public final Map<ImageEntry, WeakReference<ImageView>> imageViews = new ArrayMap<>();

    public CacheWebView webView;

    public String countryCode;

    public static ResourceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ResourceManager() {
    }

    /**
     * The fallback id provider is installed only once per process, so repeated calls keep the
     * first one. Asynchronous setup starts only when no id exists yet; otherwise the given
     * listener is not called from here. The interceptor setup and cache sweep run on every call.
     */
    public void init(Context context, SdkInitializedListener listener) {
        if (IdProvider.IdProviderHolder.fallbackInstance == null) {
            IdProvider.IdProviderHolder.fallbackInstance = new ImeiAdIdProvider(context);
        }
        if (TextUtils.isEmpty(IdProvider.IdProviderHolder.getId())) {
            runInitAsync(new SdkInitCallback(this, listener));
        }
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        clearExpiredCache();
    }

    private void runInitAsync(SdkInitializedListener listener) {
        // Runs on the downloader's executor rather than the caller's thread.
        FileDownloader.EXECUTOR.submit(new SdkInitRunnable(this, listener));
    }

    // Static helpers used by the callback classes of this manager.
    public static void notifyInitialized(ResourceManager manager) {
        manager.onSdkInitialized();
    }

    public static void clearExpired(ResourceManager manager, File file) {
        manager.clearExpiredFiles(file);
    }

    public static Handler getHandler(ResourceManager manager) {
        return manager.handler;
    }

    private void onSdkInitialized() {
        Log.d(TAG, "WudiAds Initialized");
        updateSdkVersion();
        new DefaultReporter().reportSession();
    }

    private void clearExpiredCache() {
        AdUtils.loadAsync(new ExpiredCacheCleaner(this));
    }

    /**
     * Recursive sweep in which each file expires at lastModified plus MAX_CACHE_AGE_MS.
     * Directories are descended into but never deleted, even when left empty. For example, a file
     * modified 80 hours ago is deleted and one modified 10 hours ago is kept. A null, missing or
     * non-directory argument does nothing.
     */
    private void clearExpiredFiles(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, so the loop is skipped instead of throwing.
            if (files != null) {
                for (File f : files) {
                    if (f != null && f.exists()) {
                        if (f.isFile()) {
                            long lastModified = f.lastModified();
                            long expiration = lastModified + MAX_CACHE_AGE_MS;
                            if (System.currentTimeMillis() > expiration) {
                                f.delete();
                            }
                        } else if (f.isDirectory()) {
                            clearExpiredFiles(f);
                        }
                    }
                }
            }
        }
    }

    private void updateSdkVersion() {
        SharedPrefs.updateSdkVersion();
    }

    public void setLoadTimeout(long timeout) {
    }

    public boolean isAgeCollected() {
        return SharedPrefs.isAgeCollected();
    }

    /**
     * The context is used only when the view is first created; later calls return the existing
     * view whatever context they pass.
     */
    public CacheWebView getCacheWebView(Context context) {
        if (webView == null) {
            webView = new CacheWebView(context);
        }
        return webView;
    }

    public void destroyWebView() {
        if (webView != null) {
            try {
                // Blanking the page and history before detaching and destroying drops the current
                // content. A failure is only logged, and the finally block still clears the field
                // so the next getCacheWebView builds a fresh view.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                Views.removeFromParent(webView);
                webView.destroy();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            } finally {
                webView = null;
            }
        }
    }

    @Override
    public WudiRewardedVideo getWudiRewardedVideo() {
        return RewardedVideoManager.getInstance();
    }

    @Override
    public WudiInterstitial getWudiInterstitial() {
        return InterstitialAd.getInstance();
    }

    /**
     * Empty strings become null, so callers such as createCall need only a null check to know that
     * no country is known.
     */
    public String getCountryCode() {
        return TextUtils.isEmpty(countryCode) ? null : countryCode;
    }

    public void setCountryCode(String countryCode) {
        // Logs only when the value changes, but stores it either way.
        if (!TextUtils.equals(countryCode, this.countryCode)) {
            Log.d(TAG, "County code is " + countryCode);
        }
        this.countryCode = countryCode;
    }

    @Override
    public void onAdClosed(Campaign campaign) {
        // Null campaigns are ignored, and any UI type other than TYPE_INTERSTITIAL is treated as
        // rewarded video; the callbacks below route the same way.
        if (campaign != null) {
            if (campaign.getUIType() == Campaign.TYPE_INTERSTITIAL) {
                InterstitialAd.getInstance().onAdClosed(campaign);
            } else {
                RewardedVideoManager.getInstance().onAdClosed(campaign);
            }
            // 回收WebView
            destroyWebView();
        }
    }

    @Override
    public void onAdClicked(Activity activity, Campaign campaign) {
        if (campaign != null) {
            if (campaign.getUIType() == Campaign.TYPE_INTERSTITIAL) {
                InterstitialAd.getInstance().onAdClicked(activity, campaign);
            } else {
                RewardedVideoManager.getInstance().onAdClicked(activity, campaign);
            }
        }
    }

    @Override
    public void onAdCompleted(Activity activity, Campaign campaign) {
        if (campaign != null) {
            if (campaign.getUIType() == Campaign.TYPE_INTERSTITIAL) {
                InterstitialAd.getInstance().onAdCompleted(activity, campaign);
            } else {
                RewardedVideoManager.getInstance().onAdCompleted(activity, campaign);
            }
        }
    }

    @Override
    public void onAdStarted(Activity activity, Campaign campaign, String userAgent) {
        if (campaign != null) {
            if (campaign.getUIType() == Campaign.TYPE_INTERSTITIAL) {
                InterstitialAd.getInstance().onAdStarted(activity, campaign, userAgent);
            } else {
                RewardedVideoManager.getInstance().onAdStarted(activity, campaign, userAgent);
            }
        }
    }

    @Override
    public void onPlayerError(Activity activity, Campaign campaign, String error, boolean autoClose) {
        if (campaign != null) {
            if (campaign.getUIType() == Campaign.TYPE_INTERSTITIAL) {
                InterstitialAd.getInstance().onPlayerError(activity, campaign, error, autoClose);
            } else {
                RewardedVideoManager.getInstance().onPlayerError(activity, campaign, error, autoClose);
            }
        }
    }

    public void loadImage(ImageView imageView, String url) {
        ImageEntry imgEntry = new ImageEntry(url);
        // The view is registered and the download started only when AdValidator accepts the entry;
        // otherwise the view is left untouched.
        if (AdValidator.isValid(imgEntry)) {
            imageViews.put(imgEntry, new WeakReference<>(imageView));
            FileDownloader.download(imgEntry, handler);
        }
    }

    public void loadUrlInCache(Context context, String url) {
        // A null context or invalid URL is ignored. The application context keeps the long-lived
        // shared view from holding an Activity.
        if (context != null && URLUtil.isValidUrl(url)) {
            final Context appContext = context.getApplicationContext();
            webView = getCacheWebView(appContext);
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    public void preloadAdImages(Campaign campaign) {
        Context context = WudiAd.getContext();
        // Requests both the main image and the icon, but only when there is a context, a campaign
        // and media.
        if (context != null && campaign != null && campaign.getMedia() != null) {
            FileDownloader.download(new ImageEntry(campaign.getMedia().getImageUrl()), handler);
            FileDownloader.download(new ImageEntry(campaign.getMedia().getIcon()), handler);
        }
    }

    public void enqueueRequest(CacheItem request) {
        FileDownloader.download(request, handler);
    }

    /**
     * Decodes the file and, when the view's tag is a Transformation, applies it before display. An
     * out-of-memory error recycles any decoded bitmap and leaves the view unchanged; other errors
     * are only logged. It must run on the UI thread because it sets the image.
     */
    public static void loadBitmapInto(ImageView imageView, String imagePath) {
        if (imageView != null) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                Object tag = imageView.getTag();
                if (bitmap != null && tag instanceof Transformation) {
                    Transformation transformation = (Transformation) tag;
                    bitmap = transformation.transform(bitmap);
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (OutOfMemoryError error) {
                Log.printStackTrace(error);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Throwable throwable) {
                Log.printStackTrace(throwable);
            }
        }
    }

    private void onResourceReady(CacheItem resource) {
        // Retry wrappers are unwrapped to their original entry, so a download that needed retries
        // still matches the waiting views or the APK branch.
        if (resource instanceof RetryCacheItem) {
            resource = ((RetryCacheItem) resource).getOrigin();
        }
        if (resource instanceof ImageEntry) {
            String url = ((ImageEntry) resource).getUrl();
            // Every entry with the same URL is served and removed, so one download fills all views
            // waiting on that image. An entry whose view was already collected is dropped without
            // loading.
            for (Iterator<Map.Entry<ImageEntry, WeakReference<ImageView>>> itr = imageViews.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry<ImageEntry, WeakReference<ImageView>> entry = itr.next();
                if (entry != null) {
                    ImageEntry key = entry.getKey();
                    if (key != null && TextUtils.equals(key.getUrl(), url)) {
                        WeakReference<ImageView> value = entry.getValue();
                        if (value != null && value.get() != null) {
                            loadBitmapInto(value.get(), resource.getFilePath());
                        }
                        // 释放对象
                        itr.remove();
                    }
                }
            }
        } else if (resource instanceof ApkEntry) {
            final Context context = WudiAd.getContext();
            if (context != null) {
                // Announces the finished APK with this action, carrying the entry under the "apk"
                // extra; nothing is sent without a context.
                final Intent action = new Intent("com.zenrovik.ads.ApkDownloaded");
                action.putExtra("apk", (ApkEntry) resource);
                context.sendBroadcast(action);
            }
        }
    }

    public void installIfApk(Object resource) {
        if (resource instanceof ApkEntry) {
            ApkDownloader.install((ApkEntry) resource);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_SDK_INITIALIZED deliberately falls into MSG_CACHE_READY so an init message carrying a CacheItem is also
        // processed.
        switch (msg.what) {
            case MessageCodes.MSG_SDK_INITIALIZED:
                if (msg.obj instanceof SdkInitializedListener) {
                    SdkInitializedListener listener = (SdkInitializedListener) msg.obj;
                    listener.onInitialized();
                }
                // the resource check below also runs for this message
            case MessageCodes.MSG_CACHE_READY:
                if (msg.obj instanceof CacheItem) {
                    onResourceReady((CacheItem) msg.obj);
                }
                return true;
            // Re-submits the item with this same handler, so its completion also returns here.
            case MessageCodes.MSG_START_DOWNLOAD:
                if (msg.obj instanceof CacheItem) {
                    enqueueRequest((CacheItem) msg.obj);
                }
                return true;
            default:
                return true;
        }
    }

    public void reportAge(boolean reported) {
        new DefaultReporter().reportAge(reported);
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, which makes this lazy
     * creation thread-safe.
     */
    private static final class SingletonHolder {
        public static final ResourceManager INSTANCE = new ResourceManager();

        public static ResourceManager getInstance() {
            return INSTANCE;
        }
    }

}
