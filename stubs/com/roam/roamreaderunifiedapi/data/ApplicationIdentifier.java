/*
 * Stand-in for the card reader device SDK (not served): a card application that a chip card offers.
 */
package com.roam.roamreaderunifiedapi.data;

public class ApplicationIdentifier {
}
