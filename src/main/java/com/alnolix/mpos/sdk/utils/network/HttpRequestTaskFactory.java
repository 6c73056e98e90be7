/*
 * Builds the two request task kinds in this package, passing every argument through unchanged. The
 * JSON builder returns the base type because JsonRequestTask is package-private, while the
 * download builder exposes FileDownloadTask itself. Either task is started through the base class
 * executeTask.
 */
package com.alnolix.mpos.sdk.utils.network;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.jni.FirmwareDownloadCallback;

import java.util.HashMap;

public final class HttpRequestTaskFactory {

    public static HttpRequestTask createJsonRequestTask(final String method,
                                                 final String urlString,
                                                 final HashMap<String, String> headers,
                                                 final String jsonPayload,
                                                 final int connectionTimeout,
                                                 final int readTimeout,
                                                 final MCMResponseCallback callback) {
        // The returned task always sets JSON Content-Type and Accept headers, and a null or empty
        // payload sends no body.
        return new JsonRequestTask(method, urlString, headers, jsonPayload, connectionTimeout, readTimeout, callback);
    }

    public static FileDownloadTask createFileDownloadTask(final String urlString,
                                                          final HashMap<String, String> headers,
                                                          final String fileSavePath,
                                                          final int connectionTimeout,
                                                          final int readTimeout,
                                                          final MCMResponseCallback callback,
                                                          final FirmwareDownloadCallback firmwareDownloadCallback) {
        // The download ignores any request body, always issues a GET and reports progress to the
        // second callback.
        return new FileDownloadTask(urlString, headers, fileSavePath, connectionTimeout, readTimeout, callback, firmwareDownloadCallback);
    }
}
