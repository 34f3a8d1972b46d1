/*
 * Follow record with param, id, type and direction, mapped from JSON keys of the same names and
 * parcelable through FollowEntity$$Parcelable.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class FollowEntity {


    @SerializedName("param")
    public String param;

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public int type;

    @SerializedName("direction")
    public int direction;
}
