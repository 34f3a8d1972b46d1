/*
 * Holds one trade history record, filled by Gson from JSON and parcelled by the generated wrapper,
 * which reads and writes these public fields directly.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TradeHistoryEntity {

    @SerializedName("orderNo")
    public String orderNo;

    /**
     * Gson fills busType from the key cmd and tradeProduct from symbolName.
     */
    @SerializedName("cmd")
    public int busType;

    @SerializedName("symbolName")
    public String tradeProduct;

    @SerializedName("volume")
    public String volume;

    @SuppressWarnings("NullableProblems")
    @SerializedName("tp")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String tp;

    @SuppressWarnings("NullableProblems")
    @SerializedName("sl")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String sl;

    @SerializedName("openTime")
    public String openTime;

    @SerializedName("closeTime")
    public String closeTime;

    /**
     * Filled from the key time, and parcelled with writeLong.
     */
    @SerializedName("time")
    public long actionTime;

    @SerializedName("openPrice")
    public String openingPrice;//开仓价

    @SerializedName("closePrice")
    public String closingPrice;//平仓价

    @SerializedName("profit")
    public String profit;

    public boolean isExpaned;

}
