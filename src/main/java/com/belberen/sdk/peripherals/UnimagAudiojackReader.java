/*
 * Drives a UniMag swiper in the audio jack. connect() opens the reader only on a compatible device
 * and marks the device connected only when an open reader came back. listenForData then polls the
 * reader until stopListening is set, parses each swipe through CreditCardUtils, and reports the
 * swipe to the listener. Printing and taxi-meter calls do nothing here.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

import com.belberen.sdk.CreditCard;

import unimag.UniMagReader;

/**
 * The UniMag card reader in the audio jack. It has no Bluetooth socket: connect() opens the
 * reader, and each swipe's bytes go through parseUnimagData and the BelbeRen parser.
 */
class UnimagAudiojackReader extends PeripheralDevice {

	/**
	 * Stays null until connect() gets a reader. disconnect() touches it only while _isConnected is
	 * true, which connect() sets only when the reader is non-null.
	 */
	private UniMagReader reader = null;

	public UnimagAudiojackReader(Context context) {
		this._context = context;
		this._deviceName = "UniMag";
	}

	@Override
	public boolean connect() {
		if (DeviceUtils.isUnimagCompatible()) {
			this.reader = UniMagReader.open();
		}
		this._isConnected = (this.reader != null);
		return this._isConnected;
	}

	@Override
	public void disconnect() {
		if (this._isConnected) {
			// Listening is stopped first, so the polling loop is asked to end before its reader is
			// closed.
			stopListeningForData();
			this.reader.close();
			this._isConnected = false;
		}
	}

	String getUniMagSupportInfo() {
		return "\nUniMag manufacturer: " + DeviceUtils.getManufacturer()
				+ "\nUniMag compatible: " + DeviceUtils.isUnimagCompatible();
	}

	@Override
	public int getDeviceIndex() {
		return UNIMAG_AUDIO_SWIPER;
	}

	/**
	 * The reader is always armed while it is open.
	 */
	@Override
	protected boolean enableMSR() {
		return this._isConnected;
	}

	@Override
	protected void disableMSR() {
	}

	@Override
	protected boolean listenForData() {
		try {
			while (!stopListening) {
				// A null read means no swipe arrived. The loop then checks stopListening again and
				// reads once more.
				byte[] data = this.reader.read(100);
				if (data == null) {
					continue;
				}

				CreditCardUtils cardUtils = new CreditCardUtils();
				String cardData = cardUtils.parseUnimagData(data, DeviceUtils.checkE2EMode());
				CreditCardUtils.TrackInfo trackData = cardUtils.ParseCard(cardData);

				// This check runs before the card-number check. A read whose track two is missing
				// is reported as Track2_Missing, not as Bad_Read.
				if (this.processorRequiresTrackTwo(this._context, trackData.track2Data)) {
					_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Track2_Missing);
					return false;
				}

				// A read that gave no card number or no expiration date counts as a bad swipe.
				if (trackData.cardNumber.equals("") || trackData.expDate.equals("")) {
					_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
					return false;
				}

				CreditCard creditObj = new CreditCard();
				// The KSN goes to the E2E field for an encrypted read, and to the plain KSN field
				// otherwise.
				if (trackData.encrypted) {
					creditObj.setE2EKSN(trackData.ksn);
				} else {
					creditObj.setKSN(trackData.ksn);
				}
				creditObj.setIsEncrypted(trackData.encrypted);
				creditObj.setE2EAlgorithm(this.getE2EAlgorithm());
				creditObj.setE2ETransactionKeyScheme(this.getE2ETransactionKeyScheme());
				creditObj.setLast4(trackData.last4);
				creditObj.setTrack1Data(trackData.track1Data);
				creditObj.setTrack2Data(trackData.track2Data);
				creditObj.setCardNumber(trackData.cardNumber);
				creditObj.setExpirationDate(trackData.expDate);
				creditObj.setCardHolderName(trackData.name);

				// Only the first good swipe is handled in each call. The listener's answer becomes
				// the result, where true means done.
				return _pdl.dataAvailable(creditObj, PeripheralDeviceListener.CardDataStatus.Good_Read);
			}
			// Reached only when stopListening ended the loop before any swipe arrived.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			_pdl.dataAvailable(null, PeripheralDeviceListener.CardDataStatus.Bad_Read);
		}
		return false;
	}

	@Override
	public boolean isMsrCapable() {
		return true;
	}

	@Override
	public boolean isPrinterCapable() {
		return false;
	}

	@Override
	public boolean isTaxiMeterCapable() {
		return false;
	}

	/**
	 * The device has no printer, so it reports zero characters per line.
	 */
	@Override
	public int getCharsPerLine() {
		return 0;
	}

	@Override
	public void print(String str) {
	}

	@Override
	public void printGraphic(byte[] bitmapImage, int width, int height) {
	}
}
