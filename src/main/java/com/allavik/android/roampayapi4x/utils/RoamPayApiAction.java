package com.allavik.android.roampayapi4x.utils;

/**
 * The actions of the payment API. The name of each is sent to the gateway as DF48.
 */
public enum RoamPayApiAction {
	CreditSale,
	CreditRefund,
	CreditRefundAgainstTransaction,
	CreditVoid,
	CashSale,
	CashRefund,
	UpdateTransaction,
	UploadSignatureImage,
	UploadProductInfo,
	UploadOfflineTransaction,
	GetOfflineTransactions,
	GetOfflineTransactionDetails,
	CancelOfflineTransaction,
	SystemInfo,
	ChangePassword,
	ForgotPassword,
	None
}
