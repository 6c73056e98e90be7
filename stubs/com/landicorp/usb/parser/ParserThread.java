// Stand-in: part of the USB transport to the card reader, a device that cannot be had here. It
// packs and checks the frames of the link and hands each frame the reader sends to the UsbCallback.
package com.landicorp.usb.parser;

import com.landicorp.usb.manager.UsbCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Frame: STX | version | length (2 bytes, big-endian) | data | ETX | LRC, the LRC being the XOR
 * of the bytes from version to ETX. In TLV mode the data is type (1 byte) | length (2 bytes) |
 * value; in HID mode it is the payload itself.
 */
public class ParserThread extends Thread
{
	public enum UsbMode
	{
		MODE_HID,
		MODE_TLV
	}

	private static final byte STX = 0x02;
	private static final byte VERSION = 0x01;
	private static final byte ETX = 0x03;
	private static final byte[] UNPLUG = new byte[0];

	private final UsbCallback callback;
	private final UsbMode mode;
	private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
	private volatile boolean running = true;

	public ParserThread(UsbCallback callback, UsbMode mode)
	{
		super("usb-parser");
		this.callback = callback;
		this.mode = mode;
		setDaemon(true);
	}

	public static byte[] pack(byte[] data)
	{
		byte[] frame = new byte[data.length + 6];
		frame[0] = STX;
		frame[1] = VERSION;
		frame[2] = (byte) (data.length >> 8);
		frame[3] = (byte) data.length;
		System.arraycopy(data, 0, frame, 4, data.length);
		frame[data.length + 4] = ETX;
		frame[data.length + 5] = lrc(frame);
		return frame;
	}

	/** The data of a frame that pack made. */
	private static byte[] unpack(byte[] frame)
	{
		byte[] data = new byte[frame.length - 6];
		System.arraycopy(frame, 4, data, 0, data.length);
		return data;
	}

	private static byte lrc(byte[] frame)
	{
		byte lrc = 0;
		for (int i = 1; i < frame.length - 1; i++)
		{
			lrc ^= frame[i];
		}
		return lrc;
	}

	/** A frame from the reader. */
	public void feed(byte[] frame)
	{
		frames.add(frame);
	}

	public void unplug()
	{
		frames.add(UNPLUG);
	}

	public void finish()
	{
		running = false;
		interrupt();
	}

	@Override
	public void run()
	{
		while (running)
		{
			byte[] frame;
			try
			{
				frame = frames.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (frame == UNPLUG)
			{
				callback.onError(-10);
			}
			else
			{
				parse(frame);
			}
		}
	}

	private void parse(byte[] frame)
	{
		if (frame.length < 6 || frame[0] != STX)
		{
			callback.onError(-1);
			return;
		}
		int length = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
		if (frame[1] != VERSION)
		{
			callback.onError(-2);
		}
		else if (length + 6 != frame.length)
		{
			callback.onError(-3);
		}
		else if (frame[length + 4] != ETX)
		{
			callback.onError(-5);
		}
		else if (frame[length + 5] != lrc(frame))
		{
			callback.onError(-4);
		}
		else
		{
			deliver(unpack(frame));
		}
	}

	private void deliver(byte[] data)
	{
		if (mode == UsbMode.MODE_HID)
		{
			callback.onReceive((byte) 0, data.length, data);
			return;
		}
		int length = data.length < 3 ? -1 : ((data[1] & 0xff) << 8) | (data[2] & 0xff);
		if (length + 3 != data.length)
		{
			callback.onError(-6);
			return;
		}
		byte[] value = new byte[length];
		System.arraycopy(data, 3, value, 0, length);
		callback.onReceive(data[0], length, value);
	}
}
