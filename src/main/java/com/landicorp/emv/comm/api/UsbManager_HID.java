/*
 * Connects the USB manager library to the CommunicationManagerBase interface for a device driven
 * in HID mode. There is one shared instance, created through getInstance(Context). Callers open
 * the device with openDevice, which gets a UsbManagerAPI and registers this object as its
 * UsbCallback. exchangeData then copies the Byte list into an array and writes it. Replies and
 * failures come back asynchronously through onReceive and onError, which pass them to the stored
 * CommunicationCallBack. mOpenFlag and mbIsconnected are set together on a successful open and
 * cleared together by closeDevice, which also runs when the library reports an unplug; only duplex
 * mode is accepted.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsbManager_HID extends CommunicationManagerBase implements UsbCallback
{
	/**
	 * Frame status codes that the library passes to onError. onError maps each listed code to a
	 * message, and any code it does not test, such as FRAME_SUCCESS or FRAME_DATA_LENGTH_ERROR, is
	 * dropped without calling back.
	 */
	public static final int FRAME_SUCCESS = 0;
	public static final int FRAME_STX_ERROR = -1;
	public static final int FRAME_VERSION_ERROR = -2;
	public static final int FRAME_LENGTH_ERROR = -3;
	public static final int FRAME_LRC_ERROR = -4;	
	public static final int FRAME_ETX_ERROR = -5;
	public static final int FRAME_DATA_LENGTH_ERROR = -6;
	public static final int FRAME_USB_UNPLUG_ERROR = -10;
	public static final int FRAME_LOST_PACKAGE = -11;
	public static final int MAX_SEND_LENGTH = 2048;

	/**
	 * Timeout passed to the library write calls in this class and in UsbManager_TLV.
	 */
	public static final int TIME_OUT = 3000;
	/**
	 * Sent through onError after a successful cancel; it is positive, so it cannot collide with
	 * the negative frame codes.
	 */
	public static final int CANCEL_SUCCESS = 12;
	private static String version = "1.1.7.0815";
	private static UsbManager_HID instance = null;
	/**
	 * Static, so it is shared with UsbManager_TLV: the most recently constructed instance sets the
	 * context both use for UsbManagerAPI.getInstance.
	 */
	protected static Context mContext = null;
	protected CommunicationManagerBase.CommunicationMode mCommMode = CommunicationManagerBase.CommunicationMode.MODE_DUPLEX;
	protected CommunicationCallBack mCallBack = null;
	protected UsbManagerAPI mUsbManager = null;
	/**
	 * Both flags are set only by a successful openDevice(cb, mode) and cleared by closeDevice;
	 * exchangeData and cancelExchange require both to be true.
	 */
	protected boolean mOpenFlag = false;
	protected boolean mbIsconnected = false;

	protected UsbManager_HID(Context context)
	{
		mContext = context;
	}

	public void setCallBack(CommunicationCallBack cb) {
		this.mCallBack = cb;
	}

	public CommunicationCallBack getCallBack() {
		return this.mCallBack;
	}

	static public String getLibVersion() {
		return version;
	}

	/**
	 * The first call with a non-null context creates the instance, and later contexts are ignored;
	 * with a null context and no instance yet, it returns null. UsbManager_TLV keeps its own
	 * instance field, so the two singletons are separate objects.
	 */
	public static synchronized UsbManager_HID getInstance(Context context)
	{
		Log.d("UsbManager_HID", "UsbManager_HID version=" + version);
		if (instance != null) {
			return instance;
		}

		if (context != null) {
			instance = new UsbManager_HID(context);
			return instance;
		}
		return null;
	}
	/**
	 * Never creates an instance; it returns null until getInstance(Context) has succeeded.
	 */
	public static synchronized UsbManager_HID getInstance()
	{
		if (instance != null) {
			return instance;
		}
		return null;
	}
	
	/**
	 * Without a callback the code is only logged and the device is not closed, even on an unplug.
	 */
	public void onError(int type) 
	{
		Log.d("UsbManager_HID", "onError! " + type);
		if(mCallBack == null)
		{
			Log.e("UsbManager_HID", "onError: fail, CallBack is null");
			return;  
		}
		if(type == FRAME_STX_ERROR) 
		{
			mCallBack.onError(type, "protocol stx error");
			Log.d("UsbManager_HID", "onError: code[" + type +"] protocol stx error");
		} 
		else if (type == FRAME_VERSION_ERROR) 
		{
			mCallBack.onError(type, "protocol version error");
			Log.d("UsbManager_HID", "onError: code[" + type + "] protocol version error");
		} 
		else if (type == FRAME_LENGTH_ERROR) 
		{
			mCallBack.onError(type, "protocol length error");
			Log.d("UsbManager_HID", "onError: code[" + type + "] protocol length error");
		} 
		else if (type == FRAME_LRC_ERROR) 
		{
			mCallBack.onError(type, "protocol lrc error");
			Log.d("UsbManager_HID", "onError: code[" + type + "] protocol lrc error");
		} 
		else if (type == FRAME_ETX_ERROR) 
		{
			mCallBack.onError(type, "protocol etx error");
			Log.d("UsbManager_HID", "onError: code[" + type + "] protocol etx error");
		} 
		else if (type == FRAME_USB_UNPLUG_ERROR) 
		{
			// Closing before the callback runs means that, inside the callback, isConnected
			// already returns false and exchangeData returns -1.
			closeDevice();
			mCallBack.onError(type, "usb device unpluged");
			Log.d("UsbManager_HID", "onError: code[" + type + "] usb device unpluged");
		} 
		else if (type == FRAME_LOST_PACKAGE) 
		{
			mCallBack.onError(type, "package lost");
			Log.d("UsbManager_HID", "onError: code[" + type + "] package lost");
		}
	}
	
	/**
	 * HID mode hands the whole array to the callback; type and length are only logged.
	 */
	public void onReceive(byte type, int length, byte[] value) 
	{
		Log.i("UsbManager_HID", "HID onReceive: suceess! type:[" + type + "]len:[" + length + "]data:[" + value + "]");
		if(mCallBack == null)
		{
			Log.e("UsbManager_HID", "HID onReceive: fail, CallBack is null");
			return;  
		}
		mCallBack.onReceive(value);
		Log.i("UsbManager_HID", "HID onReceive recvData=" + value);
	}

	public synchronized Map<String, String> startDiscovery(Context context)
	{
		Log.d("UsbManager_HID", "USB startDiscovery...");
		if (this.mUsbManager == null) {
			mUsbManager = UsbManagerAPI.getInstance(mContext);
		}
		return mUsbManager.StartDiscovery();
	}

	public int openDevice(String identifiers)
	{
		return openDevice(identifiers, (CommParameter)null);
	}
	public int openDevice(String identifiers, CommParameter param) 
	{
		return openDevice(identifiers, param, null, CommunicationMode.MODE_DUPLEX);
	}
	public synchronized int openDeviceWithSetpin(String address, String pinCode, CommunicationCallBack cb)
	{
		return 0;
	}

	public synchronized int openDeviceWithSetpin(String address, String pinCode, CommunicationCallBack cb, CommunicationMode mode)
	{
		return 0;
	}
	
	/**
	 * Sends the array in one HID write. A negative library result is passed back unchanged;
	 * otherwise onSendOK fires and 0 is returned. mCallBack is non-null here because exchangeData
	 * has just set it from a checked cb.
	 */
	protected int WriteDevice(byte[] sendData)
	{
		int ret = mUsbManager.writeDevice_hid(sendData, TIME_OUT);
		if(ret < 0)
		{
			Log.e("UsbManager_HID", "HID exchangeData: fail, ret=" + ret);
			return ret;  
		}
		Log.d("UsbManager_HID", "HID exchangeData: success");
		mCallBack.onSendOK();
		return 0;
	}
	
	/**
	 * The checks run in order: not connected or not open return -1, and a non-duplex mode or a
	 * null cb returns -2. The given cb replaces the stored callback, so later receives and errors
	 * go to it. For example, a list of three Bytes becomes a byte[3] in the same order.
	 */
	public synchronized int exchangeData(List<Byte> sendData, long timeout, CommunicationCallBack cb)
	{
		Log.d("UsbManager_HID", "exchangeData data:"+sendData +", timeout:"+timeout);
		if(!this.mbIsconnected)
		{
			Log.e("UsbManager_HID", "usb device is not connected!");
			return -1;
		}
		if(!this.mOpenFlag)
		{
			Log.e("UsbManager_HID", "exchangeData: fail, is not open");
			return -1;  
		}
		if((CommunicationMode.MODE_DUPLEX != this.mCommMode) || (cb == null))
		{
			Log.e("UsbManager_HID", "exchangeData: fail, the communication mode is not duplex, or the CallBack parameter is null");
			return -2;  
		}
		this.mCallBack = cb;
		int len = sendData.size();
		byte[] srcBuf = new byte[len];
		for(int i=0; i<len; i++)
		{
			srcBuf[i] = sendData.get(i);
		}
		
		return WriteDevice(srcBuf);
	}
	
	public synchronized int openDevice(String address, CommunicationCallBack listener) 
	{
		return openDevice(address, null, listener, CommunicationMode.MODE_DUPLEX);
	}
	
	public int openDevice(String address, CommunicationCallBack listener, CommunicationMode commMode)
	{
		return openDevice(address, null, listener, commMode);
	}
	
	public synchronized int exchangeData(List<Byte> sendData, long timeout)
	{
		// Reuses the stored callback, so if none was set at open this returns -2.
		return exchangeData(sendData, timeout, this.mCallBack);
	}
	
	/**
	 * Applies the same connection, open and mode checks as exchangeData, then writes a frame of
	 * type 0x16 with length 0 and no data.
	 */
	public synchronized int cancelExchange()
	{
		int ret = 0;
		Log.d("UsbManager_HID", "cancelExchange()");
		if(!this.mbIsconnected)
		{
			Log.e("UsbManager_HID", "cancelExchange: usb device is not connected!");
			return -1;
		}
		if(!this.mOpenFlag)
		{
			Log.e("UsbManager_HID", "cancelExchange: fail, is not open");
			return -1;  
		}
		if(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX != this.mCommMode)
		{
			Log.e("UsbManager_HID", "cancelExchange: fail, the communication mode is not duplex");
			return -2;  
		}
		ret = mUsbManager.writeDevice((byte) 0x16, 0, null, TIME_OUT);
		if(ret < 0)
		{
			Log.e("UsbManager_HID", "cancelExchange: send fail, ret=" + ret);
			return ret;  
		}
		Log.d("UsbManager_HID", "cancelExchange: success");
		// Success is reported through onError with code CANCEL_SUCCESS, so callers must not
		// treat every onError as a failure.
		if(mCallBack != null)
		{
			mCallBack.onError(CANCEL_SUCCESS, "Cancel success.");
		}
		return ret;
	}
	
	/**
	 * Does nothing unless open, so a repeated close, or an unplug after close, makes no library
	 * call.
	 */
	public synchronized void closeDevice()
	{
		if(this.mOpenFlag)
		{
			mUsbManager.closeDevice();
			this.mOpenFlag = false;
			Log.d("UsbManager_HID", "closeDevice: success");
			this.mbIsconnected = false;
		}
	}
	
	public synchronized void closeResource() { }

	public synchronized boolean calibrateCommParameter(String identifiers, CalibrateParamCallback cpcb)
	{
		return true;
	}
	
	public synchronized void stopCalibrate()
	{
		
	}
	
	public synchronized boolean isConnected()
	{
		return this.mbIsconnected;
	}
	public void downLoad(String filePath, DownloadCallback dlCB) { } 
	public void newDownload(String address, DownloadCallback dlCB) { } 
	public void cancelDownload() { } 
	public void breakOpenProcess() { }
	
	/**
	 * Registers this object as the library callback in HID parsing mode; UsbManager_TLV overrides
	 * this to select TLV mode. The callback, mode and flags are stored only on success.
	 */
	protected int openDevice(CommunicationCallBack cb, CommunicationMode commMode)
	{
		int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_HID);
		if(ret == 0)
		{
			this.mOpenFlag = true;
			this.mCallBack = cb;
			this.mCommMode = commMode;
			Log.d("UsbManager_HID", "HID OpenDevice: success");
			this.mbIsconnected = true;
			return 0;
		}
		Log.e("UsbManager_HID", "HID OpenDevice: fail, ret=" + ret);
		return ret;	
	}

	/**
	 * Every public openDevice overload ends here. If already open, it returns 0 without replacing
	 * the callback or mode; a non-duplex mode returns -5. The library manager is fetched again on
	 * each open.
	 */
	public int openDevice(String address, CommParameter para, CommunicationCallBack listener,CommunicationMode commMode)
	{
		Log.d("UsbManager_HID", "OpenDevice");
		if(this.mOpenFlag)
		{
			Log.e("UsbManager_HID", "OpenDevice: already open");
			return 0;  
		}
		if(commMode != CommunicationMode.MODE_DUPLEX)
		{
			Log.e("UsbManager_HID", "OpenDevice: fail, the communication mode is not duplex");
			return -5;  
		}
		mUsbManager = UsbManagerAPI.getInstance(mContext);
		return openDevice(listener, commMode);
	}
	
	public ArrayList<DeviceInfo> getBondedDevices()
	{
		return null;
	}
	
	/**
	 * Returns 1 for duplex and 0 for any other mode.
	 */
	public int getCommunicationMode()
	{
		if(this.mCommMode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX)
		{
			return 1;
		}
		else
		{
			Log.e("UsbManager_HID", "getCommunicationMode: the communication mode is not duplex");
			return 0;
		}
	}
	

	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
	}
}
