package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a signature upload.
 */
public interface UploadSignatureCallback {
    void done(Integer responseCode);
}
