package com.zenrovik.attribution;

/**
 * Gets the key given to ApiCallback and the outcome of that request.
 */
public interface ApiResponseListener {
    /**
     *
     * @param key callback key
     * @param succeed true 请求成功，false请求失败
     * @param body body.length()>0为请求成功的响应
     */
    void onApiResponse(String key, boolean succeed, String body);
}
