/*
 * Data holder for strategy statistics results: profit and loss counts, largest profit and loss in
 * points, average profit and loss amounts and average trading days. Gson reads all of them from
 * the JSON key named on each field, and the class is parcelable through its Parceler wrapper.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Function：策略统计结果实体
 */
@Parcel
public class SignalReserveEntity {

    @SerializedName("profitCount")
    public int profitCount;//盈利次数

    @SerializedName("maxLossPoints")
    public double maxLossPoints;//最大亏损点数

    @SerializedName("lossCount")
    public int lossCount;//亏损次数

    @SerializedName("avgProfitMoney")
    public double avgProfitMoney;//平均盈利金额

    @SerializedName("avgTradeDayCount")
    public double avgTradeDayCount;//平均操作天数

    @SerializedName("maxProfitPoints")
    public double maxProfitPoints;//最大盈利点数

    @SerializedName("profitPoints")
    public double profitPoints;//盈利点数

    @SerializedName("avgLossMoney")
    public double avgLossMoney;//平均亏损金额

}
