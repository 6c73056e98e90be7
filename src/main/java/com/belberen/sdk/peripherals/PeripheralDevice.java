/*
 * Base class for Bluetooth peripherals such as printers, card swipers and taxi meters, owning the
 * connection lifecycle and the card-listening thread. connect opens a socket to _deviceAddress and
 * keeps its streams, and writeData sends bytes on the output stream. startListeningForData runs a
 * thread that alternates the subclass hooks enableMSR and listenForData until one of them ends it,
 * and disconnect stops that thread before closing the streams and socket. The role bits in _type
 * record which job a device is assigned, and the setAs methods refuse a role that another device
 * in DeviceUtils.peripheralDevices already holds. processorRequiresTrackTwo checks a swipe against
 * the processor saved in shared preferences.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;
import android.util.Log;

import com.belberen.sdk.Transaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class PeripheralDevice {

	/**
	 * Role bits, each a distinct power of two so several can be ORed into _type; isSetAsType tests
	 * any overlap, e.g. PRINTER|MSR gives 0x0003 and matches either role.
	 */
	public static final int	NONE				= 0x0000;
	public static final int	PRINTER				= 0x0001;
	public static final int	MSR					= 0x0002;
	public static final int	TAXIMETER			= 0x0004;

	/**
	 * Device model codes returned by getDeviceIndex, e.g. SH2000Manager returns SH2000 (0x07).
	 */
	public static final int POCKET_MERCHANT = 0x01;
	public static final int POCKET_SPECTRUM = 0x02;
	public static final int WOOSIM_PORTi_SC30 = 0x03;
	public static final int BLUEBAMBOO_P25M = 0x04;
	public static final int PULSAR_METER = 0x05;
	public static final int DESKTOP_METER = 0x06;
	public static final int SH2000 = 0x07;
	public static final int AB320M = 0x08;
	public static final int ZR60SP = 0x09;
	public static final int SMS200 = 0x0A;
	public static final int UNIMAG_AUDIO_SWIPER = 0x0D;
	public static final int CHARGE = 0x0B;
	public static final int CJ50SP = 0x0C;
	
	public static String[] InternalNames = { "None", "pocket merchant", "mps", "woosim", "p25", "pulsar", "bluedongooth", "sh2000", "320m", "zr60sp", "star", "charge", "cj50sp", "unimag" };


	/**
	 * Processor ids matched against the integer stored under the "processor" shared preference in
	 * processorRequiresTrackTwo.
	 */
	public static final short PROCESSOR_NDC = 0x1;
	public static final short PROCESSOR_ATOMIC = 0x2;
	public static final short PROCESSOR_USWIRELESS = 0x3;
	public static final short PROCESSOR_CONCORD = 0x4;
	public static final short PROCESSOR_VIRTUALCYBER = 0x5;
	public static final short PROCESSOR_PAYMENTTECH = 0x6;
	public static final short PROCESSOR_VITAL = 0x7;
	public static final short PROCESSOR_FDMSOMAHA = 0x8;
	public static final short PROCESSOR_JETPAY = 0x9;
	public static final short PROCESSOR_FDMSNASHVILLE = 0x0A;
	public static final short PROCESSOR_NOVA = 0x0B;
	public static final short PROCESSOR_MERCHANTESOLUTIONS = 0x0C;
	public static final short PROCESSOR_MONERISUSA = 0x0D;
	public static final short PROCESSOR_MONERISCANADA = 0x0E;
	public static final short PROCESSOR_HEARTLAND = 0x0F;
	public static final short PROCESSOR_BELBEREN = 0x10;
	public static final short PROCESSOR_TPS = 0x11;
	public static final short PROCESSOR_PAYPALWEBSITEPAYMENTSPRO = 0x12;
	public static final short PROCESSOR_FdmsSouth = 0x013;
	public static final short PROCESSOR_FdmsNashvilleCanada = 0x014;
	public static final short PROCESSOR_Nucleus = 0x015;
	public static final short PROCESSOR_RBM = 0x016;

	protected boolean _verbose;
	protected int _type;
	protected String _deviceName;
	protected String _deviceAddress;
	protected Context _context;
	protected VersionedBluetoothDevice _device;
	protected VersionedBluetoothSocket _socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected volatile PeripheralDeviceListener _pdl;
	protected PeripheralDeviceListener.CardDataStatus _cardStatus;
	protected Thread _dataListenerThread = null;
	protected boolean _isConnected = false;
	protected boolean stopListening = true;

	/**
	 * Base defaults report no end-to-end encryption support; a subclass that overrides these can
	 * report otherwise.
	 */
	public String getE2EAlgorithm() {return "";}
	
	public String getE2ETransactionKeyScheme() {return "";}
	
	public boolean isE2ECapable() {
		return false;
	}
	
	public abstract int getDeviceIndex();
	public void getSerialNumberFromPeripheral() {}
	public void preparePrintBytes() {}
	
	protected abstract boolean enableMSR();
	protected abstract void disableMSR();
	
	public abstract boolean isMsrCapable();
	public abstract boolean isPrinterCapable();
	public abstract boolean isTaxiMeterCapable();

	public static final int MARGIN_WIDTH_IN_PIXELS = 20;
    public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;

    protected synchronized boolean writeData(byte[] theData) {
		return writeData(theData, 0, theData.length);
	}
	
	/**
	 * Locks both the device and the output stream, so a write here and PocketSpectrumManager's
	 * single-byte write, which also locks the stream, never interleave. Needs a successful connect
	 * first, since outputStream is set only there. An IOException is logged and reported as false
	 * rather than thrown.
	 */
	protected synchronized boolean writeData(byte[] theData, int offset, int length) {
		synchronized (this.outputStream) {
			try {
				this.outputStream.write(theData, offset, length);
				this.outputStream.flush();
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return false;
			}

		}
	}

	protected abstract boolean listenForData();

	/**
	 * The thread re-enables the reader after each listenForData that returns false, and ends when
	 * enableMSR fails or listenForData returns true. The reference stays set after the thread
	 * ends, so a later call does nothing until stopListeningForData clears it.
	 */
	public void startListeningForData() {


		if (this._dataListenerThread != null)
			return;

		this.stopListening = false;

		this._dataListenerThread = new Thread() {

			@Override
			public void run() {

				while (enableMSR()) {

					if (listenForData())
						return;
				}

			}

		};

		this._dataListenerThread.start();
	}

	public void stopListeningForData() {

		if (this._dataListenerThread == null)
			return;

		// Listener loops poll this flag; join waits at most one second, so a listener still inside
		// a read may be running when the reader is disabled below.
		this.stopListening = true;
		try {
			this._dataListenerThread.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this._dataListenerThread = null;
		this.disableMSR();
	}

	public abstract int getCharsPerLine();

	public abstract void print(String str);

	public abstract void printGraphic(byte[] bitmapImage, int width, int height);

	public void printBarcode(String barcode) {
	}

	/**
	 * Discovery is cancelled first because it slows Bluetooth connections. Streams are taken only
	 * after the socket connects, and any exception closes the socket and leaves _isConnected false.
	 */
	public boolean connect() {

		try {
			DeviceUtils.btAdapter.cancelDiscovery();
			this._device = VersionedBluetoothDevice.newInstance(this._deviceAddress);
			this._deviceName = this._device.getName();
			this._socket = VersionedBluetoothSocket.newInstance(this._context, this._device);
			this._socket.connect();
			this.inputStream = this._socket.getInputStream();
			this.outputStream = this._socket.getOutputStream();
			this._isConnected = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (this._socket != null)
					this._socket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			this._isConnected = false;
			return false;
		}

	}

	public PeripheralDeviceListener getPeripheralDeviceListener() {
		return this._pdl;
	}

	public void setPeripheralDeviceListener(PeripheralDeviceListener pdl) {
		this._pdl = pdl;
	}

	public boolean isConnected() {
		return this._isConnected;
	}

    /***
     * Enables the card reader and records whether it responded as the connection state.
     * @return True if the reader is connected and communicating.
     */

	public boolean isAlive() {
		// A null stream means connect never succeeded or closeDataInputStream ran during
		// disconnect.
		if (this.inputStream == null) {
			return false;
		}

		// Overwrites the connection state, so a reader that refuses to enable is afterwards
		// reported as disconnected by isConnected.
		this._isConnected = enableMSR();
		return this._isConnected;
	}

	private void closeDataInputStream() {
		try {

			if (this.inputStream != null)
				this.inputStream.close();

			this.inputStream = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void closeDataOutputStream() {

		try {

			if (this.outputStream != null)
				this.outputStream.close();
			
			this.outputStream = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void disconnect() {

		// Does nothing unless connected; a failed connect has already closed its own socket.
		if (this._isConnected) {
			// Stopping the listener first gives its thread up to a second to leave its read loop
			// before the input stream it reads is closed.
			stopListeningForData();
			closeDataInputStream();
			closeDataOutputStream();
			try {
				this._socket.close();
				this._socket = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			this._isConnected = false;
			System.gc();
		}
	}

	public String getDeviceName() {
		return this._deviceName;
	}

	public String getDeviceAddress() {
		return this._deviceAddress;
	}

	public int getDeviceType() {
		return this._type;
	}

	public boolean isSetAsType(int type) {
		return (this._type & type) != 0;
	}

	public boolean isSetAsPrinter() {
		return (this._type & PRINTER) != 0;
	}

	public boolean isSetAsSwiper() {
		return (this._type & MSR) != 0;
	}

	public boolean isSetAsTaxiMeter() {
		return (this._type & TAXIMETER) != 0;
	}

	public boolean setAsPrinter(boolean val) {

		if (val) {

			// Refuses the role if any other registered device already holds it; this device
			// holding it already is accepted, so setting it twice returns true.
			for (int i = 0; i < DeviceUtils.peripheralDevices.size(); i++) {

				PeripheralDevice tempDevice = DeviceUtils.peripheralDevices.elementAt(i);
				if (tempDevice.isSetAsPrinter()) {

					if (!tempDevice.equals(this))
						return false;
				}
			}

			this._type = this._type | PRINTER;
			return true;
		} else {

			if (!isSetAsPrinter()) {
				System.err.println("Not set as printer");
				return false;
			}

			// Clears only the printer bit, e.g. 0x0003 becomes 0x0002 and the swiper role is kept.
			this._type &= ~PRINTER;
			return true;
		}
	}

	public boolean setAsSwiper(boolean val) {

		if (val) {

			for (int i = 0; i < DeviceUtils.peripheralDevices.size(); i++) {

				PeripheralDevice tempDevice = DeviceUtils.peripheralDevices.elementAt(i);
				if (tempDevice.isSetAsSwiper()) {
					if (!tempDevice.equals(this))
						return false;
				}
			}

			this._type = this._type | MSR;
			return true;
		} else {

			// Clearing a role the device does not hold reports false, as for the printer but
			// without the error message.
			if (!isSetAsSwiper())
				return false;

			this._type &= ~MSR;
			return true;
		}
	}

	public boolean setAsTaxiMeter(boolean val) {

		if (val) {

			for (int i = 0; i < DeviceUtils.peripheralDevices.size(); i++) {

				PeripheralDevice tempDevice = DeviceUtils.peripheralDevices.elementAt(i);
				if (tempDevice.isSetAsTaxiMeter()) {
					if (!tempDevice.equals(this))
						return false;
				}
			}

			this._type = this._type | TAXIMETER;
			return true;
		} else {

			if (!isSetAsTaxiMeter())
				return false;

			this._type &= ~TAXIMETER;
			return true;
		}
	}
	
	static boolean processorRequiresTrackTwo(Context context, String track2Data)throws IllegalArgumentException {
		boolean track2Requrired = false;
		int processorID = 0;
		try{
			// A missing or non-numeric preference leaves processorID at 0, which is rejected
			// below.
			processorID = Integer.parseInt(Transaction.getSharedPref(context, "processor", "0"));
		} catch (Exception ex) {
			
		}
		
		if (Transaction.DEBUG) {
			Log.d("TEST", "trackInfo.track2Data : " + track2Data);
			Log.d("TEST", "ProcessorID : " + processorID);
		}
	
		if (processorID == 0)
			throw new IllegalArgumentException("Could not determine the processor. Is the app reigistered.");
		
		// Only an empty track-2 string can require action: e.g. preference "13" is
		// PROCESSOR_MONERISUSA (0x0D), so an empty track 2 returns true, while any non-empty track
		// 2 returns false whatever the processor.
		if (track2Data.equals(""))
		{
			if (processorID == PROCESSOR_MONERISUSA || processorID == PROCESSOR_MONERISCANADA || processorID == PROCESSOR_TPS ||processorID == PROCESSOR_RBM)
				track2Requrired = true;
		}
		
		return track2Requrired;
	}
	
}
