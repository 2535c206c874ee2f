/*
 * Stand-in for a Wearable asset (see Wearable): the bytes themselves, Parcelable so that it
 * travels in an Intent.
 */
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

public class Asset implements Parcelable {

    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(data);
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in.createByteArray());
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
