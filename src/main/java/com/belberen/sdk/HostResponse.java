/*
 * An immutable reply from the gateway. The constructor stores each value once in a final field,
 * and each getter returns that field unchanged.
 */
package com.belberen.sdk;

/**
 * The gateway's reply to a transaction.
 */
public class HostResponse {

	/**
	 * The card type as given to the constructor. No default is put in its place, so it may be null
	 * if the caller passed null.
	 */
	private final CreditCardType cardType;
	private final String responseCode;
	private final String responseText;
	private final String approvalCode;
	private final String transactionId;
	private final String grandTotal;
	/**
	 * The AVS and CVV results are kept as single characters. A result that was not sent reads as
	 * character 0, not as a space.
	 */
	private final char avsResponse;
	private final char cvvResponse;
	private final String gatewayReferenceNumber;
	/**
	 * The amounts are kept as the text the caller passed. They are never parsed or rounded, so
	 * their format is whatever the caller used.
	 */
	private final String authorizedAmount;
	private final String settlementAmount;

	/**
	 * Values are stored as passed, with no checks or conversion. A null or empty argument comes
	 * back unchanged from its getter.
	 */
	public HostResponse(CreditCardType cardType, String responseCode, String responseText,
			String approvalCode, String transactionId, String grandTotal, char avsResponse,
			char cvvResponse, String gatewayReferenceNumber, String authorizedAmount,
			String settlementAmount) {
		this.cardType = cardType;
		this.responseCode = responseCode;
		this.responseText = responseText;
		this.approvalCode = approvalCode;
		this.transactionId = transactionId;
		this.grandTotal = grandTotal;
		this.avsResponse = avsResponse;
		this.cvvResponse = cvvResponse;
		this.gatewayReferenceNumber = gatewayReferenceNumber;
		this.authorizedAmount = authorizedAmount;
		this.settlementAmount = settlementAmount;
	}

	public CreditCardType getCardType() {
		return cardType;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getGrandTotal() {
		return grandTotal;
	}

	/**
	 * @return the AVS result character, 0 when none was sent
	 */
	public char getAVSResponse() {
		return avsResponse;
	}

	/**
	 * @return the CVV result character, 0 when none was sent
	 */
	public char getCVVResponse() {
		return cvvResponse;
	}

	public String getGatewayReferenceNumber() {
		return gatewayReferenceNumber;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public String getSettlementAmount() {
		return settlementAmount;
	}
}
