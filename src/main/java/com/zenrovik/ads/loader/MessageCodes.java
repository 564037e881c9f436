/*
 * Integer codes for Handler messages. SdkInitCallback uses MSG_SDK_INITIALIZED as the Message what
 * value.
 */
package com.zenrovik.ads.loader;

public interface MessageCodes {
    int MSG_SDK_INITIALIZED = 594176;
    int MSG_CACHE_READY = 594177;
    int MSG_START_DOWNLOAD = 594180;
    int MSG_PLAY_END = 594181;
    int MSG_ERROR = 594182;
    int MSG_RELOAD = 594183;
}
