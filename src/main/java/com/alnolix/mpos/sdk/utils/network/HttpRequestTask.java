package com.alnolix.mpos.sdk.utils.network;

import android.os.AsyncTask;
import android.os.Build;

import com.alnolix.mpos.sdk.callbacks.MCMResponseCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * Base for one-shot HTTP tasks. Each subclass runs its request in doInBackground and hands the
 * result to callback, so the AsyncTask itself carries no params, progress or result values.
 */
abstract public class HttpRequestTask extends AsyncTask<Void, Void, Void> {

    protected final HashMap<String, String> headers;

    protected final String type;

    protected final String urlString;

    protected final String body;

    protected final MCMResponseCallback callback;

    protected final boolean isContentJSON;

    protected final int connectionTimeout;

    protected final int readTimeout;

    protected static final String ALLAVIK_HOST_NAME = "gateway.example";

    /**
     * The name test is a substring match on the lowercased hostname. The platform default verifier
     * must also accept the session.
     */
    protected static final HostnameVerifier ALWAYS_VERIFY = new HostnameVerifier() {
        @Override
        public final boolean verify(String hostname, SSLSession session) {
            // Only known hosts whose certificate also passes the default hostname check are accepted
            return hostname.toLowerCase().contains(ALLAVIK_HOST_NAME)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * @param type     HTTP request type (POST, GET, DELETE, PUT)
     * @param url      Destination URL
     * @param headers  Custom request headers
     * @param body     Request body, may be empty
     * @param callback Receives the response once the request is done
     */
    public HttpRequestTask(final String type, final String url, final HashMap<String, String> headers, final String body,
                           final int connectionTimeout, final int readTimeout, boolean isContentJSON, final MCMResponseCallback callback) {
        //  Assign values passed through the class ctor
        this.type = type;
        this.urlString = url;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
        this.isContentJSON = isContentJSON;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Prepare the request for remote delivery
     *
     * @return preparedConnection
     * @throws MalformedURLException
     * @throws IOException
     */
    protected URLConnection setupConnection() throws MalformedURLException, IOException {
        // Creating URL instance

        URL url = new URL(urlString.replace(" ", "%20"));
        // Prepare connection
        URLConnection preparedConnection = url.openConnection();
        // Create the output cache policy for the connection
        preparedConnection.setUseCaches(false);

        // These headers are set before the custom headers, so a caller entry with the same key
        // replaces them.
        if (this.isContentJSON) {
            preparedConnection.setRequestProperty("Content-Type", "application/json");
            preparedConnection.setRequestProperty("Accept", "application/json");
        }

        // Both timeouts are in milliseconds, and zero means wait indefinitely. A negative value
        // makes URLConnection throw IllegalArgumentException.
        preparedConnection.setReadTimeout(readTimeout);
        preparedConnection.setConnectTimeout(connectionTimeout);

        // Add any custom headers
        for (Map.Entry<String,String> entry : headers.entrySet()) {
            // headers must not be null. An empty map adds nothing.
            preparedConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return preparedConnection;
    }

    abstract public void cancel();

    /**
     * Execute the actual request asynchronously
     */
    public void executeTask() {
        // From Honeycomb on, execute() runs tasks one after another on a single thread, so the
        // thread pool is used to let requests run in parallel.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    /**
     * Only API 16 up to, but not including, LOLLIPOP_MR1 gets the new socket factory. Any failure
     * leaves the default factory in place. This must be called before the connection connects.
     */
    public static HttpsURLConnection enableTls12OnPreLollipop(HttpsURLConnection c) {
        // this is to enable TLS v1.2 on Android 4.1 to 5.0 (API 16 to 21)

        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the platform default key managers, trust managers and
                // random source.
                sslContext.init(null, null, null);
                c.setSSLSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
            } catch (Exception e) {

                // ignore
            }
        }

        // This is always the same instance that was passed in.
        return c;
    }
}
