/*
 * Holds trade figures as Strings plus an order list, mapped from JSON by Gson and parcelled by
 * TradeEntity$$Parcelable.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class TradeEntity {
    @SerializedName(value = "tradeId")
    public String tradeId;
    /**
     * Most fields take a JSON key that differs from their name, for example marginFree into usable
     * and balance into surplusPrice.
     */
    @SerializedName(value = "marginFree")
    public String usable;
    @SerializedName(value = "equity")
    public String netWorth;
    @SerializedName(value = "totalProfit")
    public String floatResult;
    @SerializedName(value = "margin")
    public String used;
    @SerializedName(value = "level")
    public String earnest;
    @SerializedName(value = "balance")
    public String surplusPrice;
    public String signalSource;
    /**
     * Gson also accepts list, data or dataList for orders; if more than one appears, the last one
     * read wins.
     */
    @SerializedRepair(condition = Condition.EMPTY, isObject = true, targetObj = ArrayList.class)
    @SerializedName(value = "orders", alternate = {"list", "data", "dataList"})
    public ArrayList<TradeOrderEntity> orders;
}
