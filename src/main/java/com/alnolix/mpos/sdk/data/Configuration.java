/*
 * Carries a merchant's configuration as one immutable set of values: on/off flags, ConfigOptions
 * choices, integer settings such as the default tax, session timeout and small-ticket thresholds,
 * the accepted tender types, a currency and a latest app version string. All values come in
 * through the single constructor and are read back through getters, with nothing computed in
 * between. Most fields are wrapper types, so a value can be absent, but most getters return
 * primitives, which turns an absent value into a NullPointerException when it is read rather than
 * when the object is built.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.ConfigOptions;
import com.alnolix.mpos.sdk.constants.TenderType;

import java.util.List;

/**
 * Java bean with a value representing each configuration.
 */
public class Configuration {

    /* Attributes */

    private final Boolean avsVerification;
    private final Boolean collectGeoLocation;
    private final Boolean collectOptionalInformation;
    private final Currency currency;
    private final Boolean cvvVerification;
    private final Integer defaultTax;
    private final Boolean discount;
    private final Boolean editEmailReceipt;
    private final Boolean inventoryManagement;
    private final Boolean manualEntry;
    private final Boolean refund;
    private final Boolean smartRefund;
    private final Boolean mobileRefund;
    private final Boolean voidTransaction;
    private final Integer sessionTimeoutInMins;
    private final ConfigOptions signatureCapture;
    private final Boolean signatureCaptureVisibility;
    private final ConfigOptions smallTicket;
    private final ConfigOptions smallTicketContactless;
    private final Integer smallTicketContactlessThreshold;
    private final Integer smallTicketThreshold;
    private final Boolean smallTicketVisibility;
    private final Boolean smallTicketContactlessVisibility;
    private final ConfigOptions tax;
    private final Boolean taxVisibility;
    /**
     * Holds the list object passed to the constructor itself, not a copy, so later changes made
     * through either reference are seen by the other.
     */
    private final List<TenderType> tenderTypes;
    private final Boolean tip;
    private final String latestAppVersion;
    private final Boolean pinpadManualEntry;
    private final ConfigOptions captureInvoiceNumberConfig;
    private final ConfigOptions capturePurchaseNotesConfig;



    /* Constructor */

    public Configuration(Boolean avsVerification, Boolean collectGeoLocation, Boolean collectOptionalInformation, Currency currency, Boolean cvvVerification, Integer defaultTax, Boolean discount, Boolean editEmailReceipt, Boolean inventoryManagement, Boolean manualEntry, Boolean refund, Integer sessionTimeoutInMins, ConfigOptions signatureCapture, Boolean signatureCaptureVisibility, ConfigOptions smallTicket, ConfigOptions smallTicketContactless, Integer smallTicketContactlessThreshold, Integer smallTicketThreshold, Boolean smallTicketVisibility, Boolean smallTicketContactlessVisibility, ConfigOptions tax, Boolean taxVisibility, List<TenderType> tenderTypes, Boolean tip, String latestAppVersion, Boolean voidTransaction, Boolean smartRefund, Boolean mobileRefund, Boolean pinpadManualEntry,
                         ConfigOptions captureInvoiceNumberConfig, ConfigOptions capturePurchaseNotesConfig) {
        // Takes 31 positional values, many of the same type, so swapping two Booleans, Integers or
        // ConfigOptions compiles without warning and silently changes behaviour. The parameter
        // order differs from the field order, so callers must follow this signature and not the
        // field list.
        this.avsVerification = avsVerification;
        this.collectGeoLocation = collectGeoLocation;
        this.collectOptionalInformation = collectOptionalInformation;
        this.currency = currency;
        this.cvvVerification = cvvVerification;
        this.defaultTax = defaultTax;
        this.discount = discount;
        this.editEmailReceipt = editEmailReceipt;
        this.inventoryManagement = inventoryManagement;
        this.manualEntry = manualEntry;
        this.refund = refund;
        this.sessionTimeoutInMins = sessionTimeoutInMins;
        this.signatureCapture = signatureCapture;
        this.signatureCaptureVisibility = signatureCaptureVisibility;
        this.smallTicket = smallTicket;
        this.smallTicketContactless = smallTicketContactless;
        this.smallTicketContactlessThreshold = smallTicketContactlessThreshold;
        this.smallTicketThreshold = smallTicketThreshold;
        this.smallTicketVisibility = smallTicketVisibility;
        this.smallTicketContactlessVisibility = smallTicketContactlessVisibility;
        this.tax = tax;
        this.taxVisibility = taxVisibility;
        // No null check is made, so a null list is stored and later returned by getTenderTypes as
        // null.
        this.tenderTypes = tenderTypes;
        this.tip = tip;
        this.latestAppVersion = latestAppVersion;
        // These three flags come after latestAppVersion in the parameter list, although their
        // fields are declared right after refund.
        this.voidTransaction = voidTransaction;
        this.smartRefund = smartRefund;
        this.mobileRefund = mobileRefund;
        this.pinpadManualEntry = pinpadManualEntry;
        this.captureInvoiceNumberConfig = captureInvoiceNumberConfig;
        this.capturePurchaseNotesConfig = capturePurchaseNotesConfig;
    }

    /* Getters */

