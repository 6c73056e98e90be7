/*
 * Stand-in for the card reader device SDK (not served): a reader that a search found.
 */
package com.roam.roamreaderunifiedapi.data;

import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;

public class Device {
    private final DeviceType deviceType;
    private final CommunicationType connectionType;
    private final String name;

    public Device(DeviceType deviceType, CommunicationType connectionType, String name) {
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.name = name;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }
}
