package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a ping of the payment service.
 */
public interface PingCallback {
    void done(Integer responseCode);
}
