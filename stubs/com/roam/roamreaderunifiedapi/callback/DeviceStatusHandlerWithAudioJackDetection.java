/*
 * Stand-in for the card reader device SDK (not served): also receives the start and end of the
 * audio jack's reader detection.
 */
package com.roam.roamreaderunifiedapi.callback;

public interface DeviceStatusHandlerWithAudioJackDetection extends DeviceStatusHandler {
    void onDetectionStarted();

    void onDetectionStopped();
}
