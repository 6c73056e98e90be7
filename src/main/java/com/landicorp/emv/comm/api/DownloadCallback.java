package com.landicorp.emv.comm.api;

/**
 * Told of the progress of a download to the device. The USB links do not download.
 */
public interface DownloadCallback
{
}
