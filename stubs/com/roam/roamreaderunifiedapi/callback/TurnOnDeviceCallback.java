/*
 * Stand-in for the card reader device SDK (not served): told when an audio jack reader is powered on.
 */
package com.roam.roamreaderunifiedapi.callback;

public interface TurnOnDeviceCallback {
}
