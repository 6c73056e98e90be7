package com.landicorp.emv.comm.api;

/**
 * Told of the result of calibrating a link's parameters. The USB links need no calibration.
 */
public interface CalibrateParamCallback
{
}
