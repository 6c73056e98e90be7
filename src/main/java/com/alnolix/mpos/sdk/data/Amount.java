package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <h3>Amount</h3>
 * <br>
 * <p/>
 * Java Bean containing the breakdown of a total amount.
 * <br>
 * <br>
 * {@link Serializable}
 */
public class Amount implements Parcelable, Serializable {
   /* Attributes */

   private String currency;
   /**
    * Amounts are nullable Integers, and the Parcel code keeps null distinct from 0. Code reading
    * them must allow for null.
    */
   private Integer total;
   private Integer subtotal;
   private Integer tax;
   private Integer discount;
   private String discountDescription;
   private Integer tip;
   /**
    * Surcharge is the amount to be added to the card
    * */
   private Integer surcharge;

   /* Constructors */
   /**
    * Constructs an object containing the breakdown of a total amount.
    *
    * @param currency            The currency in which the amount is in ISO 4217 format.
    * @param total               The Total amount.
    * @param subtotal            The Subtotal amount.
    * @param tax                 The Tax amount.
    * @param discount            The Discount amount.
    * @param discountDescription The Discount Description.
    * @param tip                 The Tip amount.
    */
   public Amount(String currency, Integer total, Integer subtotal, Integer tax, Integer discount, String discountDescription, Integer tip) {
      // This constructor leaves surcharge null. The two-argument constructor sets it to 0, so
      // getSurcharge can return either depending on how the object was built.
      this.currency = currency;
      this.total = total;
      this.subtotal = subtotal;
      this.tax = tax;
      this.discount = discount;
      this.tip = tip;
      this.discountDescription = discountDescription;
   }

   /**
    * Constructs an object containing the breakdown of a total amount.
    *
    * @param currency            The currency in which the amount is in ISO 4217 format.
    * @param total               The Total amount.
    * @param subtotal            The Subtotal amount.
    * @param tax                 The Tax amount.
    * @param discount            The Discount amount.
    * @param discountDescription The Discount Description.
    * @param tip                 The Tip amount.
    * @param surcharge           The Surcharge amount.
    */
   public Amount(String currency, Integer total, Integer subtotal, Integer tax, Integer discount, String discountDescription, Integer tip, Integer surcharge) {
      this.currency = currency;
      this.total = total;
      this.subtotal = subtotal;
      this.tax = tax;
      this.discount = discount;
      this.tip = tip;
      this.discountDescription = discountDescription;
      this.surcharge = surcharge;
   }

   /**
    * Constructs an object containing the breakdown of a total amount with zero subtotal, zero tax, zero discount, zero tip and zero surcharge.
    *
    * @param currency The currency in which the amount is in ISO 4217 format.
    * @param total    The Total amount.
    */
   public Amount(String currency, Integer total) {
      // Every amount except total defaults to 0 and the description to null. For example,
      // Amount("USD", 500) has subtotal, tax, discount, tip and surcharge all 0.
      this(currency, total, 0, 0, 0, null, 0, 0);
   }

   /**
    * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
    * reordering a field on one side only shifts every later value into the wrong field.
    */
   protected Amount(Parcel in) {
      currency = in.readString();
      // readValue gives back null when null was written, so a null amount stays null after the
      // round trip instead of becoming 0.
      total = (Integer)in.readValue(Integer.class.getClassLoader());
      subtotal = (Integer)in.readValue(Integer.class.getClassLoader());
      tax = (Integer)in.readValue(Integer.class.getClassLoader());
      discount = (Integer)in.readValue(Integer.class.getClassLoader());
      discountDescription = in.readString();
      tip = (Integer)in.readValue(Integer.class.getClassLoader());
      surcharge = (Integer)in.readValue(Integer.class.getClassLoader());
   }
   /* Getters */
   /**
    * Gets the currency in which the amount is in.
    *
    * @return The currency in which the amount is in ISO 4217 format.
    */
   public String getCurrency() {
      return currency;
   }

