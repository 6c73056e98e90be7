package com.landicorp.emv.comm.api;

/**
 * Receives what the device sends back over a link, and the link's errors.
 */
public interface CommunicationCallBack
{
	void onReceive(byte[] data);

	void onProgress(byte[] data);

	void onSendOK();

	void onError(int code, String msg);
}
