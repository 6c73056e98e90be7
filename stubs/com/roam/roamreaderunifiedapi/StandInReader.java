/*
 * Stand-in for the card reader itself (a device): what a person does at the reader, set by a test
 * or by the app's start, and read by the native core's stand-in (com.alnolix.mpos.sdk.jni).
 * presentCard is the card swiped, inserted or tapped for the next reads and transactions;
 * setBatteryLevel the battery's charge; offerFirmwareUpdate a newer firmware image for the reader
 * (none by default).
 */
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;
import java.util.List;

public final class StandInReader {
    private static String cardNumber;
    private static String cardExpirationDate;
    private static int batteryLevel = 100;
    private static String firmwareVersion = "1.0";
    private static String offeredFirmwareVersion;
    private static String offeredFirmwareUrl;
    private static boolean offeredFirmwareRequired;

    private StandInReader() {
    }

    /**
     * @param number         the card number, e.g. "4111111111111111"
     * @param expirationDate the expiry as MMYY
     */
    public static synchronized void presentCard(String number, String expirationDate) {
        cardNumber = number;
        cardExpirationDate = expirationDate;
    }

    public static synchronized String getCardNumber() {
        return cardNumber;
    }

    public static synchronized String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public static synchronized void setBatteryLevel(int percent) {
        batteryLevel = percent;
    }

    public static synchronized int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * @param version  the offered firmware's version
     * @param url      where its image is downloaded from
     * @param required whether the reader must take it
     */
    public static synchronized void offerFirmwareUpdate(String version, String url, boolean required) {
        offeredFirmwareVersion = version;
        offeredFirmwareUrl = url;
        offeredFirmwareRequired = required;
    }

    public static synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    /** @return the offered firmware's version, null when none is offered */
    public static synchronized String getOfferedFirmwareVersion() {
        return offeredFirmwareVersion;
    }

    public static synchronized String getOfferedFirmwareUrl() {
        return offeredFirmwareUrl;
    }

    public static synchronized boolean isOfferedFirmwareRequired() {
        return offeredFirmwareRequired;
    }

    /** The offered firmware was written to the reader, which now runs it. */
    public static synchronized void installOfferedFirmware() {
        firmwareVersion = offeredFirmwareVersion;
        offeredFirmwareVersion = null;
        offeredFirmwareUrl = null;
    }

    /**
     * @return the readers of this type in reach: one per connection type, named by type and
     * connection, e.g. "RP750x Usb"
     */
    public static List<Device> readersOfType(DeviceType type) {
        List<Device> devices = new ArrayList<>();
        for (CommunicationType connection : CommunicationType.values()) {
            devices.add(new Device(type, connection, type.name() + " " + connection.name()));
        }
        return devices;
    }
}
