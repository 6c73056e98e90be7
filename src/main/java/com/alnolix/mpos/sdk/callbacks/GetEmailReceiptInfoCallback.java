package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.EmailReceiptInfo;

/**
 * Receives the result of a request for the email receipt info.
 */
public interface GetEmailReceiptInfoCallback {
    void done(Integer responseCode, EmailReceiptInfo emailReceiptInfo);
}
