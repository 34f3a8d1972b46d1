/*
 * Holds one trade order as Gson reads it from JSON, with several fields accepting more than one
 * JSON key, and is parcelled by a generated wrapper through its public fields.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TradeOrderEntity {
    /**
     * Gson accepts symbolname, symbolName or symbol, and writes symbolname.
     */
    @SerializedName(value = "symbolname", alternate = {"symbolName", "symbol"})
    public String symbolName;

    @SerializedName("order")
    public String orderNumber;

    @SerializedName("openPrice")
    public String openPrice;

    @SerializedName("orderMargin")
    public String orderMargin;

    @SerializedName("cmd")
    public int cmd;

    /**
     * type is read from type, closeType or orderType, so records using any of these keys fill the
     * same field.
     */
    @SerializedName(value = "type", alternate = {"closeType", "orderType"})
    public String type;

    @SerializedName("volume")
    public String volume;

    @SerializedName("openTime")
    public String openTime;

    @SerializedName("tp")
    public String tp;

    @SerializedName("profit")
    public String profit;

    @SerializedName("sl")
    public String sl;

    @SerializedName("currentPrice")

    public String currentPrice;

    @SerializedName("commission")
    public String commission;

    public boolean isExpaned;

    @SerializedName("closeTime")
    public String closeTime;

    @SerializedName("closePrice")
    public String closePrice;

    @SerializedName("followTradeName")
    public String followTradeName;

    /**
     * createAt is filled from the key createTime.
     */
    @SerializedName("createTime")
    public String createAt;

}
