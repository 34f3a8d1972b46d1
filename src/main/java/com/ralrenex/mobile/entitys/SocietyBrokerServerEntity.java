/*
 * One server of a broker, parsed by Gson from the id, brokerId and name keys and made parcelable
 * by hand rather than through a wrapper. writeToParcel writes the three strings, and CREATOR reads
 * them back in the same order. SocietyBrokerEntity's wrapper relies on this when it stores each
 * server with writeParcelable.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SocietyBrokerServerEntity implements Parcelable {
    @SerializedName("id")
    public String ServerId;
    @SerializedName("brokerId")
    public String BrokerId;
    @SerializedName("name")
    public String ServerName;

    public SocietyBrokerServerEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ServerId, BrokerId, ServerName must match createFromParcel, since the strings
        // are matched by position only.
        dest.writeString(this.ServerId);
        dest.writeString(this.BrokerId);
        dest.writeString(this.ServerName);
    }

    public static final Parcelable.Creator<SocietyBrokerServerEntity> CREATOR = new Parcelable.Creator<SocietyBrokerServerEntity>() {
        public SocietyBrokerServerEntity createFromParcel(Parcel source) {
            SocietyBrokerServerEntity serverEntity = new SocietyBrokerServerEntity();
            serverEntity.ServerId = source.readString();
            serverEntity.BrokerId = source.readString();
            serverEntity.ServerName = source.readString();
            return serverEntity;
        }

        public SocietyBrokerServerEntity[] newArray(int size) {
            return new SocietyBrokerServerEntity[size];
        }
    };
}
