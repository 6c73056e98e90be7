/*
 * Stand-in type of the SDK's native core (see NativeHelper): receives the progress of a firmware
 * image's download.
 */
package com.alnolix.mpos.sdk.jni;

public interface FirmwareDownloadCallback {
    void firmwareDownloadInProgress(int bytesSoFar, int contentLength);
}