   /**
    * Sets the currency in which the amount is.
    *
    * @param currency The currency in which the amount is in ISO 4217 format.
    */
   public Amount setCurrency (String currency) {
      // Setters return this so calls can be chained, e.g. new Amount("USD",
      // 1000).setTax(80).setTip(150).
      this.currency = currency;
      return this;
   }

   /**
    * Gets the total.
    *
    * @return The total amount.
    */
   public Integer getTotal() {
      return total;
   }

   /**
    * Sets the total
    *
    * @param total The total amount.
    */
   public Amount setTotal(Integer total) {
      this.total = total;
      return this;
   }
   /**
    * Gets the subtotal.
    *
    * @return The subtotal amount.
    */
   public Integer getSubtotal() {
      return subtotal;
   }

   /**
    * Sets the subtotal.
    *
    * @param subtotal The subtotal amount.
    */
   public Amount setSubtotal(Integer subtotal) {
      this.subtotal = subtotal;
      return this;
   }

   /**
    * Gets the tax.
    *
    * @return The tax amount.
    */
   public Integer getTax() {
      return tax;
   }

   /**
    * Sets the tax.
    *
    * @param tax The tax amount.
    */
   public Amount setTax(Integer tax) {
      this.tax = tax;
      return this;
   }

   /**
    * Gets the discount amount applied.
    *
    * @return The discount amount applied.
    */
   public Integer getDiscount() {
      return discount;
   }

   /**
    * Sets the discount amount applied.
    *
    * @param discount The discount amount applied
    */
   public Amount setDiscount(Integer discount) {
      this.discount = discount;
      return this;
   }

   /**
    * Gets the tip amount.
    *
    * @return The tip amount.
    */
   public Integer getTip() {
      return tip;
   }

   /**
    * Sets the tip amount.
    *
    * @param tip The tip amount.
    * @return This amount.
    */
   public Amount setTip(Integer tip) {
      this.tip = tip;
      return this;
   }

   /**
    * Gets the Discount Description
    * @return The discount description.
    */
   public String getDiscountDescription() {
      return discountDescription;
   }

   /**
    * Sets the Discount Description
    * @param discountDescription The discount description.
    */
   public Amount setDiscountDescription(String discountDescription) {
      this.discountDescription = discountDescription;
      return this;
   }

   /**
    * Gets the Surcharge Amount
    * @return The surcharge amount.
    */
   public Integer getSurcharge() {
      return surcharge;
   }

   /**
    * Sets the Surcharge Amount
    * @param surcharge The surcharge amount.
    */
   public Amount setSurcharge(Integer surcharge) {
      this.surcharge = surcharge;
      return this;
   }
   /**
    * {@inheritDoc}
    */
   @Override
   public String toString() {
      return "Amount{" +
              "\n currency='" + currency + '\'' +
              "\n total=" + total +
              "\n subtotal=" + subtotal +
              "\n tax=" + tax +
              "\n discount=" + discount +
              "\n discountDescription='" + discountDescription + '\'' +
              "\n tip=" + tip +
              "\n surcharge=" + surcharge +
              '}';
   }

   /* Parcelable Methods */

   /**
    * {@inheritDoc}
    */
   @Override
   public int describeContents() {
      // Returns 0 because nothing written to the Parcel is a file descriptor.
      return 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // This write order is the format read back by Amount(Parcel). writeValue is used for the
      // Integers because writeInt cannot carry null.
      dest.writeString(currency);
      dest.writeValue(total);
      dest.writeValue(subtotal);
      dest.writeValue(tax);
      dest.writeValue(discount);
      dest.writeString(discountDescription);
      dest.writeValue(tip);
      dest.writeValue(surcharge);
   }

   /**
    * The platform looks this field up by name to rebuild Amounts from a Parcel, so it must stay
    * public static final and be named CREATOR.
    */
   public static final Creator<Amount> CREATOR = new Creator<Amount>() {
      @Override
      public Amount createFromParcel(Parcel in) {
         return new Amount(in);
      }

      @Override
      public Amount[] newArray(int size) {
         return new Amount[size];
      }
   };
}
