package com.alnolix.mpos.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for requests.
 */
public final class TimeHelper {

    private TimeHelper() {
    }

    /**
     * @return the current time in UTC as ISO-8601 text, for example 2024-05-01T13:45:00.000Z
     */
    public static String getUTCTimestamp() {
        // A new format each call: SimpleDateFormat is not thread safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
