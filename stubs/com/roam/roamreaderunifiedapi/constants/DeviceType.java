/*
 * Stand-in for the card reader device SDK (not served): the card reader models.
 */
package com.roam.roamreaderunifiedapi.constants;

public enum DeviceType {
    G4x,
    RP450c,
    RP350x,
    RP750x,
    MOBY3000,
    RP45BT,
    MOBY8500,
}
