package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.ProcessorInfo;

/**
 * Receives the result of a request for the processor info.
 */
public interface GetProcessorInfoCallback {
    void done(Integer responseCode, ProcessorInfo processorInfo);
}
