/*
 * Stand-in for the card reader device SDK (not served): receives the pairing of an audio jack reader.
 */
package com.roam.roamreaderunifiedapi.callback;

public interface AudioJackPairingListener {
}
