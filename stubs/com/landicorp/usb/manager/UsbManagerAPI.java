// Stand-in for the USB transport to the card reader, a device that cannot be had here. It lists
// one reader. The reader's end (Reader) keeps the data of each frame written to it and answers it
// with the frames it was given; it can also be unplugged.
package com.landicorp.usb.manager;

import android.content.Context;

import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbManagerAPI
{
	public static final String READER_ID = "usb:reader";

	private static UsbManagerAPI instance = null;
	private final Reader reader = new Reader();
	private ParserThread parser = null;

	public static synchronized UsbManagerAPI getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new UsbManagerAPI();
		}
		return instance;
	}

	public Reader getReader()
	{
		return reader;
	}

	public Map<String, String> StartDiscovery()
	{
		Map<String, String> devices = new HashMap<>();
		devices.put(READER_ID, "USB card reader");
		return devices;
	}

	/** Returns 0; a link already open is closed first. */
	public synchronized int openDevice(UsbCallback cb, ParserThread.UsbMode mode)
	{
		closeDevice();
		reader.clear();
		parser = new ParserThread(cb, mode);
		parser.start();
		return 0;
	}

	public int writeDevice_hid(byte[] data, int timeoutMs)
	{
		return write(data);
	}

	public int writeDevice(byte type, int length, byte[] data, int timeoutMs)
	{
		byte[] tlv = new byte[length + 3];
		tlv[0] = type;
		tlv[1] = (byte) (length >> 8);
		tlv[2] = (byte) length;
		if (data != null)
		{
			System.arraycopy(data, 0, tlv, 3, length);
		}
		return write(tlv);
	}

	/** Returns 0, or -1 when no link is open. */
	private synchronized int write(byte[] data)
	{
		if (parser == null)
		{
			return -1;
		}
		reader.receive(data, parser);
		return 0;
	}

	public synchronized void closeDevice()
	{
		if (parser != null)
		{
			parser.finish();
			parser = null;
		}
	}

	/** The reader's end of the cable, driven by runs and tests. */
	public class Reader
	{
		private final List<byte[]> received = new ArrayList<>();
		private final List<byte[]> answers = new ArrayList<>();

		/** Frame data the reader sends back when it next receives a frame. */
		public synchronized void answer(byte[] data)
		{
			answers.add(data);
		}

		/** The data of the frames received since the link was opened. */
		public synchronized List<byte[]> received()
		{
			return new ArrayList<>(received);
		}

		public void unplug()
		{
			synchronized (UsbManagerAPI.this)
			{
				if (parser != null)
				{
					parser.unplug();
				}
			}
		}

		synchronized void clear()
		{
			received.clear();
			answers.clear();
		}

		synchronized void receive(byte[] written, ParserThread link)
		{
			received.add(written);
			for (byte[] data : answers)
			{
				link.feed(ParserThread.pack(data));
			}
			answers.clear();
		}
	}
}
