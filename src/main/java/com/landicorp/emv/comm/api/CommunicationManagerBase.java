package com.landicorp.emv.comm.api;

/**
 * Base of the links to the device. UsbManager_HID and UsbManager_TLV are its USB links.
 */
public abstract class CommunicationManagerBase
{
	/**
	 * How the link talks to the device. The USB links open only in duplex mode.
	 */
	public enum CommunicationMode
	{
		MODE_DUPLEX,
		MODE_MASTERSLAVE
	}

	/**
	 * The channel a link uses to reach the device.
	 */
	public enum DeviceCommunicationChannel
	{
		USB_HID,
		USB_TLV
	}
}
