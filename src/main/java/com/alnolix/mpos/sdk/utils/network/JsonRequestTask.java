/*
 * Sends a request with an optional JSON body and reads the whole reply into a string, on the
 * AsyncTask worker thread. doInBackground chooses the plain or secure path by URL prefix. Each
 * path configures the connection, writes the body and reads the status. It then reads the body
 * from the normal or error stream and builds the response passed to the callback. Any exception,
 * including a failure to connect or read, is returned as an exception-carrying MCMResponse.
 */
package com.alnolix.mpos.sdk.utils.network;

import android.text.TextUtils;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.MCMResponseBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * This task expects to be requesting either to a JSON API or to request resources that return a JSON response,
 * it will always add the Accept and Content-Type headers to requests of this type.
 */
final class JsonRequestTask extends HttpRequestTask {

    JsonRequestTask(final String type,
                           final String url,
                           final HashMap<String, String> headers,
                           final String jsonPayload,
                           final int connectionTimeout,
                           final int readTimeout,
                           final MCMResponseCallback callback) {

        // Passing true makes setupConnection add the JSON Content-Type and Accept headers.
        super(type, url, headers, jsonPayload, connectionTimeout, readTimeout, true, callback);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        MCMResponse response;

        if (urlString.toLowerCase().startsWith("https")) {
            response = performHttps();
        } else {
            response = performHttp();
        }

        // Called on the worker thread itself rather than in onPostExecute.
        callback.done(response);

        return null;
    }

    @Override
    public final void cancel() {

    }

    /**
     * readLine drops line terminators and the lines are joined with nothing between them, so
     * "{\n"a":1\n}" comes back as "{"a":1}". Bytes are decoded with the platform default charset.
     * A null stream makes InputStreamReader throw NullPointerException, which the callers turn
     * into an exception response.
     */
    private static String readBody(InputStream responseInputStream) throws IOException {
        // Read the responseInputStream:
        BufferedReader br = new BufferedReader(new InputStreamReader(responseInputStream));

        StringBuilder contentBuilder = new StringBuilder();
        String line;

        while ((line = br.readLine()) != null) {
            contentBuilder.append(line);
        }

        return contentBuilder.toString();
    }

    private MCMResponse performHttp() {
        MCMResponseBuilder mcmResponseBuilder = new MCMResponseBuilder();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) setupConnection();
            connection.setRequestMethod(type);

            //If there is data attached, set it up
            if (!TextUtils.isEmpty(body)) {
                // Output is enabled only when there is a body. TextUtils.isEmpty treats null and
                // "" alike, so a request with no payload never opens the output stream.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes());
                os.flush();
            }

            // Reading the status sends the request, so the body must be written before this line.
            final int resultCode = connection.getResponseCode();
            final InputStream responseInputStream;
            // Every 2xx status reads the normal stream. Other statuses read the error stream,
            // which is null when the server sent no error body.
            if (resultCode >= HttpURLConnection.HTTP_OK && resultCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // Read the resultCode and  responseData via the InputStream
                responseInputStream = connection.getInputStream();
            } else {
                // When this stream is null, readBody fails and the catch returns an exception
                // response, so the status code set below is lost.
                responseInputStream = connection.getErrorStream();
            }

            mcmResponseBuilder.setResponseCode(resultCode);
            mcmResponseBuilder.setResponse(readBody(responseInputStream));
        } catch (Exception e) {
            return new MCMResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return mcmResponseBuilder.createServerResponse();
    }

    private MCMResponse performHttps() {
        MCMResponseBuilder mcmResponseBuilder = new MCMResponseBuilder();

        HttpsURLConnection connection = null;

        try {
            connection = (HttpsURLConnection) setupConnection();
            // Set before any stream is opened, because the handshake happens on first connect. The
            // verifier admits only hosts that contain the base class host constant and also pass
            // the default check.
            connection.setHostnameVerifier(ALWAYS_VERIFY);
            connection.setRequestMethod(type);

            // Swaps the socket factory on API 16 to 21 only. It must come before getOutputStream
            // or getResponseCode, because either one connects.
            connection = enableTls12OnPreLollipop(connection);

            //If there is data attached, set it up
            if (!TextUtils.isEmpty(body)) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes());
                os.flush();
            }

            int resultCode;

            try {
                resultCode = connection.getResponseCode();
            } catch (IOException ioEx) {
                // Retry once if reading the response code fails
                resultCode = connection.getResponseCode();
            }

            final InputStream responseInputStream;
            if (resultCode >= HttpURLConnection.HTTP_OK && resultCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                responseInputStream = connection.getInputStream();
            } else {
                responseInputStream = connection.getErrorStream();
            }

            mcmResponseBuilder.setResponseCode(resultCode);
            mcmResponseBuilder.setResponse(readBody(responseInputStream));

        } catch (Exception e) {
            return new MCMResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return mcmResponseBuilder.createServerResponse();
    }
}
