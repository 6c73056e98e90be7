/*
 * Drives UsbManager_HID and its TLV variant UsbManager_TLV against the reader from UsbManagerAPI,
 * which records what it receives and returns answers queued in advance. Each test opens the link
 * on the first id that discovery finds, with Events as the callback. Events turns every callback
 * into a line of text in a queue that the test reads in order. The tests check exchanges through
 * the payload or frame sent and the replies passed on, then cancel, unplug and opening in
 * master-slave mode. Each singleton that exists is closed after each test.
 */
package com.landicorp.emv.comm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landicorp.usb.manager.UsbManagerAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManagerAPI.Reader reader = UsbManagerAPI.getInstance(context).getReader();
    private final Events events = new Events();

    private static class Events implements CommunicationCallBack {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        public void onReceive(byte[] data) { queue.add("receive " + Arrays.toString(data)); }
        public void onProgress(byte[] data) { queue.add("progress " + Arrays.toString(data)); }
        public void onSendOK() { queue.add("sent"); }
        public void onError(int code, String msg) { queue.add("error " + code + " " + msg); }
        /**
         * Waits up to five seconds for the next event and returns null on timeout, so a missing
         * event fails the comparing assert instead of blocking the test.
         */
        String next() throws InterruptedException { return queue.poll(5, TimeUnit.SECONDS); }
    }

    /**
     * Builds a frame of a type byte, a second byte left 0, a length byte and the value; tlv(0x11,
     * 1, 2) gives {0x11, 0, 2, 1, 2}.
     */
    private static byte[] tlv(int type, int... value) {
        byte[] data = new byte[value.length + 3];
        data[0] = (byte) type;
        data[2] = (byte) value.length;
        for (int i = 0; i < value.length; i++) data[i + 3] = (byte) value[i];
        return data;
    }

    private static byte[] last(List<byte[]> frames) {
        return frames.get(frames.size() - 1);
    }

    @After
    public void close() {
        // Either singleton may be null when no test created it, so each is closed only if it
        // exists.
        if (UsbManager_HID.getInstance() != null) UsbManager_HID.getInstance().closeDevice();
        if (UsbManager_TLV.getInstance_3() != null) UsbManager_TLV.getInstance_3().closeDevice();
    }

    private UsbManager_HID open(UsbManager_HID link) {
        // Discovery returns a map keyed by device id; the first key is opened, and openDevice
        // returning 0 means the link opened.
        String id = link.startDiscovery(context).keySet().iterator().next();
        assertEquals(0, link.openDevice(id, events));
        assertTrue(link.isConnected());
        return link;
    }

    /** The reader may answer before exchangeData reports the send: only the replies keep their order. */
    private List<String> repliesAfterSend(int replies) throws Exception {
        List<String> seen = new ArrayList<>();
        // Reads one event more than the expected replies, because "sent" comes somewhere among
        // them; removing it leaves only the replies, in order. For example, repliesAfterSend(2)
        // reads three events.
        for (int i = 0; i <= replies; i++) seen.add(events.next());
        assertTrue(seen.remove("sent"));
        return seen;
    }

    @Test
    public void hidExchangeSendsThePayloadAndPassesTheReplyOn() throws Exception {
        UsbManager_HID hid = open(UsbManager_HID.getInstance(context));
        assertSame(hid, UsbManager_HID.getInstance());
        assertEquals(CommunicationManagerBase.DeviceCommunicationChannel.USB_HID, hid.getDeviceCommunicationChannel());
        // The answer is queued before the exchange, so the reader can reply as soon as the payload
        // arrives.
        reader.answer(new byte[] {9, 8});

        // exchangeData takes the payload as a list of Byte objects plus a timeout, and returns 0
        // when the send is accepted.
        assertEquals(0, hid.exchangeData(Arrays.asList((byte) 1, (byte) 2, (byte) 3), 1000));

        assertEquals(Arrays.asList("receive [9, 8]"), repliesAfterSend(1));
        // The HID link sends the payload as it is, without a frame around it.
        assertArrayEquals(new byte[] {1, 2, 3}, last(reader.received()));
    }

    @Test
    public void tlvExchangeReportsProgressThenTheReply() throws Exception {
        UsbManager_HID tlv = open(UsbManager_TLV.getInstance(context));
        assertEquals(CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV, tlv.getDeviceCommunicationChannel());
        // Two answers are queued. Type 0x12 comes back through onProgress with the value 50, and
        // type 0x11 through onReceive with 0x90 0x00, which prints as -112 and 0 because Java
        // bytes are signed.
        reader.answer(tlv(0x12, 50));
        reader.answer(tlv(0x11, 0x90, 0));

        assertEquals(0, tlv.exchangeData(Arrays.asList((byte) 1, (byte) 2), 1000));

        assertEquals(Arrays.asList("progress [50]", "receive [-112, 0]"), repliesAfterSend(2));
        // The TLV link wraps the payload in a type 0x11 frame: {0x11, 0, 2, 1, 2}.
        assertArrayEquals(tlv(0x11, 1, 2), last(reader.received()));
    }

    @Test
    public void cancelSendsACancelFrameAndReportsSuccess() throws Exception {
        UsbManager_HID tlv = open(UsbManager_TLV.getInstance(context));

        assertEquals(0, tlv.cancelExchange());

        // cancelExchange returns 0, while the cancel itself is reported through onError with code
        // 12 and "Cancel success."; the frame sent is type 0x16 with no value.
        assertEquals("error 12 Cancel success.", events.next());
        assertArrayEquals(tlv(0x16), last(reader.received()));
    }

    @Test
    public void unplugClosesTheLinkAndIsReported() throws Exception {
        UsbManager_HID hid = open(UsbManager_HID.getInstance(context));

        reader.unplug();

        // Unplugging is reported as error -10 and drops the connection, after which exchangeData
        // returns -1; here the test uses the overload that takes its own callback.
        assertEquals("error -10 usb device unpluged", events.next());
        assertFalse(hid.isConnected());
        assertEquals(-1, hid.exchangeData(Arrays.asList((byte) 1), 1000, events));
    }

    @Test
    public void opensOnlyInDuplexMode() {
        UsbManager_HID hid = UsbManager_HID.getInstance(context);

        // Opening in MODE_MASTERSLAVE returns -5 and leaves the link unconnected.
        assertEquals(-5, hid.openDevice(UsbManagerAPI.READER_ID, events, CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE));
        assertFalse(hid.isConnected());
    }
}
