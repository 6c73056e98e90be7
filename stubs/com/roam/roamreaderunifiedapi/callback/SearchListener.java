/*
 * Stand-in for the card reader device SDK (not served): receives the readers that a search finds,
 * then the search's end.
 */
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.data.Device;

public interface SearchListener {
    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
