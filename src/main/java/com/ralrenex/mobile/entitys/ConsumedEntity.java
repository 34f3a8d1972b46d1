package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * 消费记录: one row of account/purchase/history.do. The list is ordered by createTimeStr, the
 * order's time.
 */
public class ConsumedEntity {

    @SerializedName("orderNumber")
    public String orderNumber;

    @SerializedName("createTimeStr")
    public String orderTime;

    @SerializedName("tradingProducts")
    public String tradingProducts;

    @SerializedName("followHands")
    public String followHands;

    @SerializedName("consumedAmount")
    public String consumedAmount;
}
