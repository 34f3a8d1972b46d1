/*
 * Data holder for a live room's monthly profit and loss figures, parsed by Gson from the JSON key
 * on each field and kept as strings. Every field carries a SerializedRepair annotation with
 * condition EMPTY and target value "0.0", and the class is parcelable through its Parceler
 * wrapper.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Function：直播间盈利
 */
@Parcel
public class SignalProfitLossEntity {
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    @SerializedName("averageProfit")
    public String averageProfit;//月均点

    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    @SerializedName("profitDeal")
    public String profitDeal;//月盈交易

    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    @SerializedName("lossDeal")
    public String lossDeal;//月亏交易

    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    @SerializedName("lossOfPoints")
    public String lossOfPoints;//月亏点
}
