package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <h3>Product</h3>
 * <br>
 * Java Bean containing information about a Product
 */
public class Product implements Parcelable {
   /* Attributes */
   private final String name;
   /**
    * Price and quantity are boxed and may be null. The Parcel code writes them with writeValue so
    * that null stays distinct from 0.
    */
   private final Integer price;
   private final String note;
   private final String image;
   private final Integer quantity;

   /* Constructor */
   /**
    * Constructs an object containing information about a Product.
    *
    * @param name        The name of the product.
    * @param price       The price of the product.
    * @param description The description of the product.
    * @param image       The image associated to the product, as a string.
    * @param quantity    The number of units of the product.
    */
   public Product(String name, Integer price, String description, String image, Integer quantity) {
      this.name = name;
      this.price = price;
      // The description parameter is stored as note and read back by getNote.
      this.note = description;
      this.image = image;
      this.quantity = quantity;
   }

   /* Getters */
   /**
    * Gets the product name.
    *
    * @return The product name.
    */
   public String getName() {
      return name;
   }

   /**
    * Gets the product price.
    *
    * @return The product price.
    */
   public Integer getPrice() {
      return price;
   }

   /**
    * Gets the product description or note.
    *
    * @return The description or note of the product.
    */
   public String getNote() {
      return note;
   }


   /**
    * Get the product image.
    *
    * @return The image string associated to the product.
    */
   public String getImage() {
      return image;
   }


   /**
    * Get the product quantity.
    *
    * @return The product quantity.
    */
   public Integer getQuantity() {
      return quantity;
   }


   @Override
   public String toString() {
      // Only the first characters of the image are shown
      String imageValue = image != null && image.length() >= 10 ? image.substring(0, 10) + "..." : image;

      // A 2000-character image prints as its first 10 characters followed by "...". Images shorter
      // than 10 characters, and null, print as they are.
      return "Product{" +
              "\n name='" + name + '\'' +
              "\n price=" + price +
              "\n note='" + note + '\'' +
              "\n image='" + imageValue + '\'' +
              "\n quantity=" + quantity +
              '}';
   }

   /**
    * Default Parcelling implementation to send Product object in Intents.
    */

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // This write order is the format read back by Product(Parcel).
      dest.writeString(name);
      dest.writeValue(price);
      dest.writeString(note);
      dest.writeString(image);
      dest.writeValue(quantity);
   }

   /**
    * Reads in the same order writeToParcel writes, so keep the two in step.
    */
   protected Product(Parcel in) {
      name = in.readString();
      price = (Integer)in.readValue(Integer.class.getClassLoader());
      note = in.readString();
      image = in.readString();
      quantity = (Integer)in.readValue(Integer.class.getClassLoader());
   }

   public static final Creator<Product> CREATOR = new Creator<Product>() {
      @Override
      public Product createFromParcel(Parcel in) {
         return new Product(in);
      }

      @Override
      public Product[] newArray(int size) {
         return new Product[size];
      }
   };
}
