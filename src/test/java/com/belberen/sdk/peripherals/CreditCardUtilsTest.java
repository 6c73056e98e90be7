package com.belberen.sdk.peripherals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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

	@Test
	public void trackInfoComesBackFromSerialization() throws Exception {
		CreditCardUtils.TrackInfo read = utils.ParseStandardCardRead(
				"%B4111 1111 1111 1111^DOE/JOHN^25121010000000000000?;4111111111111111=25121010000000000000?");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(read);
		}
		CreditCardUtils.TrackInfo back = (CreditCardUtils.TrackInfo) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(read.track1Data, back.track1Data);
		assertEquals(read.track2Data, back.track2Data);
		assertEquals("4111111111111111", back.cardNumber);
		assertEquals("1225", back.expDate);
		assertEquals("DOE/JOHN", back.name);
	}

	@Test
	public void readsWithoutCardDataGiveNull() throws Exception {
		// a bad swipe: plain text without track sentinels
		assertNull(utils.parseUnimagData("bad swipe".getBytes("ASCII"), false));

		// new encode type with encrypted track 2 and a KSN, but no masked track
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		read.write(new byte[] { 0x02, 0x00, 0x00, (byte) 0x80, 0x00, 0, 20, 0, 0x00, (byte) 0x82 });
		read.write(new byte[24]);
		read.write(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01 });
		read.write(new byte[] { 0x00, 0x00, 0x03 });
		assertNull(utils.parseUnimagData(read.toByteArray(), false));

		// old encode type with both track lengths zero: the KSN and the trailer only
		read.reset();
		read.write(new byte[] { 0x02, 0x00, 0x00, 0x00, 0x00, 0, 0, 0 });
		read.write(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01 });
		read.write(new byte[] { 0x00, 0x00, 0x03 });
		assertNull(utils.parseUnimagData(read.toByteArray(), false));
	}
}
