/*
 * Caches remote files for ad items on disk, downloading through a Retrofit call into a temporary
 * file and promoting it to the item's final file only after a complete, validated write. The
 * static TASKS map, keyed by item identifier, records in-flight downloads so download skips an
 * item already being fetched; each response or failure removes the entry. Results go back as
 * Handler messages: MSG_CACHE_READY when the file is in place, MSG_START_DOWNLOAD to retry. A
 * plain CacheItem that fails is wrapped into a RetryCacheItem, and retries continue while it
 * reports remaining retries.
 */
package com.zenrovik.ads.loader;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.RetryCacheItem;
import com.zenrovik.ads.sdk.AdValidator;
import com.zenrovik.ads.util.ResponseWriter;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDownloader {

    public static final String TAG = "DownloadManager";
    public static final String TEMP_FILE_FORMAT = "%s.tmp";
    /**
     * Written by startDownload on the caller's thread and cleared from Retrofit callback threads,
     * hence the synchronized wrapper.
     */
    public static final Map<String, CacheItem> TASKS = Collections.synchronizedMap(new HashMap<String, CacheItem>());
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static class DownloadCallback implements Callback<ResponseBody> {

        public final CacheItem task;
        public final File tempFile;
        public final Handler handler;

        public DownloadCallback(CacheItem task, File tempFile, Handler handler) {
            this.task = task;
            this.tempFile = tempFile;
            this.handler = handler;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            boolean writeSuccess;
            ResponseBody body = response.body();
            if (body != null) {
                writeSuccess = ResponseWriter.writeBody(body, tempFile);
                // Validation runs even when the write failed; if either check fails the temp file
                // is deleted.
                boolean valid = task.isValid(tempFile);
                if (writeSuccess && valid) {
                    // The file appears under its final name only through this rename, so getFile
                    // never points at a partial download; a failed rename deletes the temp file
                    // and counts as a failure.
                    writeSuccess = tempFile.renameTo(task.getFile());
                    if (writeSuccess) {
                        this.handler.sendMessage(Message.obtain(this.handler, MessageCodes.MSG_CACHE_READY, task));
                    } else {
                        FileDownloader.deleteFile(tempFile);
                    }
                } else {
                    // A failed write or an invalid file counts as a failure, so a retry is scheduled.
                    writeSuccess = false;
                    FileDownloader.deleteFile(tempFile);
                }
            } else {
                writeSuccess = false;
                FileDownloader.deleteFile(tempFile);
            }

            // Removed before any retry message is sent, so the identifier no longer counts as in
            // flight when the retry arrives.
            TASKS.remove(task.getIdentifier());

            if (!writeSuccess) {
                // Example: a RetryCacheItem with 2 remaining retries consumes one and is sent
                // again; at 0 it is dropped. A plain item failing for the first time is wrapped in
                // a new RetryCacheItem instead.
                if (task instanceof RetryCacheItem) {
                    if (((RetryCacheItem) task).getRemainingRetries() > 0) {
                        ((RetryCacheItem) task).consumeRetry();
                        handler.sendMessage(Message.obtain(handler, MessageCodes.MSG_START_DOWNLOAD, task));
                    }
                } else {
                    handler.sendMessage(Message.obtain(handler, MessageCodes.MSG_START_DOWNLOAD, new RetryCacheItem(task, 0)));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.printStackTrace(t);
            TASKS.remove(task.getIdentifier());
            // A transport failure of an item that is already a RetryCacheItem sends no further
            // message, unlike a bad response in onResponse.
            if (!(task instanceof RetryCacheItem)) {
                this.handler.sendMessage(Message.obtain(this.handler, MessageCodes.MSG_START_DOWNLOAD, new RetryCacheItem(this.task, 0)));
            }
        }
    }

    public static void startDownload(CacheItem task, File tempFile, Handler handler) {
        // Items rejected by AdValidator are neither registered in TASKS nor requested.
        if (AdValidator.isValid(task)) {
            TASKS.put(task.getIdentifier(), task);
            // The request path is only the last segment of the identifier, sent on a service
            // created for this item.
            Call<ResponseBody> streamCall = ApiClient.getInstance().createTrackingService(task).downloadFile(getFileName(task));
            streamCall.enqueue(new DownloadCallback(task, tempFile, handler));
        }
    }

    public static Map getTasks() {
        return TASKS;
    }

    public static void deleteDownload(CacheItem task) {
        if (task != null) {
            deleteFile(task.getFile());
        }
    }

    /**
     * Empty identifiers are ignored, as are identifiers already in TASKS.
     */
    public static void download(CacheItem task, Handler handler) {
        String resourceFileName = task.getIdentifier();
        if (!TextUtils.isEmpty(resourceFileName)) {
            if (TASKS.get(resourceFileName) == null) {
                File file = task.getFile();
                // Example: a final file /cache/ad.mp4 uses /cache/ad.mp4.tmp as its temporary
                // file.
                File tempFile = new File(String.format(TEMP_FILE_FORMAT, file.getAbsolutePath()));
                if (file.exists()) {
                    // When the final file already exists, the work goes to DownloadRunnable on the
                    // cached thread pool instead of a direct request.
                    EXECUTOR.submit(new DownloadRunnable(task, file, handler, tempFile));
                } else {
                    startDownload(task, tempFile, handler);
                }
            }

        }
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file or any exception
     * gives false.
     */
    public static boolean deleteFile(File file) {
        try {
            if (file.exists()) {
                return file.delete();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    public static String getFileName(CacheItem task) {
        String fileName = task.getIdentifier();
        // Example: "media/v1/clip.mp4" gives "clip.mp4"; without a slash lastIndexOf returns -1,
        // so the whole identifier is kept.
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }

    public static boolean isDownloading(CacheItem item) {
        return item != null && !TextUtils.isEmpty(item.getIdentifier()) && TASKS.get(item.getIdentifier()) != null;
    }
}
