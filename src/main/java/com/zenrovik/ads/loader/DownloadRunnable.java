/*
 * Worker step of a download: if the task's file is already valid, it reports MSG_CACHE_READY to
 * the handler; otherwise it deletes the file and calls FileDownloader.startDownload into tempFile,
 * passing the same handler on.
 */
package com.zenrovik.ads.loader;

import android.os.Handler;
import android.os.Message;

import com.zenrovik.ads.model.CacheItem;

import java.io.File;

public final class DownloadRunnable implements Runnable {
    public final CacheItem task;
    public final File file;
    public final Handler handler;
    public final File tempFile;

    public DownloadRunnable(CacheItem task, File file, Handler handler, File tempFile) {
        this.task = task;
        this.file = file;
        this.handler = handler;
        this.tempFile = tempFile;
    }

    @Override
    public void run() {
        // A valid file posts MSG_CACHE_READY right away so the result is handled on the handler's thread.
        if (task.isValid(file)) {
            handler.sendMessage(Message.obtain(handler, MessageCodes.MSG_CACHE_READY, task));
        } else {
            FileDownloader.deleteFile(file);
            FileDownloader.startDownload(task, tempFile, handler);
        }
    }
}
