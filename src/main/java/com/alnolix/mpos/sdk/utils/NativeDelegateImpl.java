package com.alnolix.mpos.sdk.utils;

import java.io.File;

/**
 * What the native core asks of the app's side: where its files go. The root is the app's files
 * directory, which holds the "firmwares" folder that Ingenico.initialize makes.
 */
public class NativeDelegateImpl {

    private final String filesDirAbsolutePath;

    public NativeDelegateImpl(String filesDirAbsolutePath) {
        this.filesDirAbsolutePath = filesDirAbsolutePath;
    }

    /**
     * @param fileName name of a firmware image
     * @return the path the image is downloaded to, in the firmwares folder
     */
    public String getFirmwareFilePath(String fileName) {
        return filesDirAbsolutePath + File.separator + "firmwares" + File.separator + fileName;
    }
}
