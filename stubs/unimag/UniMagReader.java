package unimag;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the UniMag audio-jack card reader and its driver (a device; the driver is not
 * served by a public registry). A reader is put into the jack with plugIn(); each swipe(bytes)
 * hands the bytes the reader would send for a card to whoever opened it.
 */
public class UniMagReader {

	private static UniMagReader plugged = null;

	private final BlockingQueue<byte[]> swipes = new LinkedBlockingQueue<byte[]>();

	/**
	 * Puts a reader into the audio jack, replacing any other.
	 */
	public static synchronized UniMagReader plugIn() {
		plugged = new UniMagReader();
		return plugged;
	}

	/**
	 * @return the reader in the jack, or null when none is plugged in
	 */
	public static synchronized UniMagReader open() {
		return plugged;
	}

	/**
	 * A card swiped through the reader: its raw bytes.
	 */
	public void swipe(byte[] cardData) {
		swipes.add(cardData.clone());
	}

	/**
	 * @return the bytes of the next swipe, or null when none came within the timeout
	 */
	public byte[] read(long timeoutMillis) throws InterruptedException {
		return swipes.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Drops the swipes not yet read.
	 */
	public void close() {
		swipes.clear();
	}
}
