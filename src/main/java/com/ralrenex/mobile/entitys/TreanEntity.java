/*
 * Holds one time and profit pair, with time read from the JSON key times.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TreanEntity{

    @SerializedName("times")
    public String time;

    @SerializedName("profit")
    public String profit;

}
