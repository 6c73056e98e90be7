// Stand-in: part of the USB transport to the card reader, a device that cannot be had here.
package com.landicorp.usb.manager;

/**
 * Told of each frame the reader sends and of frame and unplug errors.
 */
public interface UsbCallback
{
	void onReceive(byte type, int length, byte[] value);

	void onError(int type);
}
