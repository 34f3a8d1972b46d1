/*
 * Holds one follow-trade list item: Gson fills it from JSON, and the Parcel wrapper generated from
 * the @Parcel annotation carries it between components. The fields are public because both Gson
 * and that wrapper read and write them directly. getItemType hands itemType to a multi-type list
 * adapter, which uses it to choose the row type.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@SuppressWarnings("SpellCheckingInspection")

@Parcel
public class TradeFollowEntity implements MultiItemEntity {

    @SerializedName("id")
    public String id;

    /**
     * Gson reads any of screenname, nickName or name into this field, and uses screenname when it
     * writes JSON.
     */
    @SerializedName(alternate = {"nickName", "name"}, value = "screenname")
    public String screenname;

    @SuppressWarnings("NullableProblems")
    @SerializedName("userLogo")
    @SerializedRepair(condition = Condition.EMPTY)
    public String portrait;

    @SerializedName("brokerName")
    public String brokerName;

    @SerializedName("accountId")
    public String accountId;

    @SuppressWarnings("NullableProblems")
    @SerializedName("param")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String followSell;

    @SuppressWarnings("NullableProblems")
    @SerializedName("volume")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String volume;

    @SuppressWarnings("NullableProblems")
    @SerializedName("totalProfit")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String totalProfit;

    @SerializedName("followTradeId")
    public String followTradeId;

    /**
     * The JSON key accountFollowId differs from the field name, while the Parcel wrapper goes by
     * the field name.
     */
    @SerializedName("accountFollowId")
    public String followAccountid;

    @SuppressWarnings("NullableProblems")
    @SerializedName("totalCmd")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0")
    public String totalCmd;//总下单数

    @SerializedName("totalHours")
    public long totalHours;

    @SerializedName("type")
    public int type;

    @SerializedName("tradeId")
    public String tradeId;

    public int followType;

    /**
     * Gson fills count from commentCount.
     */
    @SerializedName("commentCount")
    public int count;

    @SerializedName("direction")
    public int direction;
    @SuppressWarnings("NullableProblems")
    @SerializedName("yesterdayProfit")
    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    public String yesterdayProfit;//昨日利润

    @SerializedName("haveCount")
    public int haveCount;//持仓单数量

    public boolean isNeedBindMt4;

    public int itemType;

    public String mTabname;

    /**
     * An int field left unset by JSON and code stays 0, so such items report item type 0.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
