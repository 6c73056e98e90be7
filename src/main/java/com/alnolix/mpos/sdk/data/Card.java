/*
 * Holds one payment card's number, expiry date, AVS and CVV strings and its POS entry mode, all
 * fixed at construction, and moves them between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must write and read the same five values in the same order, and
 * CREATOR calls that constructor to rebuild a card. toString masks the number and the CVV but
 * prints the other values as stored.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.POSEntryMode;

/**
 * The representation of a payment card.
 */
public class Card implements Parcelable{

    /* Attributes */

    /**
     * Represents the cleartext card data number (PAN).
     */
    private final String cardNumber;

    /**
     * The expiration date of the card.
     */
    private final String cardExpirationDate;

    /**
     * The "Address Verification Service" of the card.
     */
    private final String cardAVS;

    /**
     * The "Card Verification Value" of the card.
     */
    private final String cardCVV;

    /**
     * The POS entry mode of the card.
     */
    private final POSEntryMode entryMode;

    /* Constructor */

    public Card(String cardNumber, String cardExpirationDate, String cardAVS, String cardCVV, POSEntryMode entryMode) {
        // Values are stored exactly as passed with no checks, so any of them may be null.
        this.cardNumber = cardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.cardAVS = cardAVS;
        this.cardCVV = cardCVV;
        this.entryMode = entryMode;
    }

    /* Getters */

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getCardAVS() {
        return cardAVS;
    }

    public String getCardCVV() {
        return cardCVV;
    }

    public POSEntryMode getPOSEntryMode() {
        return entryMode;
    }

    @Override
    public String toString() {
        // Keeps only the last four characters of the number after XXXX: 4111111111111111 prints as
        // XXXX1111, while a three-character number such as 123 gives Math.max(0, -1) = 0 and
        // prints as XXXX123. A non-null CVV always prints as XXX.
        return "Card{" +
                "cardNumber='" + (cardNumber == null ? null : "XXXX" + cardNumber.substring(Math.max(0, cardNumber.length() - 4))) + '\'' +
                ", cardExpirationDate='" + cardExpirationDate + '\'' +
                ", cardAVS='" + cardAVS + '\'' +
                ", cardCVV='" + (cardCVV == null ? null : "XXX") + '\'' +
                ", entryMode=" + entryMode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardExpirationDate);
        dest.writeString(this.cardAVS);
        dest.writeString(this.cardCVV);
        // The entry mode is sent as its enum ordinal, with -1 standing for null, so the writing
        // and reading sides must share the same POSEntryMode constant order.
        dest.writeInt(this.entryMode == null ? -1 : this.entryMode.ordinal());
    }

    protected Card(Parcel in) {
        this.cardNumber = in.readString();
        this.cardExpirationDate = in.readString();
        this.cardAVS = in.readString();
        this.cardCVV = in.readString();
        int tmpEntryMode = in.readInt();
        // Maps -1 back to null; any other value indexes values(), which throws if the ordinal is
        // out of range.
        this.entryMode = tmpEntryMode == -1 ? null : POSEntryMode.values()[tmpEntryMode];
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
