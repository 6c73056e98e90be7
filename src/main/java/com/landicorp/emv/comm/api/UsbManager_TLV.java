/*
 * Variant of the HID manager that exchanges TLV frames. It inherits all the state checks, the open
 * and close lifecycle and the callback handling, and overrides only the library parsing mode, the
 * outbound framing and the inbound dispatch. It keeps its own singleton field.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.parser.ParserThread;

public class UsbManager_TLV extends UsbManager_HID implements UsbCallback
{

	private static String version = "1.1.6.1008";
	private static UsbManager_TLV instance = null;

	/**
	 * These static methods hide the parent's rather than override them, so the class named at the
	 * call decides which singleton comes back.
	 */
	public static UsbManager_HID getInstance() {
		return getInstance_3();
	}
	public static UsbManager_HID getInstance(Context context) {
		return getInstance_2(context);
	}
	static public String getLibVersion() {
		return version;
	}

	protected UsbManager_TLV(Context context)
	{
		super(context);
	}

	public static synchronized UsbManager_TLV getInstance_2(Context context)
	{
		Log.d("UsbManager_TLV", "UsbManager_TLV version=" + version);
		if (instance != null) {
			return instance;
		}

		if (context != null) {
			instance = new UsbManager_TLV(context);
			return instance;
		}
		return null;
	}

	public static synchronized UsbManager_TLV getInstance_3()
	{
		if (instance != null) {
			return instance;
		}
		return null;
	}

	/**
	 * Frames of type 0x11 go to onReceive and type 0x12 to onProgress, and any other type is
	 * dropped. Only the first length bytes are copied: with length 4 and a 10-byte value, the
	 * callback gets a 4-byte array. length must not exceed value.length.
	 */
	public void onReceive(byte type, int length, byte[] value) {
		Log.d("UsbManager_TLV", "TLV onReceive: suceess! type:[" + type + "]len:[" + length + "]data:[" + value + "]");
		if(mCallBack == null)
		{
			Log.e("UsbManager_TLV", "TLV onReceive: fail, CallBack is null");
			return;  
		}
		if (type == 0x11) {
			byte[] recvData = new byte[length];
			for (int i = 0; i < length; i++)
			{
				recvData[i] = value[i];
			}
			mCallBack.onReceive(recvData);
			Log.d("UsbManager_TLV", "TLV onReceive recvData=" + recvData);
		}
		else if(type == 0x12)
		{
			byte[] recvData = new byte[length];
			for (int i = 0; i < length; i++)
			{
				recvData[i] = value[i];
			}
			mCallBack.onProgress(recvData);
			Log.d("UsbManager_TLV", "TLV onProgress recvData=" + recvData);
		}
	}

	protected int openDevice(CommunicationCallBack cb, CommunicationMode commMode)
	{
		int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_TLV);
		if(ret == 0)
		{
			this.mOpenFlag = true;
			this.mCallBack = cb;
			this.mCommMode = commMode;
			Log.d("UsbManager_TLV", "TLV OpenDevice: success");
			this.mbIsconnected = true;
			return 0;
		}
		Log.e("UsbManager_TLV", "TLV OpenDevice: fail, ret=" + ret);
		return ret;	
	}

	/**
	 * Wraps the payload in a type 0x11 frame carrying its length, the same type that onReceive
	 * treats as data.
	 */
	protected int WriteDevice(byte[] sendData)
	{
		byte sent_mode = 0x11;
		int ret = mUsbManager.writeDevice(sent_mode, sendData.length, sendData, TIME_OUT);
		if(ret < 0)
		{
			Log.e("UsbManager_TLV", "TLV exchangeData: fail, ret=" + ret);
			return ret;  
		}
		Log.d("UsbManager_TLV", "TLV exchangeData: success");
		mCallBack.onSendOK();
		return 0;
	}

	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
	}
}
