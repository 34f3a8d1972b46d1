package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * 支付结果回执
 */
@Parcel
public class PayResponse {
    /**
     * 错误码
     */
    @SerializedName("code")
    public int code;

    /**
     * 错误描述
     */
    @SerializedName("msg")
    public String message;

    /**
     * 卖家的支付宝用户ID
     */
    @SerializedName("seller_id")
    public String sellerId;

    /**
     * 支付宝交易号
     */
    @SerializedName("trade_no")
    public String tradeNo;

    /**
     * 支付方式
     */
    public String payMethod;

    /**
     * 支付宝分配给开发者的应用ID
     */
    @SerializedName("app_id")
    public String appid;

    /**
     * 商家网站唯一订单号
     */
    @SerializedName("out_trade_no")
    public String outTradeNo;

    /**
     * 该交易订单的总金额
     */
    @SerializedName("total_amount")
    public String totalMoney;

    /**
     * 编码格式
     */
    @SerializedName("charset")
    public String chartSet;

    /**
     * 授权商户的appid
     */
    @SerializedName("auth_app_id")
    public String authAppid;

    /**
     * 交易创建时间
     */
    @SerializedName("timestamp")
    public String createAt;
}
