package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the firmware version on the reader and the version offered for it.
 */
public class FirmwareInfo {

    private final String currentVersion;
    private final String latestVersion;

    public FirmwareInfo(String currentVersion, String latestVersion) {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "currentVersion='" + currentVersion + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                '}';
    }
}
