package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.data.FirmwareInfo;

/**
 * Receives the result of a firmware check, with the update to make and the versions.
 */
public interface CheckFirmwareUpdateCallback {
    void done(Integer responseCode, FirmwareUpdateAction firmwareUpdateAction, FirmwareInfo firmwareInfo);
}
