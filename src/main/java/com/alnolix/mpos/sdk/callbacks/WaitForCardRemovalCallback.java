package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of waiting for the card's removal.
 */
public interface WaitForCardRemovalCallback {
    void done(Integer responseCode);
}
