/*
 * Stand-in for the card reader device SDK (not served): how a card reader is attached.
 */
package com.roam.roamreaderunifiedapi.constants;

public enum CommunicationType {
    AudioJack,
    Bluetooth,
    Usb,
}
