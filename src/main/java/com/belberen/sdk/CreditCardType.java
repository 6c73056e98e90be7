package com.belberen.sdk;

/**
 * The card brand, named by the short codes VI, MC, AX, DI, DC and JC ("" when unknown), and the
 * gateway's numeric card-type id (0 when the gateway sent none).
 */
public class CreditCardType {

	private final String name;

	private int id = 0;

	private CreditCardType(String name) {
		this.name = name;
	}

	/**
	 * Tells the brand from the leading digits, so a masked number such as 4111********1111 and a
	 * short or empty number are accepted. Never returns null.
	 */
	public static CreditCardType determineCreditCardType(String cardNumber) {
		String number = cardNumber == null ? "" : cardNumber;
		int prefix2 = leadingNumber(number, 2);
		int prefix3 = leadingNumber(number, 3);
		int prefix4 = leadingNumber(number, 4);

		if (number.startsWith("4")) {
			return new CreditCardType("VI");
		} else if (prefix2 >= 51 && prefix2 <= 55) {
			return new CreditCardType("MC");
		} else if (prefix2 == 34 || prefix2 == 37) {
			return new CreditCardType("AX");
		} else if (prefix4 == 6011 || prefix2 == 65) {
			return new CreditCardType("DI");
		} else if ((prefix3 >= 300 && prefix3 <= 305) || prefix2 == 36 || prefix2 == 38) {
			return new CreditCardType("DC");
		} else if (prefix4 >= 3528 && prefix4 <= 3589) {
			return new CreditCardType("JC");
		}
		return new CreditCardType("");
	}

	/**
	 * The first digits as a number, or -1 when there are fewer digits than asked for.
	 */
	private static int leadingNumber(String number, int digits) {
		try {
			return Integer.parseInt(number.substring(0, digits));
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Set the gateway's card-type id.
	 */
	public void setCardType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
