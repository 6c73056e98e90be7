package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.utils.MCMResponse;

/**
 * Receives the result of an HTTP request made for the native core (called on the request's thread).
 */
public interface MCMResponseCallback {
    void done(MCMResponse response);
}
