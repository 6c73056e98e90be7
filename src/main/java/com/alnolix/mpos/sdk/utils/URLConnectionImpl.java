package com.alnolix.mpos.sdk.utils;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.jni.FirmwareDownloadCallback;
import com.alnolix.mpos.sdk.utils.network.HttpRequestTaskFactory;

import java.util.HashMap;

/**
 * The native core's HTTP delegate: each request runs as a task of HttpRequestTaskFactory with the
 * timeouts given to Ingenico.initialize, and its result reaches the callback on the task's thread.
 */
public class URLConnectionImpl {

    private final int connectionTimeout;
    private final int readTimeout;

    /**
     * @param connectionTimeout connection timeout in milliseconds
     * @param readTimeout       read timeout in milliseconds
     */
    public URLConnectionImpl(int connectionTimeout, int readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Sends a JSON request to the payment service.
     *
     * @param method      HTTP method (GET, POST, PUT, DELETE)
     * @param url         destination URL
     * @param headers     extra request headers
     * @param jsonPayload request body, sent only when not empty
     * @param callback    receives the status code and body, or the failure's code
     */
    public void sendRequest(String method, String url, HashMap<String, String> headers, String jsonPayload, MCMResponseCallback callback) {
        HttpRequestTaskFactory.createJsonRequestTask(method, url, headers, jsonPayload, connectionTimeout, readTimeout, callback).executeTask();
    }

    /**
     * Downloads a file, such as a firmware image.
     *
     * @param url              source URL
     * @param headers          extra request headers
     * @param fileSavePath     where the file is written
     * @param callback         receives the status code, or the failure's code
     * @param progressCallback receives the bytes downloaded so far
     */
    public void downloadFile(String url, HashMap<String, String> headers, String fileSavePath, MCMResponseCallback callback, FirmwareDownloadCallback progressCallback) {
        HttpRequestTaskFactory.createFileDownloadTask(url, headers, fileSavePath, connectionTimeout, readTimeout, callback, progressCallback).executeTask();
    }
}
