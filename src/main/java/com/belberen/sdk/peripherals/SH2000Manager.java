/*
 * Bluetooth printer and card reader that exchanges CRLF-terminated text. The base listener thread
 * calls enableMSR, which writes a single byte, then listenForData, which drops stale input and
 * reads frames through getbytes until one parses into a card, reporting Good_Read, Bad_Read or
 * Track2_Missing to the listener. print and printGraphic write through the inherited writeData and
 * then sleep for a time scaled to the output.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

import com.belberen.sdk.CreditCard;

class SH2000Manager extends PeripheralDevice {
	
	public static final int MARGIN_WIDTH_IN_PIXELS = 20;
	public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;

	private final String ETX = "\r\n";
	private final int SH2000_MAX_CHARS_PER_LINE = 32;

	/**
	 * Pause in milliseconds: print falls back to it when the line count cannot be computed, and
	 * printGraphic waits twice it (300 ms).
	 */
	private int writeSleepTime = 150;
	private static final int SLEEP_PER_LINE = 83;
	
	public SH2000Manager(Context context, String address,
			PeripheralDeviceListener pdl, boolean verbose, int type) {
		this._deviceAddress = address;
		this._pdl = pdl;
		this._verbose = verbose;
		this._type = type;
		this._context = context;
	}
	
	@Override
	protected boolean enableMSR() {
		
		if(!this._isConnected)
			return false;
		
		try {
			
			// Success of the write alone counts as enabling the reader; no reply is awaited.
			if (writeData(new byte[] { 0x06 })) 
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}

	@Override
	protected void disableMSR() {}

	@Override
	protected boolean listenForData() {
		

		try {
			
			// Discards bytes already buffered so an old partial swipe is not parsed as a new card.
			while (this.inputStream.available() > 0)
				this.inputStream.read();

			while (!this.stopListening) {

				// A null result means no complete frame within the poll budget; the loop retries
				// until stopListening is set.
				byte[] dataBuffer = getbytes(10);

				if (dataBuffer == null)
					continue;

				String dataString = new String(dataBuffer);

				if (dataString.indexOf(this.ETX) == -1)
					continue;

				// Keeps only the text before the first CRLF, so the terminator never reaches the
				// parser.
				dataString = dataString.substring(0,
						dataString.indexOf(this.ETX));

				String cardData = "";
				int N = dataString.length();

				for (int i = 0; i < N; i++) {
					if (dataString.charAt(i) != (char) 0) {
						cardData += dataString.charAt(i);
					}
				}

				DeviceUtils.checkE2EMode(this._context);
				CreditCardUtils util = new CreditCardUtils();
				CreditCardUtils.TrackInfo trackInfo = util.ParseCard(cardData);
				
				// Track2_Missing ends the swipe, as Bad_Read does.
				if (processorRequiresTrackTwo(this._context, trackInfo.track2Data)) {
					this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
					return false;
				}
				
				if (trackInfo.cardNumber.equals("") || trackInfo.expDate.equals("")) {
					this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
					return false;
				}

				if (this._pdl != null) {

					CreditCard cc = new CreditCard();
					cc.setTrack1Data(trackInfo.track1Data);
					cc.setTrack2Data(trackInfo.track2Data);
					cc.setCardNumber(trackInfo.cardNumber);
					cc.setExpirationDate(trackInfo.expDate);
					cc.setCardHolderName(trackInfo.name);

					if (this._pdl.dataAvailable(cc, PeripheralDeviceListener.CardDataStatus.Good_Read))
						return true;
					else
						return false;
				} else
					return false;

			} // while (!stopListening)

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		}

		return false;
	}
	
	private byte[] getbytes(int numRetry) {

		try {
			// Frames longer than 256 bytes make this return null. nCount is not reset when bytes
			// arrive, so with numRetry 10 a call returns null on its 11th empty poll, after ten 10
			// ms sleeps, discarding any partial frame.
			byte[] tempBuffer = new byte[256];
			int nCount = 0;
			int ix = 0;

			while (true) {

				if (this.inputStream.available() > 0) {
					byte ch = (byte) this.inputStream.read();

					if (ch != -1) {

						if (ix >= tempBuffer.length)
							return null;

						tempBuffer[ix++] = ch;
						
						// Rebuilds a string from the whole 256-byte buffer on each byte to find
						// CRLF, so the frame ends as soon as its CR and LF have both arrived.
						String str = new String(tempBuffer);
						
						if(str.indexOf(this.ETX) > -1)
							break;
					}
					else
						break;
				} else {
					nCount = nCount + 1;
					if (nCount > numRetry) {
						return null;
					}
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
				}
			}
			
			if(ix > 0) {
				byte[] res = new byte[ix];
				System.arraycopy(tempBuffer, 0, res, 0, ix);
				return res;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	@Override
	public void print(String str) {
		
		if(!this._isConnected)
			return;
		
		long sleepTime = this.writeSleepTime;
				
		try {
			// Pause scales with lines: "A\nB\nC" gives 3 × 83 = 249 ms; split drops trailing empty
			// strings, so "A\nB\n" gives 2 × 83 = 166 ms.
			int count = str.split("\n").length;
			sleepTime = SLEEP_PER_LINE * count;
		}catch(Exception e)
		{
			
		}
		
		try {

			writeData(str.getBytes());
			Thread.sleep(sleepTime);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final int loopSize = 1000;
	
	@Override
	public void printGraphic(byte[] bitmapImage, int width, int height) {
		if(!isConnected())
			return;
		
        final byte GS = 0x1d;
        // Width and height follow as low byte then high byte: width 405 gives 149 (405 % 256) and
        // 1 (405 / 256).
        byte[] commands = {
		    // GS v 0: raster bit image header with width and height
             GS, 0x76, 0x30, 0x30,
             (byte)(width % 256), (byte)(width / 256), (byte)(height % 256), (byte)(height / 256)
        };

        final byte[] newArray = new byte[commands.length+bitmapImage.length];

        System.arraycopy(commands, 0, newArray, 0, commands.length);
        System.arraycopy(bitmapImage, 0, newArray, commands.length, bitmapImage.length);
        
        try
        {
        	writeData(newArray,0,newArray.length);
			Thread.sleep(this.writeSleepTime * 2);
        } catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int getCharsPerLine() {
		return this.SH2000_MAX_CHARS_PER_LINE;
	}
	
	@Override
	public int getDeviceIndex() {
		return SH2000;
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
}
