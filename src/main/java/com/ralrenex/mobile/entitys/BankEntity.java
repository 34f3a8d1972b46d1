/*
 * Bank name and ename, filled from JSON by Gson and carried in a Parcel by BankEntity$$Parcelable.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class BankEntity {
    @SerializedName("name")
    public String name;
    @SerializedName("ename")
    public String ename;
}
