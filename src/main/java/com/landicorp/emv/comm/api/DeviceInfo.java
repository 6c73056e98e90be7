package com.landicorp.emv.comm.api;

/**
 * A device bonded to a link. The USB links keep no bonded devices.
 */
public class DeviceInfo
{
}
