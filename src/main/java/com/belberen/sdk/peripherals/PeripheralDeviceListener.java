package com.belberen.sdk.peripherals;

import com.belberen.sdk.CreditCard;

/**
 * Receives card reads from a connected swiper, on the device's listener thread.
 */
public interface PeripheralDeviceListener {

	/**
	 * The outcome of a swipe.
	 */
	enum CardDataStatus {
		Good_Read, Bad_Read, Track2_Missing
	}

	/**
	 * @param card - the card read, null unless status is Good_Read
	 * @param status - the outcome of the swipe
	 * @return true when done, which ends listening; false to keep listening
	 */
	boolean dataAvailable(CreditCard card, CardDataStatus status);
}
