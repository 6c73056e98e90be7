/*
 * Bluetooth printer and card reader whose card reading is tracked only by the status field:
 * enableMSR moves it to CARD_READ_PENDING, disableMSR back to READY, and listenForData returns
 * true at once, so the base listener thread ends after one pass. Printing sends each string as a
 * CRLF-terminated line on the inherited output stream.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

class PocketSpectrumManager extends PeripheralDevice {
	protected final int READY = 0;
	protected final int PRINT_PENDING = 1;
	protected final int CARD_READ_INIT = 2;
	protected final int CARD_READ_PENDING = 3;
	private int status = READY;
	public String text = "";
	private final int POCKET_PRINTER_MAX_CHARS_PER_LINE = 32;

	StringBuffer cardData = new StringBuffer();

	public PocketSpectrumManager(Context context, String address, PeripheralDeviceListener pdl, boolean verbose, int type) {
		this._deviceAddress = address;
		this._pdl = pdl;
		this._verbose = verbose;
		this._type = type;
		this._context = context;
	}

	public void dataSent() {
	}

	@Override
	protected boolean listenForData() {
		return true;

	}

	private void writeData(byte theData) {

		synchronized (this.outputStream) {
			try {
				this.outputStream.write(theData);
				this.outputStream.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	protected synchronized boolean enableMSR() {
		// Succeeds once per disableMSR: a second call while pending returns false, which also
		// makes isAlive report the device as disconnected.
		if (this._isConnected && this.status != CARD_READ_PENDING) {
			this.status = CARD_READ_PENDING;
			listenForData();
			return true;
		}
		return false;
	}

	@Override
	protected synchronized void disableMSR() {
		this.status = READY;
	}

	@Override
	public void print(String str) {
		try {
			String tmp = str + "\r\n";

			try {
                this.outputStream.write(tmp.getBytes());
                this.outputStream.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Blocks the caller for three seconds after every line, even when the write failed.
			Thread.sleep(3000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getCharsPerLine() {
		return POCKET_PRINTER_MAX_CHARS_PER_LINE;
	}

	@Override
	public int getDeviceIndex() {

		return POCKET_SPECTRUM;
	}

	@Override
	public boolean isMsrCapable() {
		return true;
	}

	@Override
	public boolean isPrinterCapable() {
		return true;
	}

	@Override
	public boolean isTaxiMeterCapable() {
		return false;
	}

	@Override
	public void printGraphic(byte[] bytes, int width, int height) {
	}

}
