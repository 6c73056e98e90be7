package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a firmware update: the download, the transfer to the reader and the result.
 */
public interface UpdateFirmwareCallback {
    void downloadProgress(Long bytesDownloaded, Long totalNumberOfBytesToDownload);

    void updateProgress(Integer bytesSentForUpdate, Integer totalNumberOfBytesForUpdate);

    void done(Integer responseCode);
}
