package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Java Bean with the EMV application data of a chip or contactless transaction, as printed on
 * receipts.
 */
public class EmvData implements Parcelable, Serializable {

    /**
     * The application identifier (AID) of the card application.
     */
    private final String applicationIdentifier;
    private final String applicationLabel;

    public EmvData(String applicationIdentifier, String applicationLabel) {
        this.applicationIdentifier = applicationIdentifier;
        this.applicationLabel = applicationLabel;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected EmvData(Parcel in) {
        applicationIdentifier = in.readString();
        applicationLabel = in.readString();
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    @Override
    public String toString() {
        return "EmvData{" +
                "applicationIdentifier='" + applicationIdentifier + '\'' +
                ", applicationLabel='" + applicationLabel + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationIdentifier);
        dest.writeString(applicationLabel);
    }

    public static final Creator<EmvData> CREATOR = new Creator<EmvData>() {
        @Override
        public EmvData createFromParcel(Parcel source) {
            return new EmvData(source);
        }

        @Override
        public EmvData[] newArray(int size) {
            return new EmvData[size];
        }
    };
}
