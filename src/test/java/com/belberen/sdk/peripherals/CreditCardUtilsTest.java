package com.belberen.sdk.peripherals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CreditCardUtilsTest {

	private final CreditCardUtils utils = new CreditCardUtils();

	@Test
	public void parsesPlainTracksWithTrackTwoWinningAndExpiryAsMonthYear() {
		CreditCardUtils.TrackInfo both = utils.ParseStandardCardRead(
				"%B4111 1111 1111 1111^DOE/JOHN^25121010000000000000?;5500000000000004=26011010000000000000?");
		assertEquals("B4111 1111 1111 1111^DOE/JOHN^25121010000000000000", both.track1Data);
		assertEquals("5500000000000004=26011010000000000000", both.track2Data);
		assertEquals("5500000000000004", both.cardNumber);
		assertEquals("0126", both.expDate);
		assertEquals("DOE/JOHN", both.name);

		CreditCardUtils.TrackInfo trackOne = utils.ParseStandardCardRead("%B4111 1111 1111 1111^DOE/JOHN^25121010000000000000?");
		assertEquals("4111111111111111", trackOne.cardNumber);
		assertEquals("1225", trackOne.expDate);

		assertNull(utils.ParseStandardCardRead("no tracks here"));
	}

	@Test
	public void turnsAnEncryptedReadIntoItsEightFields() throws Exception {
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// STX, length, new encode type, track status, track lengths 0/20/0, masked track 2, then
		// encrypted track 2 and a KSN
		read.write(new byte[] { 0x02, 0x00, 0x00, (byte) 0x80, 0x00, 0, 20, 0, 0x02, (byte) 0x82 });
		read.write(";4111********1111=2512?".getBytes("ASCII"));
		read.write(0x3A); // LRC
		for (int i = 0; i < 24; i++) {
			read.write(i);
		}
		read.write(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01 });
		read.write(new byte[] { 0x00, 0x00, 0x03 });

		assertEquals("1\u0002FFFF9876543210E00001\u0002\u0002000102030405060708090A0B0C0D0E0F1011121314151617\u0002\u0002"
				+ "4111********1111\u0002\u00021225", utils.parseUnimagData(read.toByteArray(), false));
	}
}
