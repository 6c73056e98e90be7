/*
 * Streams a GET response body into a file on the AsyncTask worker thread and reports the outcome
 * through the shared response callback. doInBackground picks the plain or secure path by the URL
 * prefix. Each path opens the connection through the base class setup, copies the body with
 * copyWithProgress, then records the status code. The connection in use is kept in a volatile
 * field so that cancel, called from another thread, can disconnect it. A failure at any step
 * becomes an exception-carrying MCMResponse rather than a thrown error.
 */
package com.alnolix.mpos.sdk.utils.network;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.jni.FirmwareDownloadCallback;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.MCMResponseBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads a file to a given path and returns the callback response
 */
public final class FileDownloadTask extends HttpRequestTask {
    /**
     * FileOutputStream replaces any existing content at this path, and the file is opened only
     * after the response stream was obtained.
     */
    private final String fileSavePath;

    /**
     * These are written on the worker thread and read by cancel from the caller's thread, hence
     * volatile. Each download sets only one of the two.
     */
    private volatile HttpURLConnection connection;
    private volatile HttpsURLConnection secureConnection;

    private final FirmwareDownloadCallback firmwareDownloadCallback;

    FileDownloadTask(final String urlString,
                            final HashMap<String, String> headers,
                            final String fileSavePath,
                            final int connectionTimeout,
                            final int readTimeout,
                            final MCMResponseCallback callback,
                            final FirmwareDownloadCallback firmwareDownloadCallback) {

        // Always a GET with no body. Because isContentJSON is false, setupConnection adds no JSON
        // headers.
        super("GET", urlString, headers, null, connectionTimeout, readTimeout, false, callback);

        this.fileSavePath = fileSavePath;
        this.firmwareDownloadCallback = firmwareDownloadCallback;
    }


    @Override
    protected final Void doInBackground(Void... params) {
        MCMResponse response;

        if (urlString.toLowerCase().startsWith("https")) {
            response = downloadHttps();
        } else {
            response = downloadHttp();
        }

        // The callback runs here on the worker thread, not in onPostExecute.
        callback.done(response);

        return null;
    }

    @Override
    public final void cancel() {
        if (secureConnection != null ) {
            secureConnection.disconnect();
        } else if (connection != null) {
            connection.disconnect();
        }
    }

    /** The minimum amount of data required to trigger an event */
    private static final long EVENT_TRIGGERING_THRESHOLD = 50_000;

    /**
     * Copies in 4096-byte chunks until read returns -1 or 0. A progress event fires on the first
     * chunk, whenever more than 50,000 bytes have arrived since the last event, and when the count
     * equals contentLength. With full reads, events come at 4096, then at 57344 (57344-4096=53248
     * > 50000) rather than at 53248 (difference 49152). When the server sends no length,
     * contentLength is -1 and no final event is guaranteed.
     */
    private static void copyWithProgress(int contentLength, InputStream inputStream, FileOutputStream outputStream, FirmwareDownloadCallback callback ) throws IOException {
        byte[] buffer = new byte[ 4096 ];
        int bytesRead;
        int count = 0;
        int countWhenLastEventIsTriggered = 0;

        while( true ) {
            bytesRead = inputStream.read( buffer );

            if( bytesRead <= 0) {
                break;
            }

            outputStream.write( buffer, 0, bytesRead );

            count += bytesRead;

            final boolean aLotMoreDataIsNowAvailable          = countWhenLastEventIsTriggered == 0 || count - countWhenLastEventIsTriggered > EVENT_TRIGGERING_THRESHOLD;
            final boolean weJustReachedTheEnd                 = count == contentLength;
            final boolean thereIsSomeActualProgressToReport   = aLotMoreDataIsNowAvailable || weJustReachedTheEnd;

            if(thereIsSomeActualProgressToReport) {
                callback.firmwareDownloadInProgress( count, contentLength );

                countWhenLastEventIsTriggered = count;
            }
        }
    }

    private MCMResponse downloadHttp() {
        MCMResponseBuilder mcmResponseBuilder = new MCMResponseBuilder();

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            connection = (HttpURLConnection) setupConnection();
            connection.setRequestMethod(type);

            // Opening the input stream sends the request. For error statuses HttpURLConnection
            // throws here, so the catch returns an exception response and no file is created.
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream( new File(fileSavePath) );

            final int contentLength = connection.getContentLength();

            copyWithProgress( contentLength, inputStream, outputStream, firmwareDownloadCallback );

            final int resultCode = connection.getResponseCode();

            // The result carries only the status code; the file content is not attached to it.
            mcmResponseBuilder.setResponseCode(resultCode);
        } catch (Exception e) {
            return new MCMResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            try {
                if(outputStream != null) {
                    outputStream.close();
                }
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch ( Exception e ) {
                return new MCMResponse(e);
            }
        }

        return mcmResponseBuilder.createServerResponse();
    }

    private MCMResponse downloadHttps() {
        MCMResponseBuilder mcmResponseBuilder = new MCMResponseBuilder();

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            secureConnection = (HttpsURLConnection) setupConnection();
            // ALWAYS_VERIFY accepts only hosts that contain the base class host constant and also
            // pass the default check.
            secureConnection.setHostnameVerifier(ALWAYS_VERIFY);
            secureConnection.setRequestMethod(type);

            // This must happen before getInputStream opens the socket. On API 16 to 21 it swaps in
            // a TLS 1.2 socket factory; on other versions it returns the connection unchanged.
            secureConnection = enableTls12OnPreLollipop(secureConnection);

            inputStream = secureConnection.getInputStream();
            outputStream = new FileOutputStream( new File(fileSavePath) );

            final int contentLength = secureConnection.getContentLength();

            copyWithProgress( contentLength, inputStream, outputStream, firmwareDownloadCallback );

            int resultCode;

            try {
                resultCode = secureConnection.getResponseCode();
            } catch (IOException ioEx) {
                // Retry once if reading the response code fails
                resultCode = secureConnection.getResponseCode();
            }

            mcmResponseBuilder.setResponseCode(resultCode);

        } catch (Exception e) {
            return new MCMResponse(e);
        } finally {
            if (secureConnection != null) {
                secureConnection.disconnect();
            }

            try {
                if(outputStream != null) {
                    outputStream.close();
                }
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch ( Exception e ) {
                return new MCMResponse(e);
            }
        }

        return mcmResponseBuilder.createServerResponse();
    }
}
