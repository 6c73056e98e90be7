package com.alnolix.mpos.sdk.constants;

/**
 * What the reader's firmware needs: an update that must or may be made, or none.
 */
public enum FirmwareUpdateAction {
    Required,
    Optional,
    None,
}
