package com.belberen.sdk.peripherals;

import android.content.Context;
import android.util.Log;

import com.belberen.sdk.CreditCard;

class PulsarMeterManager extends PeripheralDevice {

	private final byte STX = 0x02;
	private final byte ETX = 0x03;

	public PulsarMeterManager(Context context, String address, PeripheralDeviceListener pdl, boolean verbose, int type) {
		this._deviceAddress = address;
		this._verbose = verbose;
		this._pdl = pdl;
		this._type = type;
		this._context = context;
	}

	public boolean enableMSR() {
		return true;
	}

	public void disableMSR() {
	}

	public void enablePrinter() {
	}

	public void disablePrinter() {
	}


	public int getCharsPerLine() {
		return 0;
	}

	private boolean isTransactionData(String cardData) {

		String messageCode = getDataBetweenTags(cardData, "<2>", "</2>");

		if (messageCode.equals("1301")) {
			return true;
		}

		if (cardData.contains("<AB>")) {
			return true;
		}

		return false;

	}

	protected boolean listenForData() {

		try {
			while (this.inputStream.available() > 0)
				this.inputStream.read();
			while (!this.stopListening) {

				byte[] dataBuffer = getbytes(10);

				if (dataBuffer == null)
					continue;

				String dataString = new String(dataBuffer);

				if (dataString.indexOf("\u0002") != -1 && dataString.indexOf("\u0003") != -1) {

					dataString = dataString.substring(dataString.indexOf("\u0002") + 1, dataString.indexOf("\u0003"));

					print("\u0006");

					String cardData = "";
					int N = dataString.length();

					for (int i = 0; i < N; i++) {
						if (dataString.charAt(i) != (char) 0) {
							cardData += dataString.charAt(i);
						}
					}

					if (!isTransactionData(cardData))
						return false;

					if (this._pdl != null) {
						DeviceUtils.checkE2EMode(this._context);
						CreditCardUtils util = new CreditCardUtils();
						CreditCardUtils.TrackInfo trackInfo = util.ParseCard(cardData);

						if (processorRequiresTrackTwo(this._context, trackInfo.track2Data)) {
							this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
							return false;
						}

						if (trackInfo.cardNumber.equals("") || trackInfo.expDate.equals("")) {
							this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
							return false;
						}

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
				} else
					continue;

			} // while (!stopListening)

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		this._pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		return false;

	}

	private byte[] getbytes(int numRetry) {

		try {
			byte[] tempBuffer = new byte[1024];
			int nCount = 0;
			int ix = 0;

			while (true) {

				if (this.inputStream.available() > 0) {
					byte ch = (byte) this.inputStream.read();

					if (ch == STX) {
						tempBuffer[ix++] = STX;
						nCount = 0;

						while (true) {

								if (this.inputStream.available() > 0) {
									ch = (byte) this.inputStream.read();
									if (ch == -1)
										break;

									if (ix >= tempBuffer.length)
										return null;

									tempBuffer[ix++] = ch;

									if (ch == ETX)
										break;
								} else {
									nCount++;
									if (nCount > 500)
										return null;
									try {
										Thread.sleep(10);
									} catch (Exception ex) {
									}
								}
							

						}

						if (ix > 0) {
							byte[] res = new byte[ix];
							System.arraycopy(tempBuffer, 0, res, 0, ix);
							return res;
						} else
							return null;
					}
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

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public synchronized void print(String data) {
		if (!this._isConnected)
			return;
		try {
			Log.d(this.getClass().getName(), "printing...");

			data = "\u0002" + data + "\u0003";

			writeData(data.getBytes());

			Thread.sleep(3000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void printGraphic(byte[] bitmapImage, int width, int height) {
	}

	@Override
	public boolean isMsrCapable() {
		return false;
	}

	@Override
	public boolean isPrinterCapable() {
		return false;
	}

	@Override
	public boolean isTaxiMeterCapable() {
		return true;
	}

	@Override
	public int getDeviceIndex() {
		return PULSAR_METER;
	}

	public static String getDataBetweenTags(final String src, final String startTag, final String endTag) {
		final int init = src.indexOf(startTag);
		if (init == -1) {
			return "";
		}
		final int endInit = src.indexOf(endTag, init + startTag.length());
		if (init != -1 && endInit != -1) {
			return src.substring(init + startTag.length(), endInit);
		}
		return "";
	}

}
