/*
 * Model for three strings read from JSON keys followLoginBalance, followTime and followProfit;
 * @Parcel lets Parceler pass it between components.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * 首页数据对象
 */
@Parcel
public class HomeEntity {

    @SerializedName("followLoginBalance")
    public String balance;
    @SerializedName("followTime")
    public String time;
    @SerializedName("followProfit")
    public String profit;
}
