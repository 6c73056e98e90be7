package com.belberen.sdk;

/**
 * A payment card as read from a swiper or keyed in: the card number, its tracks, expiration date
 * (MMYY) and holder name, and for encrypted reads the key serial number and E2E scheme. Text
 * values are never null: a null value is kept as "".
 */
public class CreditCard {

	private String cardNumber = "";
	private String track1Data = "";
	private String track2Data = "";
	private String expirationDate = "";
	private String cardHolderName = "";
	private String ksn = "";
	private String e2eKSN = "";
	private String e2eAlgorithm = "";
	private String e2eTransactionKeyScheme = "";
	private String last4 = "";
	private boolean isEncrypted = false;
	private CreditCardType cardType = null;

	public CreditCard() {
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * The card number with all but its first four and last four characters masked, e.g.
	 * 4111********1111. Numbers of eight characters or fewer are returned as they are.
	 */
	public String getCardNumber() {
		if (cardNumber.length() <= 8) {
			return cardNumber;
		}
		StringBuilder masked = new StringBuilder(cardNumber.substring(0, 4));
		for (int i = 8; i < cardNumber.length(); i++) {
			masked.append('*');
		}
		return masked.append(cardNumber.substring(cardNumber.length() - 4)).toString();
	}

	/**
	 * The card number as it was set.
	 */
	public String getunmaskedCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = text(cardNumber);
	}

	public String getTrack1Data() {
		return track1Data;
	}

	public void setTrack1Data(String track1Data) {
		this.track1Data = text(track1Data);
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = text(track2Data);
	}

	/**
	 * @return the expiration date as MMYY
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * @param expirationDate - the expiration date as MMYY
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = text(expirationDate);
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = text(cardHolderName);
	}

	public void setKSN(String ksn) {
		this.ksn = text(ksn);
	}

	public String getE2EKSN() {
		return e2eKSN;
	}

	public void setE2EKSN(String e2eKSN) {
		this.e2eKSN = text(e2eKSN);
	}

	public String getE2EAlgorithm() {
		return e2eAlgorithm;
	}

	public void setE2EAlgorithm(String e2eAlgorithm) {
		this.e2eAlgorithm = text(e2eAlgorithm);
	}

	public String getE2ETransactionKeyScheme() {
		return e2eTransactionKeyScheme;
	}

	public void setE2ETransactionKeyScheme(String e2eTransactionKeyScheme) {
		this.e2eTransactionKeyScheme = text(e2eTransactionKeyScheme);
	}

	public void setLast4(String last4) {
		this.last4 = text(last4);
	}

	public boolean getIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	/**
	 * @return the card type, null until set
	 */
	public CreditCardType getCardType() {
		return cardType;
	}

	public void setCardType(CreditCardType cardType) {
		this.cardType = cardType;
	}

	/**
	 * Cards with E2E data embedded inside (private cards) are not read by this SDK.
	 */
	public boolean isPrivateCard() {
		return false;
	}

	/**
	 * Wipes the card data once a transaction is done with it. The last four digits and the card
	 * type stay.
	 */
	public void sanitize() {
		cardNumber = "";
		track1Data = "";
		track2Data = "";
		expirationDate = "";
		cardHolderName = "";
		ksn = "";
		e2eKSN = "";
	}
}
