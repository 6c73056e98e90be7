package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.Card;

/**
 * Receives the result of a magnetic stripe read, with the card read.
 */
public interface ReadMagneticCardDataCallback {
    void done(Integer responseCode, Card card);
}
