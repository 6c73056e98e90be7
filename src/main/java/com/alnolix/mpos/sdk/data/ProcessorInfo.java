/*
 * Groups the identifiers and credentials that a payment processor connection uses, twenty-two
 * strings in all, set once through the constructor and read back through one getter each. The
 * fields are not final, but there are no setters and no other code here assigns them, so they keep
 * their constructor values. toString writes every field on its own line, in declaration order.
 */
package com.alnolix.mpos.sdk.data;

public class ProcessorInfo {
    /**
     * Each value is a plain string that nothing here parses or checks, and any of them may be
     * null.
     */
    private String processorName;
    private String terminalId;
    private String merchantId;
    private String apiLoginId;
    private String bankId;
    private String transactionKey;
    /**
     * Kept as a string like the other fields; this class does no boolean conversion on it.
     */
    private String autoClose;
    private String groupId;
    private String deviceId;
    private String licenseId;
    private String siteId;
    private String softwareUserId;
    private String profileId;
    private String vendorId;
    private String uniqueIdentifier;
    /**
     * Filled from the constructor parameter named nii and read through getNii; toString also
     * prints it under the label nii.
     */
    private String networkInternationalId;
    private String merchantKey;
    private String authenticationCode;
    private String password;
    private String pnsNumber;
    private String posId;
    private String vNumber;

    /**
     * All 22 parameters are Strings in fixed positions, so swapping two arguments compiles
     * silently and puts a value in the wrong field. Arguments must be passed in exactly this
     * order.
     */
    public ProcessorInfo(String processorName, String terminalId,
                         String merchantId, String apiLoginId,
                         String bankId, String transactionKey,
                         String autoClose, String groupId, String deviceId,
                         String licenseId, String siteId, String softwareUserId,
                         String profileId, String vendorId, String uniqueIdentifier,
                         String nii, String merchantKey,
                         String authenticationCode, String password,
                         String pnsNumber, String posId, String vNumber) {
        this.processorName = processorName;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.apiLoginId = apiLoginId;
        this.bankId = bankId;
        this.transactionKey = transactionKey;
        this.autoClose = autoClose;
        this.groupId = groupId;
        this.deviceId = deviceId;
        this.licenseId = licenseId;
        this.siteId = siteId;
        this.softwareUserId = softwareUserId;
        this.profileId = profileId;
        this.vendorId = vendorId;
        this.uniqueIdentifier = uniqueIdentifier;
        this.networkInternationalId = nii;
        this.merchantKey = merchantKey;
        this.authenticationCode = authenticationCode;
        this.password = password;
        this.pnsNumber = pnsNumber;
        this.posId = posId;
        this.vNumber = vNumber;
    }

    /**
     * Each getter returns the stored reference as it is, with no default value, so a null passed
     * to the constructor comes back as null.
     */
    public String getProcessorName() {
        return processorName;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getApiLoginId() {
        return apiLoginId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getTransactionKey() {
        return transactionKey;
    }

    public String getAutoClose() {
        return autoClose;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSoftwareUserId() {
        return softwareUserId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getNii() {
        return networkInternationalId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public String getPassword() {
        return password;
    }

    public String getPnsNumber() {
        return pnsNumber;
    }

    public String getPosId() {
        return posId;
    }

    /**
     * The lowercase v in getvNumber follows the field name vNumber, so callers must use this exact
     * spelling.
     */
    public String getvNumber() {
        return vNumber;
    }

    /**
     * Each value is wrapped in single quotes and placed on its own line, and a null field prints
     * as null inside the quotes, for example terminalId='null'.
     */
    @Override
    public String toString() {
        return "ProcessorInfo{" +
                "\n processorName='" + processorName + '\'' +
                "\n terminalId='" + terminalId + '\'' +
                "\n merchantId='" + merchantId + '\'' +
                "\n apiLoginId='" + apiLoginId + '\'' +
                "\n bankId='" + bankId + '\'' +
                "\n transactionKey='" + transactionKey + '\'' +
                "\n autoClose='" + autoClose + '\'' +
                "\n groupId='" + groupId + '\'' +
                "\n deviceId='" + deviceId + '\'' +
                "\n licenseId='" + licenseId + '\'' +
                "\n siteId='" + siteId + '\'' +
                "\n softwareUserId='" + softwareUserId + '\'' +
                "\n profileId='" + profileId + '\'' +
                "\n vendorId='" + vendorId + '\'' +
                "\n uniqueIdentifier='" + uniqueIdentifier + '\'' +
                "\n nii='" + networkInternationalId + '\'' +
                "\n merchantKey='" + merchantKey + '\'' +
                "\n authenticationCode='" + authenticationCode + '\'' +
                "\n password='" + password + '\'' +
                "\n pnsNumber='" + pnsNumber + '\'' +
                "\n posId='" + posId + '\'' +
                "\n vNumber='" + vNumber + '\'' +
                "\n }";
    }
}
