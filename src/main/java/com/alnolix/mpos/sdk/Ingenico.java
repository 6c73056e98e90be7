package com.alnolix.mpos.sdk;

import android.content.Context;

import com.alnolix.mpos.sdk.callbacks.PingCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.NativeDelegateImpl;
import com.alnolix.mpos.sdk.utils.URLConnectionImpl;
import com.roam.roamreaderunifiedapi.callback.ReleaseHandler;

import java.io.File;

/**
 * Process-wide SDK entry point. The four facades are created once with the instance, and the
 * accessors always return those same objects.
 */
public class Ingenico {
    private final User user = new User();
    private final Payment payment = new Payment();
    private final PaymentDevice device = new PaymentDevice();
    private final StoreAndForward storeAndForward = new StoreAndForward();

    String baseUrl;

    private static Ingenico instance;

    private Ingenico() {
    }

    static {
        // Loaded when the class initializes, so the native library is present before any
        // NativeHelper call made through this class.
        System.loadLibrary("roamEmvSdkNative");
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances.
     */
    public static synchronized Ingenico getInstance() {
        if (instance == null) {
            instance = new Ingenico();
        }
        return instance;
    }

    public String getVersion() {
        return "1.8.1.3";
    }

    /**
     * To initialize the SDK against the Ingenico server using default connection and read timeouts.
     *
     * @param ctx           : The application's context
     * @param url           : Uri of Ingenico server
     * @param apiKey        : API key
     * @param clientVersion : Client version
     * @throws              : IllegalArgumentException
     */
    public void initialize(Context ctx, String url, String apiKey, String clientVersion) throws IllegalArgumentException {
        // Both defaults are 60 * 1000 = 60000 and are passed unchanged to the request delegate.
        initialize(ctx, url, apiKey, clientVersion, 60 * 1000, 60 * 1000);
    }

    /**
     * To initialize the SDK against the Ingenico server using connection and read timeout values.
     *
     * @param ctx               : The application's context
     * @param url               : Uri of Ingenico server
     * @param apiKey            : API key
     * @param clientVersion     : Client version
     * @param connectionTimeout : Connection timeout in milliseconds, 10000 - 60000
     * @param readTimeout       : Read timeout in milliseconds, 10000 - 60000
     * @throws                  : IllegalArgumentException
     */
    public void initialize(Context ctx, String url, String apiKey, String clientVersion, int connectionTimeout, int readTimeout) throws IllegalArgumentException {
        if((connectionTimeout < 10 * 1000 || connectionTimeout > 60 * 1000) || (readTimeout < 10 * 1000 || readTimeout > 60 * 1000)) {
            throw new IllegalArgumentException("Timeout value should be between 10 - 60 seconds");
        }
        // Makes a "firmwares" folder inside the app's files directory. An existing folder is left
        // as it is.
        File firmwares = new File(ctx.getFilesDir() + "/firmwares");
        if (!firmwares.exists()) {
            firmwares.mkdir();
        }
        baseUrl = url;
        // The native delegate gets the same files directory root. It is installed before
        // initializeRoam runs.
        NativeHelper.setNativeDelegate(new NativeDelegateImpl(ctx.getFilesDir().getAbsolutePath()));
        NativeHelper.initializeRoam(url, apiKey, clientVersion);
        // The timeouts reach only the request delegate. The earlier native calls do not take them.
        NativeHelper.setMCMRequestDelegate(new URLConnectionImpl(connectionTimeout, readTimeout));
    }

    /**
     * To release the payment device followed by releasing the connection to Ingenico server.
     */
    public void release() {
        // The device is released only if it was initialized. The native connection is released in
        // every case.
        if(device().initialized())
            device().release();
        NativeHelper.release();
    }

    /**
     * To perform a ping operation to the Ingenico server.
     */
    public void ping(PingCallback callback) {
        InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");

        NativeHelper.ping(callback);
    }

    /**
     * To release the payment device followed by releasing the connection to Ingenico server.
     *
     * @param handler: Release handler
     * @throws         : IllegalStateException
     */
    public void release(ReleaseHandler handler) throws IllegalStateException {
        InputParameterValidation.requiresNonNull(handler, "Release handler cannot be null");
        // When no device is initialized, done() is called here synchronously, before
        // NativeHelper.release runs.
        if(device().initialized())
            device().release(handler);
        else
            handler.done();
        NativeHelper.release();
    }

    /**
     * To access user operations.
     *
     * @return          : User
     */
    public User user() {
        return user;
    }

    /**
     * To access payment transactions.
     *
     * @return          : Payment
     */
    public Payment payment() { return payment; }

    /**
     * To access the payment device.
     *
     * @return          : PaymentDevice
     */
    public PaymentDevice device() {
        return device;
    }

    /**
     * To access the store and forward operations.
     *
     * @return          : StoreAndForward
     */
    public StoreAndForward storeAndForward() {
        return storeAndForward;
    }

    /**
     * To enable or disable logging of the library.
     *
     * @param enabled: Set to true to enable the library's logging
     */
    public void setLogging(boolean enabled) {
        NativeHelper.setLogging(enabled);
    }

}
