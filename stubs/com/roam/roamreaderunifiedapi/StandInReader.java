/*
 * Stand-in for the card reader itself (a device): what a person does at the reader, set by a test
 * (the app's start presents no card), and read by the native core's stand-in
 * (com.alnolix.mpos.sdk.jni). presentCard is the card swiped, inserted or tapped for the next
 * reads and transactions (a null number: none), with the balance available on it that balance
 * inquiries answer; setBatteryLevel the battery's charge; offerFirmwareUpdate a newer firmware
 * image for the reader (none by default).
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
    private static int availableBalance;
    private static int batteryLevel = 100;
    private static String firmwareVersion = "1.0";
    private static String offeredFirmwareVersion;
    private static String offeredFirmwareUrl;
    private static boolean offeredFirmwareRequired;

    private StandInReader() {
    }

    /** A card with no balance available on it. */
    public static void presentCard(String number, String expirationDate) {
        presentCard(number, expirationDate, 0);
    }

    /**
     * @param number           the card number, e.g. "4111111111111111"; null takes the card away
     * @param expirationDate   the expiry as MMYY
     * @param availableBalance the balance available on the card, in cents
     */
    public static synchronized void presentCard(String number, String expirationDate, int availableBalance) {
        cardNumber = number;
        cardExpirationDate = expirationDate;
        StandInReader.availableBalance = availableBalance;
    }

    public static synchronized String getCardNumber() {
        return cardNumber;
    }

    public static synchronized String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public static synchronized int getAvailableBalance() {
        return availableBalance;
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
