/*
 * Init listener that, once initialization completes, first notifies the ResourceManager and then
 * posts MSG_SDK_INITIALIZED to the manager's handler. The message object is the listener given to
 * the superclass.
 */
package com.zenrovik.ads.loader;

import android.os.Handler;
import android.os.Message;

import com.zenrovik.attribution.SdkInitializedListener;
import com.zenrovik.ads.core.InitListenerBase;

public class SdkInitCallback extends InitListenerBase {

    public final ResourceManager adManager;

    public SdkInitCallback(ResourceManager manager, SdkInitializedListener listener) {
        super(listener);
        this.adManager = manager;
    }

    @Override
    public void onInitialized() {
        // Called first, so it finishes before the message below is even queued.
        ResourceManager.notifyInitialized(this.adManager);
        Handler handler = ResourceManager.getHandler(this.adManager);
        Message message = Message.obtain(handler, MessageCodes.MSG_SDK_INITIALIZED, getListener());
        handler.sendMessage(message);
    }
}
