/*
 * Data holder for one signal product, filled by Gson from the JSON key named on each field and
 * carried between Android components by its Parceler wrapper, which copies all six public fields.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Function：信号商品
 */
@Parcel
public class SignalProductEntity {

    @SerializedName("currentProfitTotal")
    public double currentProfitTotal;//总盈利

    @SerializedName("cmdCount")
    public int cmdCount;//总手数

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "closeTime")
    public String closeTime;//到期时间时间戳

    @SerializedName(value = "symbolname")
    public String symbolname;

    @SerializedName(value = "value")
    public int value;

}