    public boolean isAvsVerificationEnabled() {
        // Unboxes the Boolean field, so a null stored here throws NullPointerException. The same
        // holds for every getter in this class that returns boolean or int.
        return avsVerification;
    }

    public boolean isCollectGeoLocationEnabled() {
        return collectGeoLocation;
    }

    public boolean isCollectOptionalInformationEnabled() {
        return collectOptionalInformation;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isCvvVerificationEnabled() {
        return cvvVerification;
    }

    /**
     * No unit or scaling is applied; the Integer given to the constructor comes back unchanged as
     * an int.
     */
    public int getDefaultTax() {
        return defaultTax;
    }

    public boolean isDiscountEnabled() {
        return discount;
    }

    public boolean isEditEmailReceiptEnabled() {
        return editEmailReceipt;
    }

    public boolean isInventoryManagementEnabled() {
        return inventoryManagement;
    }

    public boolean isManualEntryEnabled() {
        return manualEntry;
    }

    public boolean isRefundEnabled() {
        return refund;
    }

    /**
     * Smart refund and mobile refund are kept as flags separate from isRefundEnabled. No getter
     * combines them, so a caller must check each flag it relies on.
     */
    public boolean isSmartRefundEnabled() {return smartRefund;}

    public boolean isMobileRefundEnabled() {return mobileRefund;}

    public boolean isVoidEnabled() { return voidTransaction; }

    /**
     * Returned as passed: no range is enforced, so zero or negative values come back unchanged.
     */
    public int getSessionTimeoutInMins() {
        return sessionTimeoutInMins;
    }

    public ConfigOptions getSignatureCaptureConfig() {
        return signatureCapture;
    }

    public boolean isSignatureCaptureVisible() {
        return signatureCaptureVisibility;
    }

    public ConfigOptions getSmallTicketConfig() {
        return smallTicket;
    }

    public ConfigOptions getSmallTicketContactlessConfig() {
        return smallTicketContactless;
    }

    /**
     * The contactless threshold and the plain small-ticket threshold are independent values, and
     * neither getter falls back to the other when one is absent.
     */
    public int getSmallTicketContactlessThreshold() {
        return smallTicketContactlessThreshold;
    }

    public int getSmallTicketThreshold() {
        return smallTicketThreshold;
    }

    public boolean isSmallTicketVisibile() {
        return smallTicketVisibility;
    }

    public boolean isSmallTicketContactlessVisible() {
        return smallTicketContactlessVisibility;
    }

    public ConfigOptions getTaxConfig() {
        return tax;
    }

    public boolean isTaxVisible() {
        return taxVisibility;
    }

    /**
     * Returns the same list reference held since construction, so changes the caller makes to it
     * reach this object.
     */
    public List<TenderType> getTenderTypes() {
        return tenderTypes;
    }

    public boolean isTipEnabled() {
        return tip;
    }

    public String getLatestAppVersion() { return latestAppVersion; }

    /**
     * Unlike the other flag getters, this returns the Boolean wrapper, so a null value is handed
     * to the caller instead of throwing; callers must handle null themselves.
     */
    public Boolean isPinpadManualEntryEnabled() { return pinpadManualEntry; }

    public ConfigOptions getCaptureInvoiceNumberConfig() { return captureInvoiceNumberConfig; }

    public ConfigOptions getCapturePurchaseNotesConfig() { return capturePurchaseNotesConfig; }

    @Override
    public String toString() {
        // Prints each field by its stored value, so absent wrapper fields show as null here
        // without throwing, unlike the primitive getters. The void flag is printed under the label
        // voidTranasctionEnabled.
        return "Configuration{" +
                "avsVerification=" + avsVerification +
                ", collectGeoLocation=" + collectGeoLocation +
                ", collectOptionalInformation=" + collectOptionalInformation +
                ", currency=" + currency +
                ", cvvVerification=" + cvvVerification +
                ", defaultTax=" + defaultTax +
                ", discount=" + discount +
                ", editEmailReceipt=" + editEmailReceipt +
                ", inventoryManagement=" + inventoryManagement +
                ", manualEntry=" + manualEntry +
                ", refund=" + refund +
                ", sessionTimeoutInMins=" + sessionTimeoutInMins +
                ", signatureCapture=" + signatureCapture +
                ", signatureCaptureVisibility=" + signatureCaptureVisibility +
                ", smallTicket=" + smallTicket +
                ", smallTicketContactless=" + smallTicketContactless +
                ", smallTicketContactlessThreshold=" + smallTicketContactlessThreshold +
                ", smallTicketThreshold=" + smallTicketThreshold +
                ", smallTicketVisibility=" + smallTicketVisibility +
                ", smallTicketContactlessVisibility=" + smallTicketContactlessVisibility +
                ", tax=" + tax +
                ", taxVisibility=" + taxVisibility +
                ", tenderTypes=" + tenderTypes +
                ", tip=" + tip +
                ", latestAppVersion=" + latestAppVersion +
                ", voidTranasctionEnabled=" + voidTransaction +
                ", smartRefund=" + smartRefund +
                ", mobileRefund=" + mobileRefund +
                ", pinpadManualEntryEnabled=" + pinpadManualEntry +
                ", captureInvoiceNumberConfig=" + captureInvoiceNumberConfig +
                ", capturePurchaseNotesConfig=" + capturePurchaseNotesConfig +
                '}';
    }
}
