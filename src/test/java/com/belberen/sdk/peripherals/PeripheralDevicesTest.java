package com.belberen.sdk.peripherals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import belberen.BluetoothDevicePeer;

import com.belberen.sdk.CreditCard;
import com.belberen.sdk.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;

import unimag.UniMagReader;

/**
 * Peripherals on the stand-in devices' far end of the socket. The device is not registered (the
 * licence check stays in force), so a swipe is parsed into its tracks and then refused at the
 * processor check, unless a test sets the processor that a registration would store.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralDevicesTest {

	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String TRACK1 = "%B4111111111111111^DOE/JOHN^25121010000000000000?";
	private static final String TRACK2 = ";4111111111111111=25121010000000000000?";

	private final Context context = RuntimeEnvironment.getApplication();
	private final LinkedBlockingQueue<String> reads = new LinkedBlockingQueue<>();
	private final PeripheralDeviceListener listener = (CreditCard card, PeripheralDeviceListener.CardDataStatus status) -> {
		reads.add(status + (card == null ? "" : " with a card"));
		return true;
	};
	private BluetoothDevicePeer peer;

	@Before
	public void setUp() {
		Transaction.DEBUG = true;
		DeviceUtils.initBluetooth(context);
	}

	@After
	public void tearDown() throws Exception {
		DeviceUtils.cleanupBluetooth(context);
		if (peer != null) {
			peer.close();
		}
		Transaction.DEBUG = false;
	}

	private void connect(String deviceName, boolean p25) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName(deviceName);
		assertTrue(DeviceUtils.connectPeripheralDevice(context, ADDRESS, listener));
		BluetoothSocket socket = ((EclairBluetoothSocket) DeviceUtils.getPeripheralDevice()._socket).bluetoothSocket;
		ShadowBluetoothSocket far = Shadow.extract(socket);
		peer = new BluetoothDevicePeer(far.getOutputStreamSink(), far.getInputStreamFeeder(), p25);
	}

	/**
	 * Starts listening, waits until the reader was enabled, then swipes.
	 */
	private void swipe(int enableBytes, byte[] card) throws Exception {
		DeviceUtils.setSwipeListener(listener);
		peer.awaitReceived(enableBytes, 5000);
		Thread.sleep(300);
		peer.send(card);
	}

	private void assertTrackTwoReachedTheProcessorCheck() throws Exception {
		for (int i = 0; i < 50; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEST")) {
				if (item.msg.equals("trackInfo.track2Data : " + TRACK2.substring(1, TRACK2.length() - 1))) {
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("track 2 not parsed: " + ShadowLog.getLogsForTag("TEST"));
	}

	@Test
	public void ab320mSwipeIsParsedAndRefusedWithoutRegistration() throws Exception {
		connect("AB320M-0042", false);
		String card = "\u0002T01:" + TRACK1 + "\u0003\u0002T02:" + TRACK2 + "\u0003\u0002T03:\u0003";
		swipe(1, card.getBytes("ASCII"));
		assertEquals("Bad_Read", reads.poll(10, TimeUnit.SECONDS));
		assertTrackTwoReachedTheProcessorCheck();
	}

	@Test
	public void p25CardFrameIsParsedAndRefusedWithoutRegistration() throws Exception {
		connect("P25-M 1234", true);
		DeviceUtils.setSwipeListener(listener);
		// ENQ, answered with ACK, then the reader-enable frame
		peer.awaitReceived(15, 5000);
		Thread.sleep(300);
		peer.sendCardFrame("2" + String.format("%04d", TRACK2.length()) + TRACK2);
		assertEquals("Bad_Read", reads.poll(10, TimeUnit.SECONDS));
		assertTrackTwoReachedTheProcessorCheck();
	}

	@Test
	public void sh2000SwipeLineIsParsedAndRefusedWithoutRegistration() throws Exception {
		connect("SH2000", false);
		swipe(1, (TRACK1 + TRACK2 + "\r\n").getBytes("ASCII"));
		assertEquals("Bad_Read", reads.poll(10, TimeUnit.SECONDS));
		assertTrackTwoReachedTheProcessorCheck();
	}

	@Test
	public void swipeWithoutTrackTwoIsNoGoodReadWhenTheProcessorNeedsIt() throws Exception {
		Transaction.updateSharedPrefs(context, "processor", String.valueOf(PeripheralDevice.PROCESSOR_MONERISUSA));
		connect("WOOSIM", false);
		// an unencrypted track-1 read: 'C' at 1, '1' at 3, the 76-character track between FS marks
		String track1 = String.format("%-76s", TRACK1.substring(1, TRACK1.length() - 1)).replace(' ', '0');
		swipe(0, ("\u0002C01\u001c" + track1 + "\u001c\u0003\r\n").getBytes("ASCII"));
		assertEquals("Track2_Missing", reads.poll(10, TimeUnit.SECONDS));
		assertNull(reads.poll(500, TimeUnit.MILLISECONDS));

		UniMagReader reader = UniMagReader.plugIn();
		assertTrue(DeviceUtils.connectAJRPeripheralDevice(context, listener));
		DeviceUtils.setSwipeListener(listener);
		reader.swipe(TRACK1.getBytes("ASCII"));
		assertEquals("Track2_Missing", reads.poll(10, TimeUnit.SECONDS));
		assertNull(reads.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void settingTheSwipeListenerAgainStopsTheOldListenerThread() throws Exception {
		connect("SH2000", false);
		DeviceUtils.setSwipeListener(listener);
		Thread first = DeviceUtils.getSwiper()._dataListenerThread;
		DeviceUtils.setSwipeListener(listener);
		first.join(2000);
		assertFalse(first.isAlive());
		assertTrue(DeviceUtils.getSwiper()._dataListenerThread.isAlive());
	}

	@Test
	public void aSocketTheDeviceCouldNotCreateDoesNotConnect() {
		EclairBluetoothDevice device = new EclairBluetoothDevice(ADDRESS);
		device.bluetoothDevice = null; // as with no adapter
		assertThrows(IOException.class, () -> new EclairBluetoothSocket(context, device).connect());
		assertThrows(IOException.class, () -> new CupcakeBluetoothSocket(context,
				new CupcakeBluetoothDevice((backport.android.bluetooth.BluetoothDevice) null)).connect());
	}

	@Test
	public void p25CardFrameInTwoChunksIsParsedWhole() throws Exception {
		byte[] data = ("2" + String.format("%04d", TRACK2.length()) + TRACK2).getBytes("ISO-8859-1");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("H0" + String.format("%04d", data.length)).getBytes("ISO-8859-1"));
		body.write(data);
		body.write(Frame.calCheckSum(data, 0, data.length));
		byte[] frame = Frame.encode(body.toByteArray(), 0, body.size());
		assertNull(Transfer.parseData(Arrays.copyOfRange(frame, 0, frame.length / 2)));
		assertEquals("Track Number:2\nTrack Info:" + TRACK2 + "\n",
				Transfer.parseData(Arrays.copyOfRange(frame, frame.length / 2, frame.length)));
	}

	@Test
	public void uniMagSwipeIsParsedAndRefusedWithoutRegistration() throws Exception {
		UniMagReader reader = UniMagReader.plugIn();
		assertTrue(DeviceUtils.connectAJRPeripheralDevice(context, listener));
		DeviceUtils.setSwipeListener(listener);
		reader.swipe((TRACK1 + TRACK2).getBytes("ASCII"));
		assertEquals("Bad_Read", reads.poll(10, TimeUnit.SECONDS));
		assertTrackTwoReachedTheProcessorCheck();
	}

	@Test
	public void sh2000PrintsReceiptTextAndRaster() throws Exception {
		connect("SH2000", false);
		byte[] raster = { (byte) 0xF0, 0x0F, (byte) 0xAA, 0x55 };
		DeviceUtils.print("TOTAL 12.50\n");
		DeviceUtils.printGraphic(raster, 2, 2);

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write("TOTAL 12.50\n".getBytes("ASCII"));
		expected.write(new byte[] { 0x1D, 'v', '0', '0', 2, 0, 2, 0 });
		expected.write(raster);
		assertArrayEquals(expected.toByteArray(), peer.awaitReceived(expected.size(), 5000));
	}
}
