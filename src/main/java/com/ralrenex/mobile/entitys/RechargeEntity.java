package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * 充值记录: one row of account/recharge/history.do. Status 2 is a completed payment; the method
 * starts with "AL" for Alipay, else it is WeChat.
 */
public class RechargeEntity {

    @SerializedName("status")
    public int status;

    @SerializedName("orderNumber")
    public String orderNumber;

    @SerializedName("rechargeTime")
    public String rechargeTime;

    @SerializedName("rechargeMethod")
    public String rechargeMethod;

    @SerializedName("rechargeAmount")
    public String rechargeAmount;
}
